/*
 * Composes and sends a message to a set of recipients, with optional attachments, a scheduled send
 * time and an individual-send option. onCreate binds the views, then fills recipients, subject,
 * body and attachments from the launching intent's extras. More recipients come from the user
 * search screen. Attachments come from image, video, camera or file-browser pickers; each picked
 * file except camera shots is checked against a total size limit before it joins fileAr. On send,
 * input is validated and a message id is built; files are uploaded first when present. sendMsg
 * then either sends a reserved message itself or hands off to the static sendAtTalkMessage, which
 * also stores a copy locally and notifies other views.
 */
package kr.co.zalsania.attalk.message;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.dialog.UpDownProgress;
import kr.co.zalsania.attalk.base.socket.AttachFile;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.dialog.DateSelectDialog;
import kr.co.zalsania.attalk.resource.dialog.WarningDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserData;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;

/**
 * Acts as its own click listener, popup menu listener and recipient-change listener, so button
 * taps, menu choices and recipient chip events all arrive at the methods below.
 */
public class SendMessageView extends MessengerActivityWithServiceBinder implements View.OnClickListener, ZalsaniaPopupMenuListener
        , SelectedUserView.OnChangeUserListener {
    protected final String TAG = "SendMessageView";
    protected ImageButton btnAddUser, btnAttachOpen, btnAttach, btnClose, btnSend, btnMore;
    protected EditText subject, content;
    protected ListView attach_list;
    protected RelativeLayout reserved_layout;
    protected TextView reserved_time;
    protected ImageButton cancel_reserved;
    protected SelectedUserView m_SelectedUserListView;
    protected AttachFileAdapter fileAdapter;
    /**
     * Backing list of fileAdapter; every launcher appends to it, then calls notifyDataSetChanged
     * and countAttachFile so the list, the count label and the running total used by
     * checkAttachFileSize stay in step.
     */
    protected ArrayList<AttachFile> fileAr;
    protected TextView selected_list_hint;
    protected TextView tvTitle;
    /**
     * Assigned when Send is pressed, before the upload and before sendMsg; both the upload and the
     * version 2 /FILE: markers in the body use it, so it must be set before sendMsg runs.
     */
    protected String msgId;
    /**
     * Holds a filesystem path (taken with Uri.getPath) of the file the camera writes to; set in
     * onRequestPermissionsResult, then read and reset to an empty string by cameraLauncher.
     */
    protected String camera_capture_uri = null;
    /**
     * Request code passed to requestPermissions for the camera and matched again in
     * onRequestPermissionsResult.
     */
    protected final int REQUEST_CODE_CAMERA = 1000;
    /**
     * Time string from DateSelectDialog; null or empty means a normal send, otherwise sendMsg uses
     * its first 12 characters as the reservation time.
     */
    protected String reserved = null;
    protected boolean receiveCheck = false;
    /**
     * When true, sendAtTalkMessage prefixes the recipient list with "[H]"; set by the separated
     * menu item and cleared when its chip is removed.
     */
    protected boolean indivisualSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        btnAttachOpen = (ImageButton) findViewById(R.id.btnAttachOpen);
        btnAttachOpen.setOnClickListener(this);
        btnAddUser = (ImageButton) findViewById(R.id.btnAddUser);
        btnAddUser.setOnClickListener(this);
        btnAttach = (ImageButton) findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(this);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        btnSend = (ImageButton) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        btnMore = (ImageButton) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);

        subject = (EditText) findViewById(R.id.subject);
        content = (EditText) findViewById(R.id.content);
        reserved_layout = (RelativeLayout) findViewById(R.id.reserved_layout);
        reserved_layout.setVisibility(View.GONE);
        reserved_time = (TextView) findViewById(R.id.reserved_time);
        cancel_reserved = (ImageButton) findViewById(R.id.cancel_reserved);
        cancel_reserved.setOnClickListener(this);
        selected_list_hint = (TextView) findViewById(R.id.selected_list_hint);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // With broadcast messaging on, the add-recipient and more-options buttons are hidden, so
        // only recipients supplied by the intent can be used.
        if(BaseDefine.getUseBroadcastMessage()){
            if(tvTitle != null){
                tvTitle.setText(R.string.menu_broadcast_message_write);
            }
            if(btnAddUser != null){
                btnAddUser.setVisibility(View.GONE);
            }
            if(btnMore != null){
                btnMore.setVisibility(View.GONE);
            }
        }
        else{
            if(tvTitle != null){
                tvTitle.setText(R.string.menu_message_write);
            }
        }

        fileAr = new ArrayList<>();
        // The adapter's callback fires whenever its item count changes, for example when an entry
        // is removed from the list, keeping the count label current.
        fileAdapter = new AttachFileAdapter(this, fileAr, true, new AttachFileAdapter.AttachAdapterCallback() {
            @Override
            public void onItemCountChanged(int totalCount) {
                countAttachFile();
            }
        });
        attach_list = (ListView) findViewById(R.id.attach_list);
        attach_list.setAdapter(fileAdapter);

        m_SelectedUserListView = (SelectedUserView) findViewById(R.id.selected_list);
        m_SelectedUserListView.setOnChangeUserListener(this);
        // Both read intent extras; setPresetContent also needs fileAr and fileAdapter, so it must
        // run after they are created above.
        setSelectedUserList();
        setPresetContent();
    }

    @Override
    public void addFilters() {

    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recipients arrive as two parallel comma-separated extras, entry i of userIds pairing with
     * entry i of userNames: "a,b" and "Kim,Lee" add a→Kim and b→Lee. Whenever userIds is set,
     * userNames must be present with at least as many entries. Pairs with an empty id or name are
     * skipped.
     */
    protected void setSelectedUserList(){
        Intent intent = getIntent();

        String userIds = intent.getStringExtra("userIds");
        String userNames = intent.getStringExtra("userNames");
        if(userIds != null){
            String [] splitIds = userIds.split(",");
            String [] splitNames = userNames.split(",");
            for(int i = 0;i < splitIds.length; i++){
                String userId = splitIds[i];
                String userName = splitNames[i];
                if(!userId.isEmpty() && !userName.isEmpty()){
                    m_SelectedUserListView.addUser(userId, userName, true);
                }
            }
        }
    }

    /**
     * Prefills subject, body and attachments from intent extras; each missing extra becomes an
     * empty string. Attachment paths are newline-separated, and any path whose file does not exist
     * is dropped.
     */
    protected void setPresetContent(){
        Intent intent = getIntent();

        String _subject = intent.getStringExtra("subject");
        String _content = intent.getStringExtra("content");
        String attachString = intent.getStringExtra("attach");     //첨부파일 목록 (구분자 \n)
        _subject = _subject != null ? _subject : "";
        _content = _content != null ?  _content : "";
        attachString = attachString != null ?  attachString : "";
        if(_subject != null)
            subject.setText(_subject);
        if(attachString != null){
            //첨부파일 추가
            String [] attachArr = attachString.split("\n");
            // An empty attach string splits into one empty path, which fails exists() and is
            // skipped, so no entry is added.
            for(int i=0 ; i < attachArr.length ; i++){
                File file = new File(attachArr[i]);
                if(!file.exists())
                    continue; //파일이 존재하지 않는다면 건너뜀.
                AttachFile attachFile = new AttachFile(file.getName(), file.length());
                attachFile.filePath = file.getPath();
                fileAr.add(attachFile);
            }
            fileAdapter.notifyDataSetChanged();
            countAttachFile();
        }
        //디폴트 메시지 버전 설정
        String messageVersion = BaseDefine.getSharedPrefString("MESSAGE_VERSION");
        if(messageVersion==null || messageVersion.isEmpty())
            messageVersion = "1";
        Log.d("AtSmart", "[SendMessageView] setPresetContent MESSAGE_VERSION:"+ messageVersion);

        // Under message version 2, sendMsg appends a "/FILE:...:name/" marker to the body for each
        // attachment; they are stripped here so the prefilled body shows only the text.
        if(messageVersion.equals("2")){
            String delFileNameStr = "/FILE:";
            int delIdx = _content.indexOf(delFileNameStr);
            //본문에 존재하는 "/FILE:파일명/" 삭제.
            while(delIdx >= 0) {
                String delStr = _content.substring(_content.lastIndexOf(delFileNameStr), _content.lastIndexOf("/") + 1);
                _content = _content.replace(delStr, "\n");
                delIdx = _content.indexOf(delFileNameStr);
            }
        }

        content.setText(_content);
    }


    @Override
    public void onClick(View v) {
        // Toggles the attachment list between collapsed (height 0) and 150dp tall, with the
        // button's selected state mirroring it; countAttachFile relies on that selected state.
        if (v == btnAttachOpen) {
            ViewGroup.LayoutParams layoutParams = attach_list.getLayoutParams();
            if (layoutParams.height == 0) {
                btnAttachOpen.setSelected(true);
                layoutParams.height = ResourceDefine.dipToPx(150.0F);
            } else {
                btnAttachOpen.setSelected(false);
                layoutParams.height = 0;
            }
            attach_list.setLayoutParams(layoutParams);
        } else if (v == btnAddUser) {
            // Passes the current recipients so the search screen starts with them; its result
            // replaces the whole list in the search launcher.
            Bundle bundle = new Bundle();
            bundle.putString("type", "message");
            String[] selectedId = m_SelectedUserListView.getSelectedUserString();
            bundle.putString("userIds", selectedId[0]);
            bundle.putString("userNames", selectedId[1]);
            bundle.putString("result", getString(R.string.add));

            Intent intent = new Intent(this, OrgUserSearchActivity.class);
            intent.putExtras(bundle);
            search.launch(intent);
        } else if (v == btnAttach) {
            // The ids given here are handled in onMenuSelected.
            ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
            menu.addMenu("image", "이미지", false, false);
            menu.addMenu("video", "동영상", false, false);
            menu.addMenu("camera", "카메라", false, false);
            menu.addMenu("file", "파일", false, false);
            menu.popup(v);
        } else if (v == btnMore) {
            ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
            // Same listener: "schedule" opens the date picker and "separated" turns on individual
            // sending.
            menu.addMenu("schedule", "예약전송", false, false);
            menu.addMenu("separated","개별전송", false, false);
            menu.popup(v);
        } else if (v == btnClose) {
            finish();
        } else if (v == btnSend) {
            // checkInputCorrect may fill in a default subject, so it must run before sendMsg reads
            // the subject field.
            hideKeyboard();
            if (!checkInputCorrect())
                return;
            // The id is the sender id plus the current time: sender "u1" gives "u1_" followed by
            // the timestamp from getNowDateTime.
            msgId = BaseDefine.getMyId() + "_" + StringUtil.getNowDateTime();
            // Files are uploaded under this id first; sendMsg runs only when the upload reports
            // success, so a failed upload leaves the screen open with nothing sent.
            if(fileAr.size() > 0){
                UpDownProgress upDownProgress = new UpDownProgress(this,
                        msgId, fileAr, false, new UpDownProgress.UpDownResultListener() {
                    @Override
                    public void onUpDownResult(boolean isSuccess) {
                        if (isSuccess) {
                            sendMsg();
                        }
                    }
                });
                upDownProgress.show();
            }
            else
                sendMsg();
        } else if(v.equals(cancel_reserved)){
            // The reservation cancel button reuses the chip-removal path, so both clear the
            // reservation the same way.
            onDeleteUser("schedule", true);
        }
    }

    /**
     * 키보드 내리는 함수
     */
    public void hideKeyboard() {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        }
        catch (Exception ex) {
            Log.e("SendMessageView", "hideKeyboard", ex);
        }
    }

    /**
     * 쪽지 보내기 전 check
     */
    protected boolean checkInputCorrect() {
        // An empty body or an empty recipient list gets a warning dialog and false. A body with no
        // subject gets the default title written into the subject field, and that is what gets
        // sent.
        if (content.getText().toString().equals("")) {
            alert(getString(R.string.message_write_not_contents));
            return false;
        } else if (m_SelectedUserListView.getCount() == 0) {
            alert(getString(R.string.message_write_not_user));
            return false;
        } else if (subject.getText().toString().equals("") && !content.getText().toString().equals(""))
            subject.setText(getString(R.string.default_title));
        return true;
    }

    protected void alert(String err) {
        // Failures while building or showing the dialog are only logged, so the caller is never
        // interrupted.
        try{
            WarningDialog dlg = new WarningDialog(this, getResources().getString(R.string.alert_warning), err);
            dlg.show();
        }
        catch (Exception ex) {
            Log.e("SendMessageView", "alert", ex);
        }
    }

    /**
     *
     * @param msgId : 현재 메시지 id
     * @param _subject
     * @param _content
     * @param attachFile : 첨부파일 목록 (/ 로 구분)
     * @param userListObj : 수신자 목록
     * @param backup : 내쪽지함에 저장할지 체크
     * @param isToast : 전송완료 토스트 출력할것인지.
     */
    public static void sendAtTalkMessage(ServiceBinder binder, ComponentActivity activity, String msgId, String _subject
            , String _content, String defaultImage, String attachFile, Object userListObj, Boolean backup, Boolean isToast, Boolean indivisualSend){
        //탭문자 변환
        String tapReplacedStrSubject = _subject.replaceAll("\t", "   ");
        // Tabs become three spaces and form feeds are dropped in both subject and body; tab
        // separates the header fields in the text built below.
        String tapReplacedStrContent = _content.replaceAll("\t", "   ");
        // \f 문자 제거
        String strSubject = tapReplacedStrSubject.replaceAll("\f", "");
        String strContent = tapReplacedStrContent.replaceAll("\f", "");

        Log.d("CreateMCURoomResult", "sendAtTalkMessage");
        Log.d("CreateMCURoomResult", "msgId : " + msgId);
        Log.d("CreateMCURoomResult", "strSubject : " + strSubject);
        Log.d("CreateMCURoomResult", "strContent : " + strContent);
        Log.d("CreateMCURoomResult", "defaultImage : " + defaultImage);
        Log.d("CreateMCURoomResult", "attachString : " + attachFile);
        Log.d("CreateMCURoomResult", "userListObj : " + userListObj);
        Log.d("CreateMCURoomResult", "insertDB : " + backup);
        // userListObj must be an ArrayList of SelectedUserData; any other type fails here with a
        // ClassCastException.
        ArrayList<SelectedUserData> userList = (ArrayList<SelectedUserData>) userListObj;

        // dst_r lists recipients as id\name joined by "/", and dstId lists ids joined by ","; (a,
        // Kim) and (b, Lee) give "a\Kim/b\Lee" and "a,b". isExistMe records whether the sender is
        // a recipient, for the stored copy.
        String dst_r = "";
        String dstId = "";

        boolean isExistMe = false;

        // 수신자 id,name 목록 만들기
        for (int i = 0; i < userList.size(); i++) {
            if (!dst_r.equals(""))
                dst_r += "/";
            if(StringUtil.isMe(userList.get(i).userId))
                isExistMe = true;
            dst_r += userList.get(i).userId + "\\" + userList.get(i).userName;
            if (i == userList.size() - 1)
                dstId += userList.get(i).userId;
            else
                dstId += userList.get(i).userId + ",";
        }
        //개별전송여부 결과 적용
        if(indivisualSend)
            dst_r = "[H]" + dst_r;
        // 전송할 message 양식 맞추기
        StringBuffer stringBuffer = new StringBuffer();
        // Layout: a tab-separated header (MESSAGE, recipient ids, sender id, name, part, subject,
        // message id), then newline-separated default image, attachment list and recipient list,
        // with the body last.
        stringBuffer.append("MESSAGE\t");
        stringBuffer.append(dstId).append('\t');
        stringBuffer.append(BaseDefine.getMyId()).append('\t');
        stringBuffer.append(BaseDefine.getMyName()).append('\t');
        stringBuffer.append(BaseDefine.getMyPart()).append('\t');
        stringBuffer.append(strSubject).append('\t');
        stringBuffer.append(msgId).append("\n");
        stringBuffer.append(defaultImage).append("\n");
        stringBuffer.append(attachFile).append("\n");
        stringBuffer.append(dst_r).append("\n");
        stringBuffer.append(strContent);

        Log.d("UserActionManager", stringBuffer.toString());

        binder.sendMessageToService(MessageDefine.MSG_SEND, stringBuffer.toString(), 0, 0);
        // 보낸쪽지함에 추가
        if (backup) {
            // A local sent copy is stored only when backup is set, stamped with the current time.
            String sendDate = StringUtil.getNowDateTime();
            Database.instance().insertMessage(msgId, BaseDefine.getMyId(), BaseDefine.getMyName(),
                    BaseDefine.getMyPart(), strSubject, strContent, attachFile, dst_r, "", true, sendDate, isExistMe);
        }
        // 전송완료 toast 별도 체크
        if (isToast) {
            Toast.makeText(BaseDefine.MainActivity, ResourceDefine.context.getString(R.string.send_complete), Toast.LENGTH_SHORT).show();
        }
        // Views are notified with MSG_SEND_MESSAGE_COMPLETE on every call, whether or not a backup
        // or toast was requested.
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEND_MESSAGE_COMPLETE, null, 0, 0);
    }

    /**
     *
     * 쪽지 보내기 전 정리
     */
    protected void sendMsg() {
        // Builds the attachment list, appends version 2 file markers to the body if needed, then
        // sends either as a reserved message or through sendAtTalkMessage; the screen finishes
        // either way.
        String message_content = content.getText().toString();
        String attachFile = "";

        // Attachments become name\size joined by "/": a.jpg of 2048 bytes and b.pdf of 10 bytes
        // give "a.jpg\2048/b.pdf\10".
        for (int i = 0; i < fileAr.size(); i++) {
            if (!attachFile.equals(""))
                attachFile += "/";
            attachFile += fileAr.get(i).fileName + "\\" + fileAr.get(i).fileSize;
        }

        ArrayList<SelectedUserData> userList = m_SelectedUserListView.getUserList();

        // A missing or empty MESSAGE_VERSION preference counts as version 1, the same default
        // setPresetContent uses.
        String messageVersion = BaseDefine.getSharedPrefString("MESSAGE_VERSION");
        if(messageVersion==null || messageVersion.isEmpty())
            messageVersion = "1";
        Log.d("AtSmart", "[SendMessageView] sendMsg MESSAGE_VERSION:"+ messageVersion);

        // Version 2 adds one line per file: msgId m1 and a.jpg append "\n/FILE:m1:a.jpg/".
        // setPresetContent strips these markers again.
        if(messageVersion.equals("2")){
            StringBuffer fileStrBuf = new StringBuffer();
            if(fileAr.size() > 0){
                for(AttachFile atFile : fileAr){
                    fileStrBuf.append("\n");
                    fileStrBuf.append("/FILE:");
                    fileStrBuf.append(msgId + ":" + atFile.fileName);
                    fileStrBuf.append("/");
                }

                message_content += fileStrBuf.toString();
            }
        }
        // 예약 전송
        if (reserved != null && !reserved.isEmpty()) {
            String reservedTime = StringUtil.adjustServerTimeZone(reserved.substring(0, 12));
            String dstId = "";
            String dst_r = "";
            boolean isExistMe = false;
            // 수신자 id 문자열 만들기.
            for (int i = 0; i < userList.size(); i++) {
                // Separators go before every entry except the first, giving the same "a,b" and
                // "a\Kim/b\Lee" forms as sendAtTalkMessage.
                if (i - 1 >= 0) {
                    dstId += ",";     //수신자 구분자
                    dst_r += "/";
                }
                if(StringUtil.isMe(userList.get(i).userId))
                    isExistMe = true;
                dstId += userList.get(i).userId;
                dst_r += userList.get(i).userId + "\\" + userList.get(i).userName;
            }
            String strSubject = subject.getText().toString();
            String strContent = message_content;

            //탭문자 변환
            String tapReplacedStrSubject = strSubject.replaceAll("\t", "   ");
            String tapReplacedStrContent = strContent.replaceAll("\t", "   ");
            // \f 문자 제거
            strSubject = tapReplacedStrSubject.replaceAll("\f", "");
            strContent = tapReplacedStrContent.replaceAll("\f", "");

            StringBuffer buf = new StringBuffer();

            // The header holds the reservation time right after the type. The message id, an empty
            // default-image line, attachments, recipients and body then appear twice, with a tab
            // between the two copies.
            buf.append("RESERVED_MESSAGEFROMPC").append('\t')
                    .append(reservedTime).append('\t')
                    .append(dstId).append('\t')
                    .append(BaseDefine.getMyId()).append('\t')
                    .append(BaseDefine.getMyName()).append('\t')
                    .append(BaseDefine.getMyPart()).append('\t')
                    .append(strSubject).append('\t')
                    .append(msgId).append('\n')
                    .append('\n')
                    .append(attachFile).append('\n')
                    .append(dst_r).append('\n')
                    .append(strContent).append('\t')
                    .append(msgId).append('\n')
                    .append('\n')
                    .append(attachFile).append('\n')
                    .append(dst_r).append('\n')
                    .append(strContent);
            binder.sendMessageToService(MessageDefine.MSG_SEND, buf.toString(), 0, 0);

            // DB에 저장
            String sendDate = reservedTime + "000009";
            String msgType = "";
            Database.instance().insertMessage(msgId, BaseDefine.getMyId(), BaseDefine.getMyName(),
                    BaseDefine.getMyPart(), strSubject, strContent, attachFile, dst_r, msgType, true, sendDate, isExistMe);
            Toast.makeText(this, getString(R.string.send_complete), Toast.LENGTH_SHORT).show();
        } // 일반 쪽지 보내기
        else {
            // Normal path: sendAtTalkMessage stores a local copy (backup true) and shows a
            // completion toast (isToast true).
            sendAtTalkMessage(binder, this, msgId, subject.getText().toString(), message_content, "", attachFile, userList, true, true, indivisualSend);
        }

        // Finishes on both paths once the text has been handed to the service.
        finish();

    }

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. On OK, the returned
     * comma-separated ids and names replace every current recipient.
     */
    protected ActivityResultLauncher<Intent> search = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK){
                Intent data = result.getData();
                Bundle bundle = data.getExtras();

                String key = bundle.getString("userIds");      // 선택된 사용자 아이디 문자열
                String text = bundle.getString("userNames");  // 선택된 사용자 이름 문자열

                if (m_SelectedUserListView != null)
                    m_SelectedUserListView.removeAllUser();
                StringTokenizer stKey = new StringTokenizer(key, ",");
                StringTokenizer stText = new StringTokenizer(text, ",");

                // Stops at the shorter of the two token lists, dropping any unmatched trailing id
                // or name; getNamePosition reformats each name before it is shown.
                while (stKey.hasMoreElements() && stText.hasMoreElements()) {
                    String userId = stKey.nextToken();
                    String userName = stText.nextToken();
                    if (m_SelectedUserListView != null)
                        m_SelectedUserListView.addUser(userId, StringUtil.getNamePosition(userName), true);
                }
            }
        }
    });




    @Override
    public void onMenuSelected(String id) {
        if(id.equals("image")){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            imageLauncher.launch(intent);
        }
        else if(id.equals("video")){
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            videoLauncher.launch(intent);
        }
        else if(id.equals("camera")){
            // The capture starts in onRequestPermissionsResult once CAMERA is granted; a denial
            // does nothing further.
            ActivityCompat.requestPermissions( this, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
        else if(id.equals("file")){
            Intent intent = new Intent(getApplicationContext(), FileBrowser.class);
            fileBrowserLauncher.launch(intent);
        }
        else if(id.equals("schedule")){
            // The chosen time is kept in reserved and shown in reserved_layout; cancel_reserved or
            // removing the schedule chip clears both.
            DateSelectDialog dialog = new DateSelectDialog(this, null, null, new DateSelectDialog.OnDateSelectListener() {
                @Override
                public void onDateSelected(String time) {
                    reserved = time;
                    // 시간 변환
                    String resTime = "[" + time.substring(0, 4) + "년 ";
                    resTime += Integer.parseInt(time.substring(4, 6)) + "월 ";
                    resTime += Integer.parseInt(time.substring(6, 8)) + "일 ";
                    resTime += Integer.parseInt(time.substring(8, 10)) + "시 ";
                    resTime += Integer.parseInt(time.substring(10, 12)) + "분";
                    resTime += "] 예약전송";
                    reserved_time.setText(resTime);
                    reserved_layout.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        }
        else if(id.equals("receive_check")){
            // Sets the flag and adds a chip; removing that chip clears the flag in onDeleteUser.
            receiveCheck = true;
            m_SelectedUserListView.addConfig("receive_check", "수신확인");
        }
        else if(id.equals("separated")){
            indivisualSend = true;
            m_SelectedUserListView.addConfig("separated", "개별전송");
        }
    }

    /**
     * Reads display name and size from the content provider for the picked Uri. If there is no
     * row, or the size is null or empty, nothing is added. The entry keeps the Uri rather than a
     * path.
     */
    ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK){
                Uri attachFileUri = result.getData().getData();
                Cursor cursor = getContentResolver().query(attachFileUri, null, null, null, null);
                String fileName = "", fileSize = "";
                if(cursor.moveToNext()){
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    fileSize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));

                }
                cursor.close();
                if(fileSize != null && !fileSize.isEmpty() && checkAttachFileSize(Long.parseLong(fileSize))){
                    AttachFile attachFile = new AttachFile(fileName, Long.parseLong(fileSize));
                    attachFile.fileUri = attachFileUri;
                    fileAr.add(attachFile);
                    fileAdapter.notifyDataSetChanged();
                    countAttachFile();
                }
            }
        }
    });


    /**
     * Same flow as imageLauncher, with the name and size also logged.
     */
    ActivityResultLauncher<Intent> videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK){
                Uri attachFileUri = result.getData().getData();
                Cursor cursor = getContentResolver().query(attachFileUri, null, null, null, null);
                String fileName = "", fileSize = "";
                if (cursor.moveToNext()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    fileSize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
                Log.d(TAG, "fileName : " + fileName);
                Log.d(TAG, "fileSize : " + fileSize);
                cursor.close();
                if(fileSize != null && !fileSize.isEmpty() && checkAttachFileSize(Long.parseLong(fileSize))){
                    AttachFile attachFile = new AttachFile(fileName, Long.parseLong(fileSize));
                    attachFile.fileUri = attachFileUri;
                    fileAr.add(attachFile);
                    fileAdapter.notifyDataSetChanged();
                    countAttachFile();
                }
            }
        }
    });

    /**
     * Runs after the capture intent returns OK; it reads the path stored in camera_capture_uri,
     * then empties that field. The recorded size is the file length at this moment.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK){
                File file = new File(camera_capture_uri);
                String imgPath = null;
                try {
                    // If the canonical path can't be resolved, filePath stays null while the entry
                    // is still added.
                    imgPath = file.getCanonicalPath();
                } catch (IOException e) {
                    Log.e(TAG, "cameraCaptureResult", e);
                }
                camera_capture_uri = "";
                AttachFile attachFile = new AttachFile(file.getName(), file.length());
                attachFile.filePath = imgPath;
                fileAr.add(attachFile);
                fileAdapter.notifyDataSetChanged();
                countAttachFile();
            }
        }
    });

    /**
     * FileBrowser returns a path in the PATH extra; a file that would push the total over the
     * limit is rejected, with a toast from checkAttachFileSize.
     */
    ActivityResultLauncher<Intent> fileBrowserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK){
                Intent data = result.getData();
                String filepath = data.getStringExtra("PATH");
                File file = new File(filepath);
                if(checkAttachFileSize(file.length())){
                    AttachFile attachFile = new AttachFile(file.getName(), file.length());
                    attachFile.filePath = filepath;
                    fileAr.add(attachFile);
                    fileAdapter.notifyDataSetChanged();
                    countAttachFile();
                }
            }
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Photos go to AtSmart/picture under the app's external files directory, created on
            // first use; a failed mkdirs is only logged.
            String cameraPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "AtSmart" + File.separator + "picture";
            File dirs = new File(cameraPath);
            try{
                if(!dirs.exists()){
                    boolean isMake = dirs.mkdirs();
                    Log.d(TAG, "Create directory(" + isMake + ") : " + dirs.getPath());
                }
            }
            catch(Exception e){
                Log.e(TAG, "REQUEST_CODE_CAMERA", e);
            }
            // The file name is the current timestamp plus .jpg, and the empty file is created up
            // front; a creation failure is only logged.
            String fileId = StringUtil.getNowDateTime() + ".jpg";
            Uri path = Uri.fromFile(new File(cameraPath, fileId));
            camera_capture_uri = path.getPath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(path.getPath());
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Create new file", e);
            }
            // The camera app gets a content Uri from FileProvider, with authority package name +
            // ".provider" and read permission; the plain path for later is kept in
            // camera_capture_uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Launches only when some activity handles image capture; otherwise nothing happens
            // and camera_capture_uri stays set.
            if(intent.resolveActivity(getApplicationContext().getPackageManager() ) != null){
                setWaitForResult();
                cameraLauncher.launch(intent);
            }
        }
    }

    /**
     * Max 첨부파일 사이즈 체크
     */
    protected boolean checkAttachFileSize(long fileSize){
        // The limit is the maxAttachFileSize string resource in megabytes. With "20" the limit is
        // 20 × 1048576 = 20971520 bytes; 15 MB already attached plus a 6 MB file totals 21 MB,
        // which is over, so a toast shows and false is returned. An empty resource means no limit;
        // any exception, such as a non-numeric value, returns false.
        try {
            String maxFileSizeStr = getResources().getString(R.string.maxAttachFileSize);
            if(maxFileSizeStr != null && !maxFileSizeStr.isEmpty()){
                long maxFileSizeLong = Long.parseLong(maxFileSizeStr) * 1048576L;
                Log.d(TAG, "fileSize : " + fileSize + " / " + maxFileSizeLong);
                long currentTotalFileSize = 0;
                for(int i = 0 ; i < fileAr.size() ; i++){
                    currentTotalFileSize += fileAr.get(i).fileSize;
                }
                currentTotalFileSize += fileSize;
                if(maxFileSizeLong < currentTotalFileSize){
                    Toast.makeText(this, getString(R.string.send_file_max_size).replace("%d", maxFileSizeStr), Toast.LENGTH_SHORT).show();
                    return false;
                }
                else{
                    Log.d(TAG, "[SendMessageView] onActivityResult useSenFileMaxSizeLimit enough size. max:"+
                            maxFileSizeStr + ", targetFileSize:" + currentTotalFileSize);
                }
            }
            else{
                Log.d(TAG, "[SendMessageView] onActivityResult not useSenFileMaxSizeLimit  maxSize config null. unlimit sendFile.");
            }
            return true;
        } catch(Exception ex) {
            Log.e(TAG, "checkAttachFileSize", ex);
            return false;
        }
    }

    /**
     * 첨부파일 개수 카운트 텍스트뷰에 적용
     */
    protected void countAttachFile(){
        // Shows the count as "N 개". Once at least one file is listed, it opens a collapsed list by
        // simulating a tap on btnAttachOpen; the selected check keeps that tap from collapsing a
        // list already open.
        TextView fileCount = (TextView) findViewById(R.id.attach_count);
        fileCount.setText(attach_list.getCount() + " 개");
        if(attach_list.getCount() > 0 && !btnAttachOpen.isSelected()){
            //attach_list 의 height가 0이면 첨부파일 목록 사이즈 재설정 필요
            onClick(btnAttachOpen);
        }
    }

    /**
     * Called for recipients and for the config chips schedule, receive_check and separated; only a
     * selected chip's id turns its option off. The hint reappears whenever no entries remain.
     */
    @Override
    public void  onDeleteUser(String id, boolean selected){
        Log.d(TAG, "onDeleteUser : " + id+", "+selected);
        if(selected && id.equals("schedule")){
            reserved = null;
            reserved_layout.setVisibility(View.GONE);
        }
        else if(selected && id.equals("receive_check")){
            receiveCheck = false;
        } else if(selected && id.equals("separated")){
            indivisualSend = false;
        }

        if(m_SelectedUserListView.getCount() == 0){
            selected_list_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any added entry hides the empty-list hint; onClearUser shows it again.
     */
    @Override
    public void onAddUser(String userId, boolean selected) {
        selected_list_hint.setVisibility(View.GONE);
    }

    @Override
    public  void onClearUser(){
        selected_list_hint.setVisibility(View.VISIBLE);
    }


}
