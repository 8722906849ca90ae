/*
 * Shows the summary of the last chat backup and lets the user write the local chat database to a
 * JSON file or load one back in. Taps on the backup or restore controls open confirm dialogs whose
 * listener objects are given this activity. resetViews cancels any running task, switches back to
 * the default panel and fills the labels from the DATA_BACKUP_INFO config entry. restoreData wipes
 * the database, reads four JSON arrays from Downloads/AtSmart.json and bulk-inserts them, then
 * reports its outcome to the handler. backupData reads the same four tables and writes them to a
 * caller-given path, returning whether the file was written. Each saves a fresh summary under
 * DATA_BACKUP_INFO only on success.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.ChatContent;
import kr.co.zalsania.atsmart.basic.data.ChatRoom;
import kr.co.zalsania.atsmart.basic.data.Message2;
import kr.co.zalsania.atsmart.basic.data.NotifyItem;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/**
 * The activity is its own click listener, so one onClick serves the two backup views, the two
 * restore views and the exit button.
 */
public class ConfigRestoreData extends BaseActivity implements View.OnClickListener
{
  private RelativeLayout backupLayout;
  private RelativeLayout restoreLayout;
  private Button exitButton;
  private Button backupButton;
  private Button restoreButton;
  private TextView backupTitle;
  private TextView subTitle;
  private TextView infoTitle;
  private TextView backupDateTitle;
  private TextView backupDateValue;
  private TextView deviceTitle;
  private TextView deviceValue;
  private TextView sizeTitle;
  private TextView sizeValue;
  private TextView roomCountView;
  private TextView roomInfoValue;
  private TextView messageCountView;
  private TextView messageValue;
  private TextView notifyCountView;
  private TextView notifyValue;
  private TextView infoDesc;
  /**
   * onCreate and resetViews show this panel and hide progressLayout.
   */
  LinearLayout defaultLayout;
  LinearLayout progressLayout;
  TextView progressTitle;
  ProgressBar progressBar = null;
  /**
   * resetViews calls cancel(true) on each non-null task and drops the reference, so the next run
   * starts from null.
   */
  RestoreTask restoreTask = null;
  BackupTask backupTask = null;
  private TextView titleView = null;
  int retryCount = 0;
  boolean isFirstRun = true;
  private boolean isActive = true;
  /**
   * Bound to the main looper, so restoreData and backupData can post results from any thread and
   * have them handled on the UI thread; each message carries this activity as its object.
   */
  public Handler handler = new ResultHandler(this, Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or the
    // platform throws.
    requestWindowFeature(1);

    setContentView(R.layout.activity_restore_data);

    // The screen title gets the title typeface, and every other label gets the default one.
    this.titleView = ((TextView)findViewById(R.id.config_restore_title));
    this.titleView.setTypeface(AppConfig.getTitleTypeface());

    this.backupTitle = ((TextView)findViewById(R.id.config_restore_backup_title));
    this.backupTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.subTitle = ((TextView)findViewById(R.id.config_restore_sub_title));
    this.subTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.infoTitle = ((TextView)findViewById(R.id.config_restore_info_title));
    this.infoTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.backupDateTitle = ((TextView)findViewById(R.id.config_backup_date_title));
    this.backupDateTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.backupDateValue = ((TextView)findViewById(R.id.config_backup_date_value));
    this.backupDateValue.setTypeface(AppConfig.getDefaultTypeface());

    this.deviceTitle = ((TextView)findViewById(R.id.config_backup_device_title));
    this.deviceTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.deviceValue = ((TextView)findViewById(R.id.config_backup_device_value));
    this.deviceValue.setTypeface(AppConfig.getDefaultTypeface());

    this.sizeTitle = ((TextView)findViewById(R.id.config_backup_size_title));
    this.sizeTitle.setTypeface(AppConfig.getDefaultTypeface());

    this.sizeValue = ((TextView)findViewById(R.id.config_backup_size_value));
    this.sizeValue.setTypeface(AppConfig.getDefaultTypeface());

    this.roomCountView = ((TextView)findViewById(R.id.config_backup_room_info_count));
    this.roomCountView.setTypeface(AppConfig.getDefaultTypeface());

    this.roomInfoValue = ((TextView)findViewById(R.id.config_backup_room_info_value));
    this.roomInfoValue.setTypeface(AppConfig.getDefaultTypeface());

    this.messageCountView = ((TextView)findViewById(R.id.config_backup_message_info_count));
    this.messageCountView.setTypeface(AppConfig.getDefaultTypeface());

    this.messageValue = ((TextView)findViewById(R.id.config_backup_message_info_value));
    this.messageValue.setTypeface(AppConfig.getDefaultTypeface());

    this.notifyCountView = ((TextView)findViewById(R.id.config_backup_notify_info_count));
    this.notifyCountView.setTypeface(AppConfig.getDefaultTypeface());

    this.notifyValue = ((TextView)findViewById(R.id.config_backup_notify_info_value));
    this.notifyValue.setTypeface(AppConfig.getDefaultTypeface());

    this.infoDesc = ((TextView)findViewById(R.id.config_backup_info_desc));
    this.infoDesc.setTypeface(AppConfig.getDefaultTypeface());

    this.progressTitle = ((TextView)findViewById(R.id.config_restore_progress_title));
    this.progressTitle.setTypeface(AppConfig.getDefaultTypeface());

    // The screen starts on the default panel, and the progress panel stays hidden until other code
    // shows it.
    this.defaultLayout = ((LinearLayout)findViewById(R.id.config_restore_default_layout));
    this.defaultLayout.setVisibility(View.VISIBLE);

    this.progressLayout = ((LinearLayout)findViewById(R.id.config_restore_progress_layout));
    this.progressLayout.setVisibility(View.GONE);

    // Both the row layouts and their buttons register this activity, so tapping either the row or
    // its button opens the same dialog.
    this.backupLayout = ((RelativeLayout)findViewById(R.id.config_restore_backup_layout));
    this.backupLayout.setOnClickListener(this);

    this.restoreLayout = ((RelativeLayout)findViewById(R.id.config_restore_layout));
    this.restoreLayout.setOnClickListener(this);

    this.exitButton = ((Button)findViewById(R.id.config_restore_exit));
    this.exitButton.setOnClickListener(this);

    this.backupButton = ((Button)findViewById(R.id.config_restore_backup_btn));
    this.backupButton.setOnClickListener(this);

    this.restoreButton = ((Button)findViewById(R.id.config_restore_btn));
    this.restoreButton.setOnClickListener(this);

    this.progressBar = ((ProgressBar)findViewById(R.id.config_restore_progress));
    writeLog("[ConfigRestoreData] ############ onCreate ############", 0);

    // Fills the summary labels from the stored info; no task exists yet, so the cancel steps in
    // resetViews do nothing here.
    resetViews();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    writeLog("[ConfigRestoreData] ############ onDestroy ############", 0);
  }

