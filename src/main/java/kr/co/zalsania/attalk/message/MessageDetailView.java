/*
 * Shows a single stored message, picked by the "msgId" intent extra, and lets the user act on it.
 * addFilters loads the database row into a MessageData, and setData fills in the sender,
 * recipients, subject, date, body and attachment list. Viewing an unread message sends a read
 * report through the service binder and records the read locally. Reply, reply-all, resend and
 * forward all go through reply(), which first downloads any missing attachments. That download
 * waits for a storage permission request and resumes in onRequestPermissionsResult, which uses the
 * currentItem, currentDownloadFiles and tmp* fields to decide what to run next.
 */
package kr.co.zalsania.attalk.message;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.dialog.UpDownProgress;
import kr.co.zalsania.attalk.base.socket.AttachFile;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.view.ContentViewer;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class MessageDetailView extends MessengerActivityWithServiceBinder  implements View.OnClickListener,  AdapterView.OnItemClickListener {
    protected final String TAG = MessageDetailView.class.getSimpleName();
    /**
     * Read from the launching intent in onCreate and used as the database key, the attachment
     * folder name and the extra passed to the read-status screen.
     */
    protected String msgId;
    /**
     * Stays null until addFilters finds exactly one matching row; the click handlers and reply
     * paths read it without checking.
     */
    private MessageData data = null;
    protected ImageButton btnReply, btnDelete, btnSenderNext, btnReceivers, btnAttach, btnClose;
    protected TextView content, receivers;
    protected ImageButton btnAttachOpen;
    private ListView attach_list;
    private AttachFileAdapter fileAdapter;
    private ArrayList<AttachFile> fileAr;
    protected TextView tvTitle;
    /**
     * Raw "id\name" entries split on "/" in setData, after any "[H]" prefix has been handled;
     * reply-all and the menu's entry count use it.
     */
    protected String[] receiverAr = null;
    private LinearLayout receive_check;

    /**
     * Hold the reply arguments while attachments download, so the download callback can call reply
     * again with the same values.
     */
    private String tmpUserId, tmpUserName, tmpSubject, tmpContent = null;
    /**
     * Set by download() and read by the permission callback; a non-null list there means the
     * download was started by reply.
     */
    private ArrayList<AttachFile> currentDownloadFiles = null;

    private final int MY_PERMISSIONS_EXTERNAL_STORAGE = 100;

    /**
     * The tapped attachment; download() clears it so the permission callback resumes the reply
     * path instead of opening a file.
     */
    private AttachFile currentItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only wires up views and listeners; the message content is filled in later by addFilters
        // through setData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        msgId = getIntent().getStringExtra("msgId");
        // Clears the pending "MSG" group notification, because the user is now viewing a message.
        AtTalkGroupNotification.getInstance(this).cancel("MSG");

        btnReply = (ImageButton) findViewById(R.id.btnReply);
        btnReply.setOnClickListener(this);

        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        btnSenderNext = (ImageButton) findViewById(R.id.btnSenderNext);

        btnSenderNext.setOnClickListener(this);

        btnReceivers = (ImageButton) findViewById(R.id.btnReceivers);
        btnReceivers.setOnClickListener(this);

        btnAttach = (ImageButton) findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(this);

        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // In broadcast-message mode, a different title is used and the reply button is hidden, so
        // the reply menu cannot be opened.
        if (BaseDefine.getUseBroadcastMessage()) {
            tvTitle.setText(R.string.detail_broadcast_message_title);
            btnReply.setVisibility(View.GONE);
        }
        else{
            tvTitle.setText(R.string.detail_message_title);
        }
        fileAr = new ArrayList<AttachFile>();
        // The adapter callback rewrites the "N 개" count label whenever the list changes, using the
        // adapter's live count rather than the value passed in.
        fileAdapter = new AttachFileAdapter(this, fileAr, false, new AttachFileAdapter.AttachAdapterCallback() {
            @Override
            public void onItemCountChanged(int count) {
                TextView tv = (TextView) findViewById(R.id.attach_count);
                tv.setText(Integer.toString(fileAdapter.getCount()) + " 개");
            }
        });
        attach_list = (ListView) findViewById(R.id.attach_list);
        attach_list.setAdapter(fileAdapter);
        attach_list.setOnItemClickListener(this);

        btnAttachOpen = (ImageButton) findViewById(R.id.btnAttachOpen);
        btnAttachOpen.setOnClickListener(this);

        receivers = (TextView) findViewById(R.id.receivers);
        receivers.setMovementMethod(new ScrollingMovementMethod());

        content = (TextView) findViewById(R.id.content);
        content.setMovementMethod(new ScrollingMovementMethod());

        receive_check = (LinearLayout)findViewById(R.id.receive_check);
        receive_check.setOnClickListener(this);
    }


    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public String getStatusColor() {
        // ARGB hex string for the status bar, with full alpha.
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    protected void sendReadComplete() {
        // setData already checks this flag, but the check here also guards any direct caller.
        if (data.read.equals("Y")) {
            return;
        }
        SendMessageReadComplete(data.msgId, data.senderId, data.receivers, binder);
    }

    public void SendMessageReadComplete(String messageId, String from, String to, ServiceBinder binder) {
        Log.d("AtSmart", "[MessageDetailView] SendMessageReadComplete msgId:" + messageId + ", senderId:" + from + ", receivers:" + to);

        // Builds the comma-joined recipient list, starting with the sender and followed by the id
        // part of each "id\name" entry; entries without a backslash are skipped. For example, from
        // "s1" with to "u1\A/u2\B" gives "s1,u1,u2".
        String[] toAr = to.split("/");
        StringBuilder sendToIds = new StringBuilder();
        sendToIds.append(from);
        for(int i = 0; i < toAr.length; i++) {
            int ni = toAr[i].indexOf('\\');
            if(ni >= 0) {
                // The sender is always appended first, so the comma is left out only when the
                // sender string is empty.
                if(sendToIds.length() > 0) {
                    sendToIds.append(",");
                }
                sendToIds.append(toAr[i].substring(0, ni));
            }
        }
        // Tab-separated packet: the recipient ids, my id, my name and my part, then an empty
        // field, then the message id, followed by the trailing newlines.
        StringBuilder msg = new StringBuilder("MESSAGE_READ\t");
        msg.append(sendToIds.toString()).append("\t");
        msg.append(BaseDefine.getMyId()).append("\t");
        msg.append(BaseDefine.getMyName()).append("\t");
        msg.append(BaseDefine.getMyPart()).append("\t");
        msg.append("\t");
        msg.append(messageId).append("\t\n\n\n");
        msg.append("\n");
        Log.d("AtSmart", "[MessageDetailView] SendMessageReadComplete msg:" + msg.toString());
        binder.sendMessageToService(MessageDefine.MSG_SEND, msg.toString(), 0, 0);
        if(BaseDefine.getUsePushBadge()) {
            // Reports one read message to the badge counter.
            sendBadgeReadCountToServer(1);
        }
        Database db = Database.instance();
        // Stores the read locally with the first 14 characters of the current date-time string as
        // the read time.
        db.messageReadComplete(messageId, BaseDefine.getMyId(), BaseDefine.getMyName(), StringUtil.getNowDateTime().substring(0, 14));
    }

    public void sendBadgeReadCountToServer(final int badge){
        // Runs the relay on a new thread, so the calling UI thread never waits on the binder.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // A zero count sends nothing.
                if(badge == 0){
                    return;
                }
                StringBuilder request = new StringBuilder();
                //badge 정보 서버로 전송
                request.append(BaseDefine.getMyId()).append("\t").append(badge);
                Log.d("AtSmart", "[MessageDetailView] sendBadgeCountToServer to server. data:" + "BADGE_COUNT"+"\t"+request.toString());
                binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "BADGE_COUNT"+"\t"+request.toString(), 0, 0);
            }
        });
        th.start();
    }

    @Override
    public void addFilters() {
        // Expects exactly one row; the MessageData constructor takes that row's columns in a
        // fixed, non-sequential index order.
        ArrayList<ArrayList<String>> ar = Database.instance().selectMessageData(msgId);
        if (ar.size() == 1) {
            ArrayList<String> arr = ar.get(0);
            data = new MessageData(msgId, arr.get(5), arr.get(0), arr.get(1), arr.get(3), arr.get(10), arr.get(6), arr.get(8), arr.get(7), arr.get(4), arr.get(9));

            setData();
        }
        // These two steps run even when no row was found: the message is marked read locally and
        // the read is broadcast to the other open views.
        Database.instance().updateMessageRead(msgId);
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_MESSAGE_READ, msgId, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setData() {
        if (!data.read.equals("Y")) {
            sendReadComplete();
        }
        TextView tempText = (TextView) findViewById(R.id.sender);
        tempText.setText(data.senderName);

        // On a received message, the read-status row is shown only in broadcast mode; on a sent
        // message it is always shown and clickable.
        if(data.cIsSend.equals("N")){// 받은편지함 일때 읽음 비읽음 체크 아이콘 숨기기.
            receive_check.setVisibility(View.GONE);
            if(BaseDefine.getUseBroadcastMessage()){
                receive_check.setVisibility(View.VISIBLE);
                receive_check.setOnClickListener(this);
            }else {
                receive_check.setVisibility(View.GONE);
            }
        }else {
            receive_check.setVisibility(View.VISIBLE);
            receive_check.setOnClickListener(this);
        }

        String receiverStr = data.receivers;
        // A "[H]" prefix is handled by direction: a received message shows only my own "id\name",
        // and a sent one has the three-character prefix stripped.
        if(receiverStr.startsWith("[H]")){
            if(data.cIsSend.equals("N")){
                receiverStr = BaseDefine.getMyId() + "\\" + BaseDefine.getMyName();
            }else{
                receiverStr = receiverStr.substring(3);
            }
        }
        // Shows only the name after each backslash, joined with ", ". For example, "u1\A/u2\B"
        // displays as "A, B".
        receiverAr = receiverStr.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < receiverAr.length; i++) {
            int ni = receiverAr[i].indexOf('\\');
            if(ni >=0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(receiverAr[i].substring(ni + 1));
            }
        }
        receivers.setText(sb);
        tempText = (TextView) findViewById(R.id.subject);
        if (data.subject.isEmpty()) {
            tempText.setText("(제목없음)");
            tempText.setEnabled(false);
        } else {
            tempText.setText(data.subject);
        }
        tempText = (TextView) findViewById(R.id.sub_title);
        // Takes characters 2–4, 4–6 and 6–8 of the stored date as three dot-separated pairs, then
        // appends the time string StringUtil derives from the same value. The date therefore needs
        // at least eight characters.
        tempText.setText(data.date.substring(2, 4) + "." + data.date.substring(4, 6) + "." + data.date.substring(6, 8) + " " + StringUtil.getTimeStr(data.date));


        String contentStr = data.content;

        String MESSAGE_VERSION = BaseDefine.getSharedPrefString("MESSAGE_VERSION");
        // When the preference is missing or empty, the version defaults to "1", which leaves the
        // body untouched.
        if(MESSAGE_VERSION == null || MESSAGE_VERSION.isEmpty()){
            MESSAGE_VERSION = "1";
        }

        Log.d("AtSmart", "[MessageDetailView] MESSAGE_VERSION:" + MESSAGE_VERSION);
        // In version 2, each pass cuts from the last "/FILE:" through the last "/" and replaces
        // every copy of that span with a newline, until no marker is left. For example,
        // "hi/FILE:a.txt/" becomes "hi\n".
        if (MESSAGE_VERSION.equals("2")) {
            while (true) {
                if (contentStr.indexOf("/FILE:") >= 0) {
                    String repStr = contentStr.substring(contentStr.lastIndexOf("/FILE:"), contentStr.lastIndexOf("/") + 1);
                    contentStr = contentStr.replace(repStr, "\n");
                } else {
                    break;
                }
            }
        }

        this.content.setText(contentStr);


        // The list is rebuilt on every setData call, so entries never pile up.
        fileAr.clear();
        if (!data.attach.isEmpty()) {
            btnAttach.setSelected(true);
            // Attachments are stored as "name\size" entries separated by "/". Entries without a
            // backslash are skipped, and a non-numeric size throws NumberFormatException.
            String[] filesAr = data.attach.split("/");
            for (int i = 0; i < filesAr.length; i++) {
                int ni = filesAr[i].indexOf('\\');
                if (ni >= 0) {
                    String fileName = filesAr[i].substring(0, ni);
                    // Each message gets its own folder under the app's external files directory,
                    // named by message id. mkdirs creates the folder before the file paths are
                    // built.
                    File directory = new File(getExternalFilesDir(null).getAbsolutePath(), "message" + File.separator + msgId);
                    directory.mkdirs();
                    Log.d("MessageDetailView", "fileExist("+directory.getPath()+") : "+directory.exists());
                    AttachFile attachFile = new AttachFile(fileName, Long.parseLong(filesAr[i].substring(ni + 1)));
                    attachFile.filePath = directory.getPath() + File.separator + localFileName(attachFile.fileName);
                    fileAr.add(attachFile);
                }
            }
            fileAdapter.notifyDataSetChanged();
            // Goes through the same click path as a user tap to expand the list, but only while it
            // is collapsed.
            if (!btnAttachOpen.isSelected()) {
                onClick(btnAttachOpen);
            }
            TextView tv = (TextView)findViewById(R.id.attach_count);
            tv.setText(Integer.toString(fileAdapter.getCount()) + " 개");

            if(fileAdapter.getCount() > 0){
                TextView tvTitle = (TextView)findViewById(R.id.attach_title);
                tvTitle.setTextColor(Color.parseColor("#0072FF"));
                tv.setTextColor(Color.parseColor("#0072FF"));

            }

        } else {
            btnAttach.setVisibility(View.GONE);
        }
    }


    private static String localFileName(String name) {
        // Keeps only the last path component, so a name like "../x/y.txt" becomes "y.txt". A bare
        // "." or ".." becomes "_" or "__", so the path cannot point at the folder itself or its
        // parent.
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            base = base.replace('.', '_');
        }
        return base;
    }

    private void download(ArrayList<AttachFile> ar) {
        // Clearing the tapped item sends the permission callback down the reply-resume branch.
        currentItem = null;
        currentDownloadFiles = ar;
        // The actual download starts in onRequestPermissionsResult, and only if the permission is
        // granted.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);

    }

    protected void reply(String id, String name, String subject, String content, boolean bAttach) {
        ArrayList<AttachFile> filesAr = new ArrayList<AttachFile>();
        // Only for attachment-carrying actions: collects every attachment that is not on disk or
        // whose on-disk length differs from the recorded size.
        if (bAttach && fileAr.size() > 0) {
            for (int i = 0; i < fileAr.size(); i++) {
                if(fileAr.get(i).filePath == null) {
                    filesAr.add(fileAr.get(i));
                }
                File f = new File(fileAr.get(i).filePath);
                if(!f.exists() || f.length() != fileAr.get(i).fileSize)
                    filesAr.add(fileAr.get(i));
            }
        }

        // When something is missing, the arguments are saved and the download is started. After a
        // successful download, the callback calls this method again with bAttach true, and by then
        // the files pass the check, so the send branch runs.
        if (filesAr.size() > 0) {
            tmpUserId = id;
            tmpUserName = name;
            tmpSubject = subject;
            tmpContent = content;
            Log.d("FileAttach", "Download : " + filesAr.size());
            download(filesAr);
        } else {
            // The saved arguments are cleared once the send actually happens.
            tmpContent = null;
            tmpSubject = null;
            tmpUserName = null;
            tmpUserId = null;

            // When bAttach is set, the fifth value holds the local paths of all listed attachments,
            // separated by newlines. The final argument 2 selects the action in MSG_USER_ACTION.
            String[] vals = {id, name, subject, content, ""};
            for (int i = 0; bAttach && i < fileAr.size(); i++) {
                if (!vals[4].isEmpty()) {
                    vals[4] += "\n";
                }
                vals[4] += fileAr.get(i).filePath;
            }
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, vals, 2, 0);
        }
    }

    protected void reply() {
        // Replies only to the sender, with a "Re: " subject and the original body quoted under a
        // separator. Attachments are not carried.
        reply(data.senderId, data.senderName, "Re: " + data.subject, "\n\n----------원본메시지----------\n" + data.content, false);
    }

    protected String[] makeReplyAllUsers(boolean isIncludeSender) {
        HashMap<String, String> userIds = new HashMap<String, String>();
        // Builds an id-to-name map from receiverAr. Entries whose backslash is at index 0, meaning
        // an empty id, are skipped, and a repeated id keeps the last name seen.
        for (int i = 0; i < receiverAr.length; i++) {
            Log.d("MessageDetailView", "receiverAr : "+receiverAr[i]);
            int ni = receiverAr[i].indexOf('\\');
            if (ni > 0) {
                userIds.put(receiverAr[i].substring(0, ni), receiverAr[i].substring(ni+1));
            }
        }
        // The sender is added last, so if the sender also appears among the recipients, the
        // sender's name replaces the earlier one.
        if (isIncludeSender) {
            userIds.put(data.senderId, data.senderName);
        }
        String[] result = {"", ""};
        // HashMap order is unspecified, but ids and names are appended in the same pass, so
        // position k in both comma lists refers to the same user. For example, {u1=A, u2=B} gives
        // "u1,u2" and "A,B".
        for (HashMap.Entry<String, String> e : userIds.entrySet()) {
            if (!result[0].isEmpty()) {
                result[0] += ",";
                result[1] += ",";
            }
            result[0] += e.getKey();
            result[1] += e.getValue();
        }

        return result;

    }

    @Override
    public void onClick(View v) {
        if (v == btnReply) {
            ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(this, new ZalsaniaPopupMenuListener() {
                @Override
                public void onMenuSelected(String id) {
                    if (id.equals("reply")) {
                        reply();

                    } else if (id.equals("replyAll")) {
                        String[] vals = makeReplyAllUsers(true);
                        reply(vals[0], vals[1], "Re: " + data.subject, "\n\n----------원본메시지----------\n" + data.content, false);
                    } else if (id.equals("resend")) {
                        String[] vals = makeReplyAllUsers(false);
                        // Resend keeps the subject, body and attachments, and addresses all
                        // recipients without adding the sender.
                        reply(vals[0], vals[1], data.subject, data.content, true);
                    } else if (id.equals("transfer")) {
                        // Forwarding leaves the recipients empty for the user to fill in, adds
                        // "Fw: " and carries the attachments.
                        reply("", "", "Fw: " + data.subject, data.content, true);
                    }
                }
            });
            // The reply menu: "reply" appears for received messages, "replyAll" only when there is
            // more than one recipient entry, "resend" for sent messages, and "transfer" always.
            if (data.cIsSend == null || data.cIsSend.equals("N")) {
                menu.addMenu("reply", "답장", false, false);
            }
            if (receiverAr.length > 1) {
                menu.addMenu("replyAll", "전체 답장", false, false);
            }
            if (!data.cIsSend.equals("N")) {
                menu.addMenu("resend", "재전송", false, false);
            }
            menu.addMenu("transfer", "전달", false, false);
            menu.popup(v);
        } else if (v == btnDelete) {
            ConfirmDialog dlg = new ConfirmDialog(this, "삭제하시겠습니까?", new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean isOk) {
                    if (isOk) {
                        // Local attachment copies are removed before the database row is deleted.
                        for (int i = 0; i < fileAr.size(); i++) {
                            fileAr.get(i).delete();
                        }

                        if(BaseDefine.getUsePushBadge() == true){
                            sendDeleteMessageInfo(msgId);
                        }

                        Database db = Database.instance();
                        db.deleteMessage(msgId);
                        Toast.makeText(MessageDetailView.this, MessageDetailView.this.getString(R.string.message_view_delete_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            });
            dlg.show();
        } else if (v == btnSenderNext) {
            reply();
        } else if (v == btnReceivers) {
            TextView receivers = (TextView) findViewById(R.id.receivers);
            // A limit of 30 lines marks the expanded state; any other value is treated as
            // collapsed and expands to 30.
            if (receivers.getMaxLines() == 30) {
                btnReceivers.setSelected(false);
                receivers.setMaxLines(1);
            } else {
                btnReceivers.setSelected(true);
                receivers.setMaxLines(30);
            }
        } else if (v == btnAttach) {
        } else if (v == btnAttachOpen) {
            ViewGroup.LayoutParams lp = attach_list.getLayoutParams();
            // A height of 0 means the list is collapsed; it toggles between 0 and 150dp converted
            // to pixels.
            if (lp.height == 0) {
                btnAttachOpen.setSelected(true);
                lp.height = ResourceDefine.dipToPx(150);
            } else {
                btnAttachOpen.setSelected(false);
                lp.height = 0;
            }
            attach_list.setLayoutParams(lp);
        } else if (v == btnClose) {
            finish();
        }else if(v.equals(receive_check)){
            Log.d("MessageDetailView", "Check receivers");

            // Opens the read-status screen for this message, passing the same "msgId" extra.
            Intent intent = new Intent(MessageDetailView.this, MessageReadCompleteView.class);
            intent.putExtra("msgId", msgId);
            startActivity(intent);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An attachment already on disk opens right away; otherwise the storage permission request
        // leads to its download, after which the callback opens it.
        currentItem = fileAr.get(position);
        File f = new File(currentItem.filePath);
        if (f.exists()) {
            runAttach(currentItem.filePath);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);
        }
    }

    protected void runAttach(String filename) {
        // The extension is the text after the last '.', lowercased. A name with no dot is matched
        // as a whole.
        String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        // Image types open in the in-app viewer; anything else is passed to AppUtil.
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
            ContentViewer.show(filename, this);
        } else {
            AppUtil.runAttach(filename, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE:
                // Nothing happens if the permission is denied. On a grant, the pending reply list
                // is used if there is one, otherwise a one-item list made from the tapped
                // attachment.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ArrayList<AttachFile> ar = currentDownloadFiles;
                    if (ar == null && currentItem != null) {
                        ar = new ArrayList<AttachFile>();
                        ar.add(currentItem);
                    }
                    new UpDownProgress(this, msgId, ar, true, new UpDownProgress.UpDownResultListener() {
                        @Override
                        public void onUpDownResult(boolean success) {
                            if (!success) return;
                            // A tapped attachment is opened after a successful download; otherwise
                            // the saved reply is resumed with attachments enabled.
                            if (currentItem != null) {
                                runAttach(currentItem.filePath);
                            } else {
                                MessageDetailView.this.reply(tmpUserId, tmpUserName, tmpSubject, tmpContent, true);
                            }

                        }
                    }).show();

                }
                break;
        }
    }

    private void sendDeleteMessageInfo(String msgId){
        try{
            StringBuffer buffr = new StringBuffer();

            // Tab-separated packet: the "[DELETE_MESSAGE]" tag, then my id twice, my name, my
            // nickname and the message id twice, relayed to the server.
            buffr.append("[DELETE_MESSAGE]").append("\t");
            buffr.append(BaseDefine.getMyId()).append("\t");
            buffr.append(BaseDefine.getMyId()).append("\t");
            buffr.append(BaseDefine.getMyName()).append("\t");
            buffr.append(BaseDefine.getMyNickName()).append("\t");
            buffr.append(msgId).append("\t");
            buffr.append(msgId);

            Log.d("AtSmart", "[MessageDetailView] sendDeleteMessageInfo msg:" + buffr.toString());
            binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, buffr.toString(), 0, 0);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }
}
