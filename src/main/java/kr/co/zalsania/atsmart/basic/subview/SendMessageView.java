/*
 * Runs a screen for composing a message with recipients, a subject, a body and attachments, and
 * for starting its send. onCreate wires the views, fills recipients from the "receivers" extra
 * and, when replying, quotes the original message and carries over its file tags as origin
 * attachments. onClick opens the user, album, video, camera or folder pickers with request codes 2
 * to 6. Their results come back through onActivityResult, pass checkFileSizeLimit and join
 * attachedFiles, the list behind fileAdapter. Sending checks the input, builds sendId, and then
 * either starts SendMessageTask for the non-origin file paths under a progress dialog or posts
 * message 25 to uiHandler.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.AttachedFile;
import kr.co.zalsania.atsmart.basic.control.DeleteUserListener;
import kr.co.zalsania.atsmart.basic.control.OnRecalcHeightListener;
import kr.co.zalsania.atsmart.basic.control.SelectedUsersView;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.FileUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.atsmart.basic.view.FileBrowser;
import kr.co.zalsania.atsmart.basic.view.GroupSearchView;

/**
 * Recipients live in two places kept in step by hand: the selectedUsers list and the chips in
 * userSelectView. Any add or remove must update both.
 */
public class SendMessageView
  extends BaseActivity
  implements View.OnClickListener, OnRecalcHeightListener, DeleteUserListener
{
  public static String TAG = "SendMessageView";
  private SVGImageView closeButton;
  private SVGImageView attachFileButton;
  private SVGImageView sendButton;
  private TextView titleText;
  private SVGImageView addPeopleButton;
  private TextView receiverTitle;
  private LinearLayout selectedUserLayout;
  private LinearLayout attachLayout;
  private Button albumOption;
  private Button videoOption;
  private Button cameraOption;
  private Button folderOption;
  private RelativeLayout subjectContentLayout;
  private LinearLayout fileLayout;
  EditText subjectInput;
  EditText contentInput;
  private LinearLayout fileContainer;
  private TextView addFileTitle;
  private TextView addFileCount;
  private TextView fileSizeText;
  private SVGImageView fileArrowButton;
  private ListView fileListView;
  SelectedUsersView userSelectView = null;
  /**
   * Recipient records used for validation on send and to prefill the picker; each entry matches
   * one chip in userSelectView.
   */
  ArrayList<SelectedUser> selectedUsers = null;
  /**
   * Backing list of fileAdapter, shared with it by reference. After each change, call
   * notifyDataSetChanged and updateAttachCount so the list and the counter stay current.
   */
  ArrayList<AttachedFile> attachedFiles = null;
  /**
   * Created only when the screen opens as a reply; holds the attachments parsed out of the quoted
   * message before they are copied into attachedFiles.
   */
  ArrayList<AttachedFile> repliedFiles = null;
  private FileListAdapter2 fileAdapter = null;
  /**
   * Built only when the message has attachments.
   */
  SendMessageTask sendTask = null;
  /**
   * A non-null dialog also serves as the in-flight marker: the send button does nothing while it
   * exists.
   */
  ProgressDialog progressDialog = null;
  /**
   * Built as the user id plus "_" plus a timestamp when send is pressed, so each press yields a
   * new id.
   */
  String sendId = null;
  /**
   * Path of the photo file handed to the camera; it must survive recreation until the request-5
   * result arrives, hence the save and restore below.
   */
  private String cameraImagePath = null;
  
  private boolean isSending = false;
  
  /**
   * Saves the pending camera output path, because the activity can be recreated while the camera
   * app is in front and the path is needed when the result returns.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("cameraImagePath", this.cameraImagePath);
  }
  
  /**
   * Undoes what onCreate set up: it dismisses any open progress dialog so no window outlives the
   * activity, then unregisters the local receiver registered there.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.fileAttachReceiver);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Restored before any view work so a camera result delivered after recreation still finds its
    // file.
    if (savedInstanceState != null) {
      this.cameraImagePath = savedInstanceState.getString("cameraImagePath");
    }
    setContentView(R.layout.popup_write_message);
    try
    {
      this.closeButton = ((SVGImageView)findViewById(R.id.message_write_svg_close));
      this.closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
      this.closeButton.setOnClickListener(this);
      
      this.attachFileButton = ((SVGImageView)findViewById(R.id.message_write_svg_attach_file));
      this.attachFileButton.setImageResource(R.drawable.svg_ic_title_message_file);
      this.attachFileButton.setOnClickListener(this);
      
      this.sendButton = ((SVGImageView)findViewById(R.id.message_write_svg_send));
      this.sendButton.setImageResource(R.drawable.svg_ic_title_message_send);
      this.sendButton.setOnClickListener(this);
      
      this.titleText = ((TextView)findViewById(R.id.message_write_tv_title));
      this.titleText.setTypeface(AppConfig.getBoldTypeface());
      
      this.addPeopleButton = ((SVGImageView)findViewById(R.id.message_write_svg_people_add));
      this.addPeopleButton.setImageResource(R.drawable.svg_btn_message_people_add);
      this.addPeopleButton.setOnClickListener(this);
      
      this.receiverTitle = ((TextView)findViewById(R.id.message_write_receiver_title));
      this.receiverTitle.setTypeface(AppConfig.getTypeface());
      
      this.selectedUserLayout = ((LinearLayout)findViewById(R.id.message_write_SelectedUserLayout));
      
      this.attachLayout = ((LinearLayout)findViewById(R.id.message_write_attach_layout));
      this.albumOption = ((Button)findViewById(R.id.message_write_option_album));
      this.albumOption.setOnClickListener(this);
      this.videoOption = ((Button)findViewById(R.id.message_write_option_video));
      this.videoOption.setOnClickListener(this);
      this.cameraOption = ((Button)findViewById(R.id.message_write_option_camera));
      this.cameraOption.setOnClickListener(this);
      this.folderOption = ((Button)findViewById(R.id.message_write_option_folder));
      this.folderOption.setOnClickListener(this);
      
      this.subjectContentLayout = ((RelativeLayout)findViewById(R.id.message_write_subject_content_layout));
      this.fileLayout = ((LinearLayout)findViewById(R.id.message_write_file));
      
      this.subjectInput = ((EditText)findViewById(R.id.message_write_subject));
      this.subjectInput.setTypeface(AppConfig.getTypeface());
      this.contentInput = ((EditText)findViewById(R.id.message_write_content));
      this.contentInput.setTypeface(AppConfig.getTypeface());
      
      this.fileContainer = ((LinearLayout)findViewById(R.id.message_write_file));
      this.addFileTitle = ((TextView)findViewById(R.id.message_write_add_file_title));
      this.addFileTitle.setTypeface(AppConfig.getTypeface());
      this.addFileCount = ((TextView)findViewById(R.id.message_write_add_file_count));
      this.addFileCount.setTypeface(AppConfig.getTypeface());
      this.fileSizeText = ((TextView)findViewById(R.id.message_write_file_size));
      this.fileSizeText.setTypeface(AppConfig.getTypeface());
      
      this.fileArrowButton = ((SVGImageView)findViewById(R.id.message_write_svg_file_arrow));
      this.fileArrowButton.setImageResource(R.drawable.svg_btn_subheader_dropdown_open);
      this.fileArrowButton.setOnClickListener(this);
      this.fileListView = ((ListView)findViewById(R.id.message_write_file_list));
      
      // When attachments are disabled, the picker button and the file section are both hidden; the
      // album, camera and folder options can then no longer be reached.
      boolean filePerm = false;
      filePerm = AppConfig.useFileAttach();
      if (!filePerm)
      {
        // The hidden attach controls also give up their layout space.
        this.attachFileButton.setVisibility(View.GONE);
        this.fileLayout.setVisibility(View.GONE);
      }
      // Uses the same "count + suffix" format as updateAttachCount, starting at zero.
      String strCount = "0" + getString(R.string.message_view_attach_count);
      this.addFileCount.setText(strCount);
      
      // Listens locally for "am_select_tree_remove_all"; FileAttachReceiver handles it, and
      // onDestroy removes the registration.
      IntentFilter lclFilterFileAttach = new IntentFilter();
      lclFilterFileAttach.addAction("am_select_tree_remove_all");
      LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.fileAttachReceiver, lclFilterFileAttach);
      
      this.selectedUsers = new ArrayList();
      // The chip view starts with height 0; setUserLayoutHeight later gives it its real height
      // through the OnRecalcHeightListener callback set below.
      this.userSelectView = new SelectedUsersView(this, 2);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      params.setMargins(0, 0, 0, 0);
      this.userSelectView.setLayoutParams(params);
      this.selectedUserLayout.addView(this.userSelectView);
      this.userSelectView.setOnDeleteUserListener(this);
      this.userSelectView.setOnRecalcHeightListener(this);
      this.attachedFiles = new ArrayList();
      this.fileAdapter = new FileListAdapter2(this, this, this.attachedFiles);
      this.fileListView.setAdapter(this.fileAdapter);
      // Shows the configured limit only when the limit is on and a value is set. A non-numeric
      // value makes parseLong throw, and the catch at the end of onCreate then skips the rest of
      // the setup.
      if (AppConfig.useSendFileMaxSizeLimit())
      {
        String maxSize = AppConfig.getSendFileMaxSize(getApplicationContext());
        if ((maxSize != null) && (!maxSize.equals("")))
        {
          Long sizeLong = Long.valueOf(Long.parseLong(maxSize));
          String strMaxSize = getString(R.string.send_file_max_size).replace("%d", Long.toString(sizeLong.longValue()));
          this.fileSizeText.setText(strMaxSize);
          this.fileSizeText.setText(strMaxSize);
        }
      }
      // Expected format is "id\name" entries joined by "/", e.g. "u1\Alpha/u2\Beta" gives two
      // recipients. An entry with no backslash, or one at index 0 (empty id), is skipped.
      String receivers = getIntent().getStringExtra("receivers");
      if (receivers != null)
      {
        String[] arraySubId = receivers.split("/");
        for (int i = 0; i < arraySubId.length; i++)
        {
          Log.d(TAG, "NowUserInfo : " + arraySubId[i]);
          int idx = arraySubId[i].indexOf("\\");
          if (idx > 0)
          {
            String userId = arraySubId[i].substring(0, idx);
            String userName = arraySubId[i].substring(idx + 1);
            this.selectedUsers.add(new SelectedUser(this, userId, userName));
            this.userSelectView.addUser(userId, AttachmentUtil.formatUserName(userName));
          }
        }
        // Recalculated once after all prefilled recipients are added, so the subject area moves
        // down to fit the chips.
        updateUserLayoutHeight();
      }
      // The "reple" extra carries the id of the message being answered. Its row is quoted into the
      // body under a header with sender, send time and, if present, subject.
      if (getIntent().hasExtra("reple"))
      {
        this.repliedFiles = new ArrayList();
        
        String msgId = getIntent().getStringExtra("reple");
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("\n");
        strbuf.append("\n");
        strbuf.append("-------------------- 원본메시지 --------------------");
        strbuf.append("\n");
        
        // The first row is used with fixed column positions: 1 sender id, 2 sender name, 3 date, 5
        // subject, 7 body. If no row comes back, get(0) throws and the catch at the end of
        // onCreate handles it, leaving the body empty.
        ArrayList<String> listMsg = (ArrayList)ChatDatabase.getInstance(AtSmartManager.i()).getMessage(msgId).get(0);
        String subject = listMsg.get(5);
        String content = listMsg.get(7);
        String date = listMsg.get(3);
        String fromId = listMsg.get(1);
        String fromName = listMsg.get(2);
        String fromUser = listMsg.get(0) + "\\" + listMsg.get(1);
        String fromUserFull = AppConfig.getDisplayName(fromId) + " (" + fromName + ")";
        strbuf.append("발신자:");
        strbuf.append(fromUserFull);
        strbuf.append("\n");
        strbuf.append("발신시간:");
        strbuf.append(AttachmentUtil.formatDate(date));
        strbuf.append("\n");
        if ((subject != null) && (!subject.isEmpty()))
        {
          strbuf.append("제목:");
          strbuf.append(subject);
          strbuf.append("\n");
          strbuf.append("\n");
        }
        // Strip each "/FILE:msgId:fileName/" tag from the body and keep it as an original attachment
        while (content.indexOf("/FILE:") >= 0)
        {
          String headTag = "";
          String originMsgId = "";
          String originFileName = "";
          // Works from the end: the tag runs from the last "/FILE:" to the last "/" in the body.
          // For "hi/FILE:123:a.txt/" that is "/FILE:123:a.txt/", giving message id "123" and file
          // name "a.txt". The loop stops if no ":" lies between those two points.
          int fileStart = content.lastIndexOf("/FILE:");
          int fileEnd = content.lastIndexOf("/");
          if (fileEnd <= fileStart || content.substring(fileStart + 6, fileEnd).indexOf(":") < 0) break;
          headTag = content.substring(fileStart, fileEnd + 1);
          
          AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] /FILE find replace1:" + headTag, 0);
          
          // The stored length is the index of the first backslash inside the tag, or 0 when the
          // tag has none; for "/FILE:123:a.txt/" it is 0.
          int fileLength = 0;
          if (headTag.indexOf("\\") < 0) {
            fileLength = 0;
          } else {
            fileLength = headTag.indexOf("\\", 0);
          }
          originMsgId = headTag.substring(headTag.indexOf("/FILE:") + "/FILE:".length(), headTag.lastIndexOf(":"));
          originFileName = headTag.substring(headTag.lastIndexOf(":") + 1, headTag.lastIndexOf("/"));
          // Pipe-separated names are narrowed to one part: "x|y|z" (three parts) keeps "y", while
          // "x|y" keeps "x".
          if (originFileName.indexOf("|") >= 0)
          {
            String[] arrayTmp = originFileName.split("\\|");
            if (arrayTmp != null) {
              if (arrayTmp.length > 2) {
                originFileName = arrayTmp[1];
              } else {
                originFileName = arrayTmp[0];
              }
            }
          }
          this.repliedFiles.add(new AttachedFile(originMsgId, originFileName, fileLength));
          
          AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] /FILE find replace2:" + headTag + ", originMsgId:" + originMsgId + ", originFileName:" + originFileName + ", fileLength:" + Integer.toString(fileLength), 0);
          

          // Each processed tag is replaced by a newline, so the loop ends once no "/FILE:" is left
          // in the body or the break above fires; the cleaned body is what gets quoted.
          content = content.replace(headTag, "\n");
          AppConfig.writeLog(getApplicationContext(), "AtSmart", "[SendMessageView] /FILE set replace3 aaa:" + content, 0);
        }
        AppConfig.writeLog(getApplicationContext(), "AtSmart", "[SendMessageView] /FILE not found parse. content:" + content, 0);
        

        strbuf.append("\n").append("\n").append(content).append("\n").append("\n");
        
        AppConfig.writeLog(getApplicationContext(), "AtSmart", "[SendMessageView] /FILE parse result. content:" + content, 0);
        // Files are marked as origin so the send path skips them when it collects paths to upload.
        // They are appended in the order the tags were found, from the end of the body backwards.
        for (AttachedFile attach : this.repliedFiles)
        {
          debugLog("[SendMessageView] debug origin msgId:" + attach.msgId + ", fileName:" + attach.fileName + ", length:" + Integer.toString(attach.fileLength), 0);
          
          attach.setOrigin(true);
          this.attachedFiles.add(attach);
        }
        this.fileAdapter.notifyDataSetChanged();
        
        // The file list is shown for replies even when the original had no attachments.
        this.fileListView.setVisibility(View.VISIBLE);
        updateAttachCount();
        

        // The body is set last, after the quoted text is fully built, with two blank lines at the
        // top for the reply.
        this.contentInput.setText(strbuf.toString());
      }
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Opens the user picker with request code 2, unless the "LOCKORG" config equals "0", in which
   * case it only shows a toast. The current recipients are passed as two parallel comma-joined
   * strings, e.g. ids "u1,u2" and names "Alpha,Beta", so the picker opens with them already
   * selected.
   */
  private void launchUserPicker()
  {
    try
    {
      String res = ChatDatabase.getInstance(getBaseContext()).getConfig("LOCKORG");
      if ((res != null) && (res.equals("0")))
      {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
        TextView text = (TextView)layout.findViewById(R.id.tv);
        text.setTypeface(AppConfig.getTypeface());
        text.setText(getString(R.string.authorization_org_search_lock));
        Toast toast = new Toast(this);
        // Gravity 48 is TOP.
        toast.setGravity(48, 0, AppConfig.getToastOffset(this));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        return;
      }
      String selectedUserIds = "";
      String selectedUserNames = "";
      // The empty-string checks add a comma only between items, never before the first one.
      for (int i = 0; i < this.selectedUsers.size(); i++)
      {
        SelectedUser user = this.selectedUsers.get(i);
        if (!selectedUserIds.equals("")) {
          selectedUserIds = selectedUserIds + ",";
        }
        if (!selectedUserNames.equals("")) {
          selectedUserNames = selectedUserNames + ",";
        }
        selectedUserIds = selectedUserIds + user.userId;
        selectedUserNames = selectedUserNames + user.userName;
      }
      Bundle bundle = new Bundle();
      bundle.putString("type", "message");
      bundle.putString("userIds", selectedUserIds);
      bundle.putString("userNames", selectedUserNames);
      Intent intent = new Intent(AtSmartManager.i().getApplicationContext(), GroupSearchView.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 2);
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Dispatches by comparing the clicked view with each stored field, so each view needs its own
   * branch. Every attach option hides the attach menu once its picker is launched.
   */
  @Override
  public void onClick(View v)
  {
    try
    {
      if (v == this.closeButton)
      {
        finish();
      }
      else if (v == this.attachFileButton)
      {
        // Toggles the attach menu; isShown also takes ancestor visibility into account, not only
        // this view's own flag.
        if (this.attachLayout.isShown()) {
          this.attachLayout.setVisibility(View.GONE);
        } else {
          this.attachLayout.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        Intent intent;
        if (v == this.addPeopleButton)
        {
          launchUserPicker();
        }
        else if (v == this.albumOption)
        {
          intent = new Intent();
          intent.setAction("android.intent.action.PICK");
          intent.setType("image/*");
          startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPhoto)), 3);
          this.attachLayout.setVisibility(View.GONE);
        }
        else if (v == this.videoOption)
        {
          intent = new Intent();
          intent.setAction("android.intent.action.PICK");
          intent.setType("video/*");
          startActivityForResult(Intent.createChooser(intent, getString(R.string.selectVideo)), 4);
          this.attachLayout.setVisibility(View.GONE);
        }
        else if (v == this.cameraOption)
        {
          // The photo goes to "AtSmart/picture" under external storage, named by timestamp with a
          // .jpg ending. The folder is created first because the camera app writes to that
          // location directly.
          String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "picture";
          File file = new File(path);
          try
          {
            if (!file.exists()) {
              file.mkdirs();
            }
          }
          catch (Exception e)
          {
            AppConfig.logException(getBaseContext(), e);
          }
          String fname = AttachmentUtil.getTimeStamp() + ".jpg";
          String photoPath = "AtSmart" + File.separator + "picture" + File.separator + fname;
          String pathPhoto = Environment.getExternalStorageDirectory() + File.separator + "AtSmart" + File.separator + "picture";
          
          File checkPathDir = new File(pathPhoto);
          if (!checkPathDir.exists())
          {
            debugLog("[SendMessageView] SELECT_CAMERA click. folder mkdir:" + checkPathDir.getPath(), 0);
            boolean isCreate = checkPathDir.mkdirs();
          }
          // The plain file path is stored in cameraImagePath, and the request-5 result reads it to
          // find the captured photo.
          Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoPath));
          this.cameraImagePath = photoUri.getPath();
          Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
          {
            File newFile = new File(photoUri.getPath());
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", newFile);
            cameraIntent.putExtra("output", contentUri);
          }
          else
          {
            cameraIntent.putExtra("output", photoUri);
          }
          // FLAG_GRANT_READ_URI_PERMISSION lets the camera app open the content URI.
          cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          
          // If no activity can handle the capture intent, nothing is launched, but the attach menu
          // is still hidden and cameraImagePath stays set.
          ComponentName cn = cameraIntent.resolveActivity(getApplicationContext().getPackageManager());
          if (cn != null) {
            startActivityForResult(cameraIntent, 5);
          }
          this.attachLayout.setVisibility(View.GONE);
        }
        else if (v == this.folderOption)
        {
          Intent folderIntent = new Intent(getApplicationContext(), FileBrowser.class);
          startActivityForResult(folderIntent, 6);
          this.attachLayout.setVisibility(View.GONE);
        }
        else if (v == this.fileArrowButton)
        {
          // Collapses or expands the attachment list and swaps the arrow icon to match.
          if (this.fileListView.isShown())
          {
            this.fileArrowButton.setImageResource(R.drawable.svg_btn_subheader_dropdown_close);
            this.fileListView.setVisibility(View.GONE);
          }
          else
          {
            this.fileArrowButton.setImageResource(R.drawable.svg_btn_subheader_dropdown_open);
            this.fileListView.setVisibility(View.VISIBLE);
          }
        }
        else if (v == this.sendButton)
        {
          debugLog("[SENDMESSAGEVIEW] prog:" + this.progressDialog, 0);
          // Validation order: the body must not be empty, then at least one recipient is needed.
          // An empty subject is then filled with the default title.
          if (this.progressDialog == null) {
            if (this.contentInput.getText().toString().equals(""))
            {
              showMessageDialog(getString(R.string.message_write_not_contents));
            }
            else if (this.selectedUsers.size() == 0)
            {
              showMessageDialog(getString(R.string.message_write_not_user));
            }
            else
            {
              if ((this.subjectInput.getText().toString().equals("")) && (!this.contentInput.getText().toString().equals(""))) {
                this.subjectInput.setText(getString(R.string.default_title));
              }
              this.sendId = (AppConfig.getUserId() + "_" + AttachmentUtil.getTimeStamp());
              // With attachments, the dialog is set up before the task is built so progress has
              // somewhere to show. Cancelling it goes to SendCancelListener.
              if (this.attachedFiles.size() != 0)
              {
                this.progressDialog = new ProgressDialog(this);
                // The horizontal bar with max 100 lets the task report progress as a
                // percentage.
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(getString(R.string.message_sending));
                this.progressDialog.setMax(100);
                this.progressDialog.setProgress(0);
                this.progressDialog.show();
                this.progressDialog.setOnCancelListener(new SendCancelListener(this));
                
                // Only files not yet on the server are uploaded
                ArrayList<String> files = new ArrayList();
                // Origin files from a replied message are left out, so the list can be empty even
                // though attachedFiles is not. A failing entry is logged and skipped instead of
                // stopping the send.
                for (int i = 0; i < this.attachedFiles.size(); i++) {
                  try
                  {
                    if (!this.attachedFiles.get(i).isOrigin) {
                      files.add(this.attachedFiles.get(i).filePath);
                    }
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                }
                // The task receives the send id, the upload paths and uiHandler.
                this.sendTask = new SendMessageTask(this, this.sendId, "", files, this.uiHandler);
              }
              else
              {
                // With no attachments, no task or dialog is created; the send goes to uiHandler as
                // message 25.
                Message msg = this.uiHandler.obtainMessage(25, null);
                this.uiHandler.sendMessage(msg);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Shows a one-button alert with the given text. Any failure is passed to handleException instead
   * of escaping to the click handler.
   */
  private void showMessageDialog(String msg)
  {
    try
    {
      AlertDialog.Builder adlg = new AlertDialog.Builder(this);
      adlg.setPositiveButton(getString(R.string.ok), new OkClickListener2(this));
      adlg.setMessage(msg);
      adlg.show();
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Moves the subject and body area down to fit the recipient chips, based only on the chip count
   * in userSelectView and converted from dp to pixels.
   */
  final void updateUserLayoutHeight()
  {
    int topMarginDp = 60;
    int userCount = this.userSelectView.userLayout.getChildCount();
    if (userCount != 0)
    {
      if (userCount >= 3) {
        topMarginDp = 230;
      } else if ((userCount > 0) && (userCount < 3)) {
        // The value is a top margin in dp: 0 users gives 60, 1 gives 110, 2 gives 170
        // and 3 or more caps at 230.
        topMarginDp = userCount * 60 + 50;
      }
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.topMargin = AppConfig.dpToPx(getApplicationContext(), topMarginDp);
    this.subjectContentLayout.setLayoutParams(params);
  }
  
  /**
   * The count covers every entry in attachedFiles, including origin files carried over from a
   * replied message.
   */
  final void updateAttachCount()
  {
    int itemCount = this.attachedFiles.size();
    String strCount = Integer.toString(itemCount) + getString(R.string.message_view_attach_count);
    this.addFileCount.setText(strCount);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Stays null for album results that return no row or no "_data" column.
    String filePath = null;
    super.onActivityResult(requestCode, resultCode, data);
    
    Log.d(TAG, "[SendMessageView] onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ":-1");
    try
    {
      // Request codes: 2 user picker, 3 album, 4 video, 5 camera, 6 file browser. Only RESULT_OK is handled,
      // so cancelled pickers change nothing.
      if ((requestCode == 2) && (resultCode == RESULT_OK))
      {
        // The picker result replaces the whole selection: both the list and the chips are cleared
        // first, then rebuilt from the returned ids and names.
        Bundle bundle = data.getExtras();
        String selectedUserIds = bundle.getString("userIds");
        String selectedUserNames = bundle.getString("userNames");
        if (this.selectedUsers != null) {
          this.selectedUsers.clear();
        }
        if (this.userSelectView != null) {
          this.userSelectView.removeAllUsers();
        }
        AppConfig.writeLog(getBaseContext(), "AtSmart", "[SendMessageView] get_user_list ids:" + selectedUserIds + ", names:" + selectedUserNames, 0);
        
        StringTokenizer idtoken = new StringTokenizer(selectedUserIds, ",");
        StringTokenizer nametoken = new StringTokenizer(selectedUserNames, ",");
        // Ids and names are paired by position. If one string has more tokens than the other, the
        // extra ones are dropped. The user's own id is skipped unless sending to self is allowed.
        while ((idtoken.hasMoreElements()) && (nametoken.hasMoreElements()))
        {
          String memberId = idtoken.nextToken();
          String memberNm = nametoken.nextToken();
          if ((!AppConfig.allowSendToSelf()) && (AttachmentUtil.isMyId(getApplicationContext(), memberId))) {
            continue;
          }
          if (this.selectedUsers != null) {
            this.selectedUsers.add(new SelectedUser(this, memberId, memberNm));
          }
          if (this.userSelectView != null) {
            this.userSelectView.addUser(memberId, AttachmentUtil.formatUserName(memberNm));
          }
        }
        updateUserLayoutHeight();
      }
      else if ((requestCode == 3) && (resultCode == RESULT_OK))
      {
        // The picked item's file path is read from the media "_data" column of the first row; the
        // cursor is closed before the size check.
        Uri uri = data.getData();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int dataColumn = cursor.getColumnIndex("_data");
        if (cursor.moveToNext() && dataColumn >= 0) {
          filePath = cursor.getString(dataColumn);
        }
        cursor.close();
        
        boolean setAdd = checkFileSizeLimit(filePath);
        if (setAdd)
        {
          AttachedFile afile = new AttachedFile();
          afile.filePath = filePath;
          this.attachedFiles.add(afile);
          this.fileAdapter.notifyDataSetChanged();
          this.fileListView.setVisibility(View.VISIBLE);
          updateAttachCount();
        }
      }
      else if ((requestCode == 4) && (resultCode == RESULT_OK))
      {
        Uri uri = data.getData();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int dataColumn = cursor.getColumnIndex("_data");
        if (cursor.moveToNext() && dataColumn >= 0) {
          filePath = cursor.getString(dataColumn);
        } else {
          filePath = null;
        }
        cursor.close();
        
        boolean setAdd = checkFileSizeLimit(filePath);
        if (setAdd)
        {
          AttachedFile afile = new AttachedFile();
          afile.filePath = filePath;
          this.attachedFiles.add(afile);
          this.fileAdapter.notifyDataSetChanged();
          this.fileListView.setVisibility(View.VISIBLE);
          updateAttachCount();
        }
      }
      else if ((requestCode == 5) && (resultCode == RESULT_OK))
      {
        // The canonical path is used for the size check, and cameraImagePath is cleared so a later
        // result cannot reuse it. The stored path comes from FileUtil.resolveFilePath, not from
        // the canonical path.
        File file = new File(this.cameraImagePath);
        filePath = file.getCanonicalPath();
        debugLog("[SendMessageView] onActivityResult SELECT_CAMERA FilePath:" + filePath, 0);
        this.cameraImagePath = "";
        
        boolean setAdd = checkFileSizeLimit(filePath);
        if (setAdd)
        {
          String replaceFilePath = FileUtil.resolveFilePath(getBaseContext(), file);
          debugLog("[SendMessageView] onActivityResult SELECT_CAMERA replace FilePath:" + replaceFilePath, 0);
          AttachedFile afile = new AttachedFile();
          afile.filePath = replaceFilePath;
          this.attachedFiles.add(afile);
          this.fileAdapter.notifyDataSetChanged();
          this.fileListView.setVisibility(View.VISIBLE);
          updateAttachCount();
        }
      }
      else if ((requestCode == 6) && (resultCode == RESULT_OK))
      {
        // FileBrowser returns the chosen file's path in the "PATH" extra.
        String tempPath = data.getStringExtra("PATH");
        boolean setAdd = checkFileSizeLimit(tempPath);
        if (setAdd)
        {
          AttachedFile afile = new AttachedFile();
          afile.filePath = tempPath;
          this.attachedFiles.add(afile);
          this.fileAdapter.notifyDataSetChanged();
          this.fileListView.setVisibility(View.VISIBLE);
          updateAttachCount();
        }
      }
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Returns whether a file may be attached. It returns true at once when the limit is off;
   * otherwise it compares the file's size in whole megabytes with the limit, which defaults to 30
   * when unset. A missing file, a null path or a parse failure all give false, and an oversize
   * file also shows a centred toast with the limit.
   */
  private boolean checkFileSizeLimit(String filePath)
  {
    try
    {
      if (!AppConfig.useSendFileMaxSizeLimit())
      {
        debugLog("[SendMessageView] onActivityResult not useSenFileMaxSizeLimit  maxSize config null. unlimit sendFile.", 0);
        return true;
      }
      String maxSize = AppConfig.getSendFileMaxSize(getApplicationContext());
      if ((maxSize == null) || (maxSize.equals(""))) {
        maxSize = "30";
      }
      Long sizeLong = Long.valueOf(Long.parseLong(maxSize));
      File albumFile = new File(filePath);
      if (albumFile.exists())
      {
        Long beforeFileSize = Long.valueOf(albumFile.length());
        debugLog("[SendMessageView] onActivityResult useSenFileMaxSizeLimit  calc before fileSize:" + beforeFileSize, 0);
        // Integer division rounds down to whole MiB, so with a limit of 30 a 32,000,000-byte file
        // counts as 30 and passes, while a 40,000,000-byte file counts as 38 and is rejected.
        Long sendFileSize = Long.valueOf(beforeFileSize.longValue() / 1048576L);
        debugLog("[SendMessageView] onActivityResult useSenFileMaxSizeLimit  calc after fileSize:" + sendFileSize, 0);
        if (sizeLong.longValue() < sendFileSize.longValue())
        {
          debugLog("[SendMessageView] onActivityResult useSenFileMaxSizeLimit  over maxSize. max:" + sizeLong + ", targetFileSize:" + sendFileSize, 0);
          
          String strMaxSize = getString(R.string.send_file_max_size).replace("%d", Long.toString(sizeLong.longValue()));
          LayoutInflater inflater = getLayoutInflater();
          View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
          TextView text = (TextView)layout.findViewById(R.id.tv);
          text.setText(strMaxSize);
          text.setTypeface(AppConfig.getTypeface());
          Toast toast = new Toast(this);
          // Gravity 17 is CENTER.
          toast.setGravity(17, 0, 0);
          toast.setDuration(Toast.LENGTH_SHORT);
          toast.setView(layout);
          toast.show();
          return false;
        }
        debugLog("[SendMessageView] onActivityResult useSenFileMaxSizeLimit enough size. max:" + sizeLong + ", targetFileSize:" + sendFileSize, 0);
        
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      handleException(e);
    }
    return false;
  }
  
  /**
   * Called back by SelectedUsersView through OnRecalcHeightListener; it replaces the zero-height
   * params set in onCreate.
   */
  @Override
  public void setUserLayoutHeight(int height)
  {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    this.userSelectView.setLayoutParams(params);
  }
  
  /**
   * Called when a chip is deleted; it removes the first recipient with that id from selectedUsers.
   * The break right after remove is needed: removing through the list rather than the iterator
   * means another next() would throw ConcurrentModificationException. It then posts message 8 to
   * uiHandler.
   */
  @Override
  public void removeUser(View v, String userId)
  {
    if (this.selectedUsers != null)
    {
      Iterator<SelectedUser> iterator = this.selectedUsers.iterator();
      while (iterator.hasNext())
      {
        SelectedUser user = iterator.next();
        if (user.userId.equals(userId))
        {
          this.selectedUsers.remove(user);
          break;
        }
      }
    }
    Message msg = this.uiHandler.obtainMessage(8);
    this.uiHandler.sendMessage(msg);
  }
  
  /**
   * Bound to the main looper, so messages from SendMessageTask and removeUser are handled on the
   * UI thread.
   */
  Handler uiHandler = new UiHandler(this, Looper.getMainLooper());
  /**
   * Created with the activity; registered in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver fileAttachReceiver = new FileAttachReceiver(this);
}