  @Override
  public void onClick(View view)
  {
    if ((view == this.backupButton) || (view == this.backupLayout))
    {
      String message = getString(R.string.backup_dialog_content);
      // The DBDATA_TERMINATE_DAY value replaces every %d in the dialog text; replaceAll reads %d
      // as a regex, but neither character is special, so it matches literally.
      String terminateDay = AppConfig.getConfig(getApplicationContext(), "DBDATA_TERMINATE_DAY");
      writeLog("[ConfigRestoreData] DBDATA_TERMINATE_DAY:" + terminateDay, 0);
      if (!terminateDay.isEmpty())
      {
        message = message.replaceAll("%d", terminateDay);
      }
      else
      {
        // With no configured value, every %d in the text becomes 14.
        message = message.replaceAll("%d", "14");
      }
      AlertDialog.Builder backupDialog = new AlertDialog.Builder(this);
      // Not cancelable, so the back key cannot dismiss the dialog; only OK or Cancel closes it,
      // and each runs a listener built with this activity.
      backupDialog.setTitle(getString(R.string.backup_dialog_title)).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new BackupConfirmListener(this)).setNegativeButton(getString(R.string.cancel), new BackupCancelListener(this));
      backupDialog.create().show();
    }
    else if ((view == this.restoreButton) || (view == this.restoreLayout))
    {
      AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this);
      restoreDialog.setTitle(getString(R.string.restore_dialog_title)).setMessage(getString(R.string.restore_dialog_content)).setCancelable(false).setPositiveButton(getString(R.string.ok), new RestoreConfirmListener(this)).setNegativeButton(getString(R.string.cancel), new RestoreCancelListener(this));
      restoreDialog.create().show();
    }
    else if (view == this.exitButton)
    {
      finish();
    }
  }

  /**
   * Cancels any restore or backup task, returns to the default panel and refills the six summary
   * values from the JSON kept under DATA_BACKUP_INFO.
   */
  final void resetViews()
  {
    if (this.restoreTask != null)
    {
      // Cancel is requested before the reference is cleared, so the old task is told to stop
      // rather than just forgotten.
      this.restoreTask.cancel(true);
      this.restoreTask = null;
    }
    if (this.backupTask != null)
    {
      this.backupTask.cancel(true);
      this.backupTask = null;
    }
    this.defaultLayout.setVisibility(View.VISIBLE);
    this.progressLayout.setVisibility(View.GONE);

    String backupInfo = AppConfig.getConfig(getApplicationContext(), "DATA_BACKUP_INFO");
    // An empty config string means no backup or restore summary has been saved, so the else branch
    // blanks every value.
    if (!backupInfo.equals(""))
      try
      {
        JSONParser parser = new JSONParser();
        JSONObject info = (JSONObject)parser.parse(backupInfo);

        String deviceType = (String)info.get("DEVICE_TYPE");
        String backupDate = (String)info.get("BACKUP_DATE");
        String backupSize = (String)info.get("BACKUP_SIZE");

        String roomCount = (String)info.get("BACKUP_ROOM_COUNT");
        String messageCount = (String)info.get("BACKUP_MESSAGE_COUNT");
        String notifyCount = (String)info.get("BACKUP_NOTIFY_COUNT");
        // Each field falls back to an empty label when missing or empty, so a summary with only
        // some keys still renders.
        if ((deviceType != null) && (!deviceType.equals("")))
          this.deviceValue.setText(deviceType);
        else
          this.deviceValue.setText("");
        if ((backupDate != null) && (!backupDate.equals("")))
          this.backupDateValue.setText(AttachmentUtil.formatDate(backupDate));
        else
          this.backupDateValue.setText("");
        // BACKUP_SIZE is a byte count stored as text; e.g. "1572864" shows as 1.5 MB through
        // formatSize. A non-numeric value throws NumberFormatException, which is caught below and
        // leaves the size and count labels with their earlier text.
        if ((backupSize != null) && (!backupSize.equals("")))
          this.sizeValue.setText(formatSize(Long.parseLong(backupSize)));
        else
          this.sizeValue.setText("");
        if ((roomCount != null) && (!roomCount.equals("")))
          this.roomInfoValue.setText(roomCount);
        else
          this.roomInfoValue.setText("");
        if ((messageCount != null) && (!messageCount.equals("")))
          this.messageValue.setText(messageCount);
        else
          this.messageValue.setText("");
        if ((notifyCount != null) && (!notifyCount.equals("")))
          this.notifyValue.setText(notifyCount);
        else
          this.notifyValue.setText("");
      }
      catch (Exception e)
      {
        // A parse or cast failure is only logged; labels set before the failure keep their new
        // text.
        printException(e);
      }
    else
    {
      this.deviceValue.setText("");
      this.backupDateValue.setText("");
      this.sizeValue.setText("");
      this.roomInfoValue.setText("");
      this.messageValue.setText("");
      this.notifyValue.setText("");
    }
  }

  // Clears the local data and reloads it from AtSmart.json in the Downloads folder
  final void restoreData()
  {
    try
    {
      // Used only to print the elapsed seconds at the end.
      long startTime = System.currentTimeMillis();

      // Restore always reads this fixed file in the public Downloads directory; backupData instead
      // writes wherever its caller points.
      String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AtSmart.json";
      FileReader reader = new FileReader(path);

      JSONParser parser = new JSONParser();
      Object parsed;
      try
      {
        // The whole file is parsed in one pass, and the reader is closed in finally whether
        // parsing succeeds or throws.
        parsed = parser.parse(reader);
      }
      finally
      {
        reader.close();
      }
      // The size saved later is the file's length on disk, not the BACKUP_SIZE value inside the
      // JSON; it stays 0 if the file no longer exists.
      File file = new File(path);
      long fileSize = 0L;
      if (file.exists())
        fileSize = file.length();
      // A top level that is not a JSON object throws ClassCastException here, before anything is
      // deleted, and ends in the failure message.
      JSONObject backup = (JSONObject)parsed;

      ChatDatabase chatDatabase = ChatDatabase.getInstance(getApplicationContext());
      // Every table is wiped before any array is read. If a later step throws, the outer catch
      // reports failure with the database left empty or only partly refilled.
      chatDatabase.deleteAllData();
      // Open views are told to refresh rooms and messages right after the wipe, not after the
      // reload.
      ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
      ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, null, 0, 0);
      ServiceBinder.sendMessageToViews(MessageDefine.MSG_MESSAGE_DELETE_ALL, null, 0, 0);
      // These header strings are saved back to DATA_BACKUP_INFO once the restore has gone through.
      String deviceType = (String)backup.get("DEVICE_TYPE");
      String backupDate = (String)backup.get("BACKUP_DATE");
      String backupSize = (String)backup.get("BACKUP_SIZE");
      String fileSizeText = Long.toString(fileSize);

      String roomCount = (String)backup.get("BACKUP_ROOM_COUNT");
      String messageCount = (String)backup.get("BACKUP_MESSAGE_COUNT");
      String notifyCount = (String)backup.get("BACKUP_NOTIFY_COUNT");

      System.out.println("device type:" + deviceType);
      System.out.println("backup date:" + backupDate);
      System.out.println("backup size:" + fileSizeText);
      System.out.println("backup RoomSize:" + roomCount);
      System.out.println("backup MessageSize:" + messageCount);
      System.out.println("backup NotifySize:" + notifyCount);
      System.out.println("=========================================================================");

      // A missing tblChatRoomInfo key gives null, so size() throws NullPointerException and the
      // outer catch ends the whole restore.
      JSONArray roomArray = (JSONArray)backup.get("tblChatRoomInfo");

      int roomSize = roomArray.size();
      System.out.println("roomArray size:" + roomSize);

      ArrayList rooms = new ArrayList();

      for (int i = 0; i < roomSize; i++)
      {
        try
        {
          JSONObject room = (JSONObject)roomArray.get(i);
          String roomId = (String)room.get("sRoomId");
          String receiverId = (String)room.get("sReceiverId");
          String userIds = (String)room.get("sUserIds");
          String userNames = (String)room.get("sUserNames");
          String chatDate = (String)room.get("sChatDate");
          String lastMessage = (String)room.get("sLastMessage");
          String read = (String)room.get("cRead");

          String isDeleteRoom = "N";
          // Only backups whose DEVICE_TYPE starts with Android supply sIsDeleteRoom; others keep
          // N. A null DEVICE_TYPE throws NullPointerException here, which the inner catch does not
          // handle, so the restore fails.
          if (deviceType.startsWith("Android"))
            isDeleteRoom = (String)room.get("sIsDeleteRoom");
          String originalRoomName = (String)room.get("sOriginalRoomName");
          String roomName = (String)room.get("sRoomName");

          rooms.add(new ChatRoom(roomId, receiverId, userIds, userNames, chatDate, lastMessage, read, isDeleteRoom, originalRoomName, roomName));

          System.out.println("room parse. roomId:" + roomId + ", recId:" + receiverId + ", userIds:" + userIds + ", names:" + userNames + ", date:" + chatDate + ", last:" + lastMessage + ", read:" + read + ", deleteRoom:" + isDeleteRoom + ", originRoomName:" + originalRoomName + ", roomname:" + roomName);
        }
        catch (ClassCastException e)
        {
          // A wrong-typed field drops only this one room, and the loop goes on with the next
          // entry.
          e.printStackTrace();
          AppConfig.logException(getApplicationContext(), e);
        }
      }
      // Insertion is skipped for an empty list, so an empty array leaves that table empty after
      // the wipe.
      if (rooms.size() > 0)
        ChatDatabase.getInstance(getApplicationContext()).insertChatRooms(rooms);
      System.out.println("=========================================================================");

      JSONArray contentArray = (JSONArray)backup.get("tblChatContent");
      int contentSize = contentArray.size();
      System.out.println("contentArray size:" + contentSize);

      ArrayList contents = new ArrayList();

      for (int i = 0; i < contentSize; i++)
      {
        try
        {
          JSONObject content = (JSONObject)contentArray.get(i);
          String chatId = (String)content.get("sChatId");
          String roomId = (String)content.get("sRoomId");
          String talkerId = (String)content.get("sTalkerId");
          String talkerName = (String)content.get("sTalkerName");
          String talkerNickName = (String)content.get("sTalkerNickName");
          String talkDate = (String)content.get("sTalkDate");
          String talkerContent = (String)content.get("sTalkerContent");
          String sendComplete = (String)content.get("sSendComplete");
          String unreadUserIds = (String)content.get("sUnReadUserIds");

          // Android backups supply sReserved and leave myId empty; any other device type supplies
          // sMyId, with reserved fixed at N.
          String reserved = "N";
          String myId = "";
          if (deviceType.startsWith("Android"))
            reserved = (String)content.get("sReserved");
          else
            myId = (String)content.get("sMyId");
          contents.add(new ChatContent(chatId, roomId, talkerId, talkerName, talkerNickName, talkDate, talkerContent, sendComplete, unreadUserIds, reserved, myId));

          System.out.println("content parse. chatId:" + chatId + ", roomId:" + roomId + ", talkerId:" + talkerId + ", talkerName:" + talkerName + ", nick:" + talkerNickName + ", talkDate:" + talkDate + ", content:" + talkerContent + ", sendComplete:" + sendComplete + ", unreadIds:" + unreadUserIds + ", reserved:" + reserved + ", myId:" + myId);
        }
        catch (ClassCastException e)
        {
          e.printStackTrace();
          AppConfig.logException(getApplicationContext(), e);
        }
      }
      // Contents go in after rooms, each table in its own bulk call.
      if (contents.size() > 0)
        ChatDatabase.getInstance(getApplicationContext()).insertChatContents(contents);
      System.out.println("=========================================================================");

      JSONArray messageArray = (JSONArray)backup.get("tblMessage");
      int messageSize = messageArray.size();
      System.out.println("messageArray size:" + messageSize);

      ArrayList messages = new ArrayList();

      // The keys read here match the ones backupData writes; sImage and sAttach take whatever the
      // file holds, which is empty for backups this class makes.
      for (int i = 0; i < messageSize; i++)
      {
        try
        {
          JSONObject messageJson = (JSONObject)messageArray.get(i);
          String msgId = (String)messageJson.get("sMsgId");
          String senderId = (String)messageJson.get("sSenderId");
          String senderName = (String)messageJson.get("sSenderName");
          String senderPart = (String)messageJson.get("sSenderPart");
          String date = (String)messageJson.get("sDate");

          String isSend = (String)messageJson.get("cIsSend");
          String subject = (String)messageJson.get("sSubject");
          String image = (String)messageJson.get("sImage");

          String read = (String)messageJson.get("cRead");
          String messageContent = (String)messageJson.get("sContent");
          String attach = (String)messageJson.get("sAttach");
          String receivers = (String)messageJson.get("sReceivers");

          messages.add(new Message2(msgId, senderId, senderName, senderPart, date, isSend, subject, image, read, messageContent, attach, receivers));

          System.out.println("message parse. msgId:" + msgId + ", senderId:" + senderId + ", senderName:" + senderName + ", senderPart:" + senderPart + ", date:" + date + ", isSend:" + isSend + ", subject:" + subject + ", image:" + image + ", read:" + read + ", content:" + messageContent + ", attach:" + attach + ", receiver:" + receivers);
        }
        catch (ClassCastException e)
        {
          e.printStackTrace();
          AppConfig.logException(getApplicationContext(), e);
        }
      }
      if (messages.size() > 0)
        ChatDatabase.getInstance(getApplicationContext()).insertMessages(messages);
      System.out.println("=========================================================================");

      JSONArray notifyArray = (JSONArray)backup.get("tblAlarm");
      int notifySize = notifyArray.size();
      System.out.println("notifyArray size:" + notifySize);

      ArrayList notifies = new ArrayList();

      // Notification entries are read the same way, and a cast failure skips only the one entry.
      for (int i = 0; i < notifySize; i++)
      {
        try
        {
          JSONObject notifyJson = (JSONObject)notifyArray.get(i);
          String msgId = (String)notifyJson.get("sMsgId");
          String receiverId = (String)notifyJson.get("sReceiverId");
          String senderName = (String)notifyJson.get("sSenderName");

          String receiveDate = (String)notifyJson.get("sReceiveDate");
          String title = (String)notifyJson.get("sMsgTitle");

          String notifyContent = (String)notifyJson.get("sMsgContent");
          String msgUrl = (String)notifyJson.get("sMsgUrl");

          String read = (String)notifyJson.get("cRead");

          notifies.add(new NotifyItem(msgId, receiverId, senderName, receiveDate, title, notifyContent, msgUrl, read));

          System.out.println("notify parse. msgId:" + msgId + ", receiverId:" + receiverId + ", senderName:" + senderName + ", receiveDate:" + receiveDate + ", title:" + title + ", content:" + notifyContent + ", msgUrl:" + msgUrl + ", read:" + read);
        }
        catch (ClassCastException e)
        {
          e.printStackTrace();
          AppConfig.logException(getApplicationContext(), e);
        }
      }
      if (notifies.size() > 0)
        ChatDatabase.getInstance(getApplicationContext()).insertNotifies(notifies);
      System.out.println("=========================================================================");

      // The millisecond difference is divided as a double and then truncated; e.g. 2750 ms gives
      // 2.75, which prints as 2.
      long elapsedSeconds = (long)((System.currentTimeMillis() - startTime) / 1000.0D);
      System.out.println(String.valueOf(elapsedSeconds) + "\ucd08");

      // arg1 is 0 on this path and 1 from the catch below, under the same message code.
      Message message = this.handler.obtainMessage(32, this);
      message.arg1 = 0;
      this.handler.sendMessage(message);

      // The summary is saved after the message is posted. BACKUP_SIZE is the length on disk, so
      // e.g. 20480 later shows in resetViews as 20 KB.
      JSONObject info = new JSONObject();
      info.put("DEVICE_TYPE", deviceType);
      info.put("BACKUP_DATE", backupDate);
      info.put("BACKUP_NOTIFY_COUNT", notifyCount);
      info.put("BACKUP_MESSAGE_COUNT", messageCount);
      info.put("BACKUP_ROOM_COUNT", roomCount);
      info.put("BACKUP_SIZE", fileSizeText);
      AppConfig.setConfig(getApplicationContext(), "DATA_BACKUP_INFO", info.toString());
    }
    catch (Exception e)
    {
      // Any exception outside the per-entry casts lands here, including I/O errors, a missing
      // array and a null DEVICE_TYPE; DATA_BACKUP_INFO is then left unchanged.
      e.printStackTrace();
      Message message = this.handler.obtainMessage(32, this);
      message.arg1 = 1;
      this.handler.sendMessage(message);
    }
  }

  // Writes rooms, chat contents (without attachments), messages and notifications to the given file as JSON
  boolean backupData(String path, String label)
  {
    // Only rooms, messages and notifications are counted for the header; contents get no count
    // field.
    int roomCount = 0;

    JSONArray roomArray = new JSONArray();
    JSONArray contentArray = new JSONArray();
    try
    {
      // Each row is a positional list. Indices 0 to 8 fill the room keys in order, and the
      // receiver id comes last at index 9.
      ArrayList rooms = ChatDatabase.getInstance(getApplicationContext()).getChatRoomList();
      if ((rooms != null) && (rooms.size() > 0))
      {
        roomCount = rooms.size();

        for (int i = 0; i < roomCount; i++)
        {
          ArrayList row = (ArrayList)rooms.get(i);

          JSONObject roomJson = new JSONObject();
          roomJson.put("sRoomId", row.get(0));
          roomJson.put("sUserIds", row.get(1));
          roomJson.put("sUserNames", row.get(2));
          roomJson.put("sChatDate", row.get(3));
          roomJson.put("sLastMessage", row.get(4));
          roomJson.put("cRead", row.get(5));
          roomJson.put("sIsDeleteRoom", row.get(6));
          roomJson.put("sOriginalRoomName", row.get(7));
          roomJson.put("sRoomName", row.get(8));
          roomJson.put("sReceiverId", row.get(9));

          roomArray.add(roomJson);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppConfig.logException(getApplicationContext(), e);
      // A failure in any of the four reads returns false at once, with no file written and no
      // handler message.
      return false;
    }
    try
    {
      ArrayList contents = ChatDatabase.getInstance(getApplicationContext()).getChatContentList(null);
      if ((contents != null) && (contents.size() > 0))
      {
        int contentSize = contents.size();

        for (int i = 0; i < contentSize; i++)
        {
          ArrayList row = (ArrayList)contents.get(i);
          if ((((String)row.get(6)).startsWith("ATTACH://")) || (((String)row.get(6)).startsWith("FILE://")))
          {
            continue;
          }
          JSONObject contentJson = new JSONObject();
          contentJson.put("sChatId", row.get(0));
          contentJson.put("sRoomId", row.get(1));
          contentJson.put("sTalkerId", row.get(2));
          contentJson.put("sTalkerName", row.get(3));
          contentJson.put("sTalkerNickName", row.get(4));
          contentJson.put("sTalkDate", row.get(5));
          contentJson.put("sTalkerContent", row.get(6));
          contentJson.put("sSendComplete", row.get(7));
          contentJson.put("sUnReadUserIds", row.get(8));
          // sReserved is always written and sMyId never is, which matches what restoreData expects
          // for an Android device type.
          contentJson.put("sReserved", row.get(9));

          contentArray.add(contentJson);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppConfig.logException(getApplicationContext(), e);
      return false;
    }
    int messageCount = 0;
    JSONArray messageArray = new JSONArray();
    try
    {
      ArrayList messages = ChatDatabase.getInstance(getApplicationContext()).getMessageList();
      if ((messages != null) && (messages.size() > 0))
      {
        messageCount = messages.size();

        for (int i = 0; i < messageCount; i++)
        {
          ArrayList row = (ArrayList)messages.get(i);

          JSONObject messageJson = new JSONObject();
          messageJson.put("sMsgId", row.get(0));
          messageJson.put("sSenderId", row.get(1));
          messageJson.put("sSenderName", row.get(2));
          messageJson.put("sSenderPart", row.get(3));
          messageJson.put("sDate", row.get(4));

          // Index 6 is never read: sImage is written empty, sAttach is written empty in place of
          // index 9, and cIsSend comes from index 11.
          messageJson.put("sSubject", row.get(5));
          messageJson.put("sImage", "");
          messageJson.put("cRead", row.get(7));

          messageJson.put("sContent", row.get(8));
          messageJson.put("sAttach", "");
          messageJson.put("sReceivers", row.get(10));

          messageJson.put("cIsSend", row.get(11));

          messageArray.add(messageJson);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppConfig.logException(getApplicationContext(), e);
      return false;
    }
    int notifyCount = 0;
    JSONArray notifyArray = new JSONArray();
    try
    {
      // This read reaches the database through AppConfig.getContext() rather than the activity's
      // application context.
      ChatDatabase database = ChatDatabase.getInstance(AppConfig.getContext());

      ArrayList notifies = database.getNotifyList(null);
      if ((notifies != null) && (notifies.size() > 0))
      {
        notifyCount = notifies.size();

        for (int i = 0; i < notifyCount; i++)
        {
          ArrayList row = (ArrayList)notifies.get(i);

          JSONObject notifyJson = new JSONObject();
          notifyJson.put("sMsgId", row.get(0));
          notifyJson.put("sReceiverId", row.get(1));
          notifyJson.put("sSenderName", row.get(2));

          notifyJson.put("sReceiveDate", row.get(3));
          notifyJson.put("sMsgTitle", row.get(4));

          notifyJson.put("sMsgContent", row.get(5));
          notifyJson.put("sMsgUrl", row.get(6));

          notifyJson.put("cRead", row.get(7));

          notifyArray.add(notifyJson);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppConfig.logException(getApplicationContext(), e);
      return false;
    }
    // The file is written only if at least one of the four arrays has an entry. With all four
    // empty, message 24 with arg1 6 is posted and the method returns false.
    if ((roomArray.size() != 0) || (contentArray.size() != 0) || (messageArray.size() != 0) || (notifyArray.size() != 0))
    {
      JSONObject backup = new JSONObject();
      // DEVICE_TYPE Android is what makes restoreData read sIsDeleteRoom and sReserved back from
      // this file.
      backup.put("DEVICE_TYPE", "Android");
      backup.put("BACKUP_DATE", AttachmentUtil.getCurrentDate());
      backup.put("BACKUP_NOTIFY_COUNT", Integer.toString(notifyCount));
      backup.put("BACKUP_MESSAGE_COUNT", Integer.toString(messageCount));
      backup.put("BACKUP_ROOM_COUNT", Integer.toString(roomCount));
      backup.put("tblChatRoomInfo", roomArray);
      backup.put("tblChatContent", contentArray);

      backup.put("tblMessage", messageArray);
      backup.put("tblAlarm", notifyArray);
      Log.d("AtSmart", "[ConfigRestoreData] makeJsonBackupData json str: " + backup.toString());
      FileWriter writer = null;
      // written starts at 1 and drops to 0 only if opening or writing throws; a failing flush or
      // close is logged but leaves it at 1.
      int written = 1;
      try
      {
        writer = new FileWriter(path);
        writer.write(backup.toString());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        AppConfig.logException(getApplicationContext(), e);
        written = 0;
      }
      finally
      {
        if (writer != null)
          try
          {
            writer.flush();
            writer.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
            AppConfig.logException(getApplicationContext(), e);
          }
      }
      // The summary takes a second getCurrentDate call, and its BACKUP_SIZE is the file length
      // measured after the writer is closed.
      if (written != 0)
      {
        JSONObject info = new JSONObject();
        info.put("DEVICE_TYPE", "Android");
        info.put("BACKUP_DATE", AttachmentUtil.getCurrentDate());
        info.put("BACKUP_NOTIFY_COUNT", Integer.toString(notifyCount));
        info.put("BACKUP_MESSAGE_COUNT", Integer.toString(messageCount));
        info.put("BACKUP_ROOM_COUNT", Integer.toString(roomCount));
        File file = new File(path);
        long fileSize = 0L;
        if (file.exists())
          fileSize = file.length();
        info.put("BACKUP_SIZE", Long.toString(fileSize));
        AppConfig.setConfig(getApplicationContext(), "DATA_BACKUP_INFO", info.toString());

        // true only after the file is written and the summary saved; every other path reaches the
        // final return false.
        return true;
      }
    }
    else
    {
      Message message = this.handler.obtainMessage(24, this);
      message.arg1 = 6;
      this.handler.sendMessage(message);
    }
    return false;
  }

  /**
   * Picks the largest unit below the size, from Bytes up to TB. KB shows no decimals, and MB, GB
   * and TB show one decimal with a trailing .0 removed.
   */
  public String formatSize(long size)
  {
    String result = "";

    // size / 1024L is long division before widening, so kb drops its remainder and MB, GB and TB
    // are derived from that truncated count.
    double kb = size / 1024L;
    double mb = kb / 1024.0D;
    double gb = mb / 1024.0D;
    double tb = gb / 1024.0D;

    // A negative size also lands here; e.g. -5 gives "-5 Bytes".
    if (size < 1024L)
    {
      result = size + " Bytes";
    }
    else if ((size >= 1024L) && (size < 1048576L))
    {
      // %.0f formats the already-truncated kb; e.g. 2047 bytes give kb 1, so the text is "1 KB".
      result = String.format("%.0f", new Object[] { Double.valueOf(kb) }) + " KB";
    }
    else if ((size >= 1048576L) && (size < 1073741824L))
    {
      // One decimal with a trailing .0 removed: 1048576 gives "1.0", then "1 MB", and 1572864
      // gives "1.5 MB".
      String formatted = String.format("%.1f", new Object[] { Double.valueOf(mb) });
      if (formatted.endsWith(".0"))
        result = formatted.substring(0, formatted.length() - 2) + " MB";
      else
        result = formatted + " MB";
    }
    else if ((size >= 1073741824L) && (size < 1099511627776L))
    {
      // Same trimming as MB; e.g. exactly 1073741824 gives "1 GB".
      String formatted = String.format("%.1f", new Object[] { Double.valueOf(gb) });
      if (formatted.endsWith(".0"))
        result = formatted.substring(0, formatted.length() - 2) + " GB";
      else
        result = formatted + " GB";
    }
    else if (size >= 0L)
    {
      // Only sizes of 1 TB and up reach this branch, since the earlier checks cover everything
      // smaller, negatives included.
      String formatted = String.format("%.1f", new Object[] { Double.valueOf(tb) });
      if (formatted.endsWith(".0"))
        result = formatted.substring(0, formatted.length() - 2) + " TB";
      else
        result = formatted + " TB";
    }
    return result;
  }
}
