package kr.co.zalsania.attalk.talk;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
    protected ArrayList<TalkData> itemData;
    protected HashMap<String, String> readCompleteMap;
    public ListView chatOutput;

    public String roomId;
    public String userNames;
    public String userIds;

    public Handler uploadHandler;

    protected TalkAdapter talkAdapter = null;
    protected TalkData contextMenuData = null;

    protected boolean isDeleteRoom = false;
    protected boolean isLinkLongClick = false;
    protected int waitMsgType = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == MessageDefine.MSG_SEND_COMPLETE) {
            String sendMsgId = (String) msg.obj;

            Log.d("TalkWindowTAG", "MSG_SEND_COMPLETE, waitMsgType:" + waitMsgType);
            Log.d("TalkWindowTAG", "MSG_SEND_COMPLETE Default type");
            if (talkAdapter != null) {
                if(talkAdapter.itemHandler!=null) {
                    Message smsg = talkAdapter.itemHandler.obtainMessage(MessageDefine.MSG_SEND_COMPLETE, sendMsgId);
                    talkAdapter.itemHandler.sendMessage(smsg);
                    Log.d("TalkWindowTAG", "[TalkWindow] handler MSG SEND COMPLETE itemHandler handler send msgId:" + sendMsgId);

                    Database.instance().readComplete(BaseDefine.getMyId(), roomId);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, roomId, ResourceDefine.TAB_TALK, 0);
                }
            }
            waitMsgType = 0;

        } else if (msg.what == MessageDefine.MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR) {
            ArrayList<String> getMsg = (ArrayList<String>) msg.obj;
            String getMsgId = getMsg.get(0);
            String getRoomId = null;
            if(getMsg.size() > 1){
                getRoomId = getMsg.get(1);
            }
            Log.d("TalkWindowTAG", "MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR getMsgId:" + getMsgId + ", getRoomId:" + getRoomId);
            if (getRoomId != null && getRoomId.equals(roomId)) {
                Log.d("TalkWindowTAG", "MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR remove chat data, getMsgId:" + getMsgId);
                removeErrorData(getMsgId);
            }
        } else if(msg.what == MessageDefine.MSG_ADD_TALK) {
            Message sendMessage = uploadHandler.obtainMessage(msg.what);
            sendMessage.obj = msg.obj;
            uploadHandler.sendMessage(sendMessage);
        }  else if (msg.what == MessageDefine.MSG_TALK) {
				HashMap<String, String> data = (HashMap<String, String>) msg.obj;
                if (data.get("RoomId").equals(roomId)) {
                    String receiverCompleteDate = data.get("title");
                    String userId = data.get("talkId");

                    // the read date follows the first '_' of the title
                    String receiverCompleteDateTmp = "";
                    if (receiverCompleteDate != null && receiverCompleteDate.indexOf("_") >= 0) {
                        receiverCompleteDateTmp = receiverCompleteDate.substring(receiverCompleteDate.indexOf("_") + 1);
                    }
                    for(int i = 0; i < talkAdapter.getCount(); i++) {
                        if (talkAdapter.getItem(i).unreadUserIds.indexOf(userId) >= 0 && talkAdapter.getItem(i).sendComplete == true) {

                            try {
                                if (talkAdapter.getItem(i).talkDate.compareTo(receiverCompleteDateTmp) < 0) {

                                    Log.d("SendReadComplete", talkAdapter.getItem(i).talkContent +":"+talkAdapter.getItem(i).talkDate);
                                    talkAdapter.getItem(i).unreadUserIds = StringUtil.makeString(StringUtil.getOtherIds(talkAdapter.getItem(i).unreadUserIds, userId));
                                    Message smsg = talkAdapter.itemHandler.obtainMessage(MessageDefine.MSG_READ_COMPLETE, talkAdapter.getItem(i).chatId);
                                    talkAdapter.itemHandler.sendMessage(smsg);
                                }
                            }catch (Exception e) {
                                Log.e("TalkWindowTAG", "ReadComplete", e);
                            }

                        }
                    }
                }
        } else if (msg.what == MessageDefine.MSG_RELOAD_TALK) {
            String getRoomId = (String) msg.obj;
            Log.d("AtTalkServiceSocketTAGDEB", getRoomId + " == " + roomId);
            if (getRoomId.equals(roomId)) {
                itemData.clear();
                resetChatData();
            }
        } else if (msg.what == MessageDefine.MSG_NEW_TALK_RECEIVED){
            String[] records = (String[]) msg.obj;
            if (records.length > 5) {
                if (records[4].equals(roomId)) {
                    Log.d("MSG_NEW_TALK", "AddTalk3 : " + records[5]);
                    insertData(records[5]);

                    String nowTime = StringUtil.getNowDateTime();
                    String readCompleteDate = null;
                    if (nowTime.compareTo(records[6]) < 0) {
                        readCompleteDate = records[6];
                    } else {
                        readCompleteDate = nowTime;
                    }
                    processIAmReadComplete(readCompleteDate);
                }
            }
        }
        else if (msg.what == MessageDefine.MSG_UPDATE_ROOM) {
            Log.d("TalkWindowTAG", "UpdateRoom");
            roomInfoDataCheck();
        } else if (msg.what == MessageDefine.MSG_READ_COMPLETE_USER) {
            String[] data = (String[]) msg.obj;
            Log.d("TalkWindowTAG", "onMessage MSG_READ_COMPLETE_USER roomId:"+data[0]+", senderId:"+data[1]+", date:"+data[2]);
            if (data[0].equals(roomId)) {
                readCompleteMap.put(data[1], data[2]);
                talkAdapter.notifyDataSetChanged();
            }
        } else if (msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
            itemData.clear();
            resetChatData();
            if (talkAdapter.getCount() > 0)sendReadComplete(readCompleteMap.get(BaseDefine.getMyId()));   
        } else if (msg.what == MessageDefine.MSG_DELETE) {
            String chatId = (String) msg.obj;
            if (chatId == null) {
                return;
            }
            for (int i = 0; i < talkAdapter.getCount(); i++) {
                if (chatId.equals(talkAdapter.getItem(i).chatId)) {
                    talkAdapter.remove(talkAdapter.getItem(i));
                    talkAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.what == MessageDefine.MSG_RESPONSE_ROOMINFO) {
            ArrayList<String> roomInfo = (ArrayList<String>) msg.obj;
            if (roomInfo.size() != 3) {
                return;
            }
            if (!roomInfo.get(0).equals(roomId)) {
                return;
            }

            String dbUserIds = "";
            String dbUserNames = "";
            String getIds = roomInfo.get(1);
            String getNames = roomInfo.get(2);

            // ids and names arrive as lists split by the same field delimiter
            String[] arrayUser = getIds.split("\u000f");
            String[] arrayName = getNames.split("\u000f");
            if (arrayUser.length != arrayName.length) {
                return;
            }
            for (int i = 0; i < arrayUser.length; i++) {
                if (arrayUser[i].isEmpty()) {
                    continue;
                }
                if (dbUserIds.length() > 0) {
                    dbUserIds += ",";
                    dbUserNames += ",";
                }
                dbUserIds += arrayUser[i];
                dbUserNames += StringUtil.getNamePosition(arrayName[i]);

            }

            userIds = dbUserIds;
            userNames = dbUserNames;
            String delChat = "N";
            if (isDeleteRoom) {
                delChat = "Y";
            }
            Database.instance().updateChatRoomUsers(roomId, userIds, userNames, delChat);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
        }
    }

    @Override
    public void addFilters() {
        addFilter(MessageDefine.MSG_SEND_COMPLETE);
        addFilter(MessageDefine.MSG_TALK);
        addFilter(MessageDefine.MSG_NEW_TALK_RECEIVED);
        addFilter(MessageDefine.MSG_READ_COMPLETE_USER);
        addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
        addFilter(MessageDefine.MSG_ADD_TALK);
        addFilter(MessageDefine.MSG_UPDATE_ROOM);
        addFilter(MessageDefine.MSG_DELETE);
        addFilter(MessageDefine.MSG_RESPONSE_ROOMINFO);
        addFilter(MessageDefine.MSG_RELOAD_TALK);
        addFilter(MessageDefine.MSG_ROOM_MASTER_CLOSE);
        addFilter(MessageDefine.MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR);

        if (talkAdapter.getCount() > 0) sendReadComplete(readCompleteMap.get(BaseDefine.getMyId()));

        requestUserInfos();
    }

    protected void copyImageGalleryFile() {
        if (contextMenuData == null) return;

        File file = new File(getFilesDir(), contextMenuData.chatId + contextMenuData.talkContent.substring(contextMenuData.talkContent.lastIndexOf('.')));

        if(!file.exists())return;

        File fileFolder = null;

        String outPutFolder = Environment.getExternalStorageDirectory() +"/DCIM/Camera/AtTalk";
         fileFolder = new File(outPutFolder);

        if(!fileFolder.exists()) {

            fileFolder.mkdirs();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                MediaScannerConnection.scanFile(TalkWindow.this, new String[]{fileFolder.toString()}, null, null);
            } else{
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(fileFolder);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
            }
        }


        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(outPutFolder + File.separator + file.getName(), false);
            byte[] buf = new byte[1024 * 4];


            while (true) {
                int length = fis.read(buf, 0, buf.length);
                if (length < 0) {
                    break;
                }
                fos.write(buf, 0, length);
            }
            fos.flush();

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }


        fileFolder = new File(outPutFolder + File.separator + file.getName());

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(fileFolder);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);


        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.custom_toast, (ViewGroup) findViewById(kr.co.zalsania.attalk.resource.R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(kr.co.zalsania.attalk.resource.R.id.tv);
        text.setText(getString(kr.co.zalsania.attalk.resource.R.string.saveGalleryResult));
        text.setTypeface(Font.getFontTypeRegular());

        Toast toast = new Toast(TalkWindow.this);
        int height = ResourceDefine.getDeviceScreenHeightByToast(TalkWindow.this);
        toast.setGravity(Gravity.TOP, 0, height);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void startActivity(Intent i) {
        try {
            if (TextUtils.equals(Intent.ACTION_VIEW, i.getAction())) {
                // links opened by a long click are not followed
                if (isLinkLongClick == false) {
                    super.startActivity(i);
                }
            } else {
                super.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(kr.co.zalsania.attalk.resource.R.string.file_run_noapp), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        } finally {
            isLinkLongClick = false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        return false;
    }

    protected void copyToClipBoard(String data) {
        try {
            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData cdata = ClipData.newPlainText("TalkWindowTAG", data);
            clip.setPrimaryClip(cdata);

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }

    public void deleteMessageRoom(TalkData data) {
        if (data == null) return;
        try {
            Database.instance().updateDeleteChatContent(data.chatId, getString(kr.co.zalsania.attalk.resource.R.string.delete_chat));
            Message smsg = new Message();
            smsg.what = MessageDefine.MSG_REFRESH_ITEM;
            smsg.obj = data.chatId;
            uploadHandler.sendMessage(smsg);

            sendAllDeleteChat(data.chatId, "[DELETE_CHAT]");
            
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    public void addBookMark(TalkData data) {
        try {
            if (data == null) return;
            if (data.bookMarkStatus.equals("Y")) return;


            CustomDialogBookmarkStyle dlg = new CustomDialogBookmarkStyle(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dlg.show();
            dlg.setData(data);
            String message = getString(kr.co.zalsania.attalk.resource.R.string.chat_menu_bookmark_popup_desc);
            String cancel = getString(kr.co.zalsania.attalk.resource.R.string.cancel);
            String ok = getString(kr.co.zalsania.attalk.resource.R.string.save);
            dlg.setBtnText(message, cancel, ok);
            dlg.setCallBackHandler(uploadHandler, MessageDefine.MSG_TALK_BOOKMARK);
        } catch (Exception e) {
            Log.e("TalkWindowTAG", "addBookMark", e);
        }
    }

    public void deleteChat(TalkData data) {
        if (data == null) return;
        try {
            final String chatId = data.chatId;
            final String talkContent = data.talkContent;

            final ConfirmDialog dlg = new ConfirmDialog(this, "삭제하시겠습니까?", new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean result) {
                    if (result) {
                        Log.d("AtSmart", "clickdelete"+" chatid:"+chatId+", content:"+talkContent);
                        if (talkContent.startsWith("ATTACH://")) {
                            File file = TalkData.getFile(chatId, talkContent, roomId);
                            file.delete();
                            Log.d("Action", "삭제함 : " + file.exists());
                        }
                        Database.instance().deleteChatBysChatId(chatId);
                        itemData.clear();
                        resetChatData();
                        chatOutput.setSelection(chatOutput.getAdapter().getCount() - 1);
                        contextMenuData = null;
                    }
                }
            });
            dlg.show();
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    protected void deleteAllChat(){
        try {
            TalkData data;
            int count = talkAdapter.getCount();
            for (int i = 0; i < count; i++) {
                data = talkAdapter.getItem(i);

                String filetype = data.talkContent.substring(data.talkContent.lastIndexOf('.') + 1);

                if (data.talkContent.indexOf("ATTACH://") >= 0) {
                    if (filetype.equalsIgnoreCase("jpg") || filetype.equalsIgnoreCase("jpeg") || filetype.equalsIgnoreCase("gif") ||
                            filetype.equalsIgnoreCase("png") || filetype.equalsIgnoreCase("bmp") || filetype.equalsIgnoreCase("webp")) {
                        File file = new File(getFilesDir(), "small_" + data.chatId + data.talkContent.substring(data.talkContent.lastIndexOf('.')));
                        if (file.exists())
                            file.delete();

                        file = new File(getFilesDir(), data.chatId + data.talkContent.substring(data.talkContent.lastIndexOf('.')));
                        if (file.exists())
                            file.delete();
                    }
                }

            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

}
