/*
 * Forwards an existing chat message (plain text, a contact card, one file or image, or a
 * multi-image bundle) to one or more target rooms on a background thread. The constructor resolves
 * the targets into index-aligned lists: the given room, a one-to-one room per selected user
 * (inserted into the Database when missing), or one newly inserted group room. It also builds a
 * main-looper Handler that relays start, success and fail to the listener. send() stores the
 * listener and starts the thread, whose run() first downloads the source attachment through
 * receiveAttach, then uploads it through sendAttach and records and sends the chat through
 * sendChat for each room. receiveAttach fills the singleFile, multiple-image and thumbnail fields
 * that sendAttach and run read, so it has to run first.
 */
package kr.co.zalsania.attalk.talk.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.socket.AtTalkFileDownloader;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.TalkData;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTalk extends Thread {
    protected final String TAG = "TransferTalkTAG";
    /**
     * Codes posted from run() to the main-looper handler, which turns each one into exactly one
     * listener callback.
     */
    private static final int MSG_START = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAIL = 3;

    private Context context;
    private String chatId;
    private String talkContent;
    //원본 채팅이 있는 방 ID
    protected String roomId;
    /**
     * When non-null, receiveAttach fetches only this one image of a multi-image chat and forwards
     * it as a single image instead of the whole bundle.
     */
    protected String multipleImagesOneFileName;
    /**
     * Parallel lists: index i of toRoomIds, toUserIds, toUserNames, newChatIds and newChatDates
     * all describe the same target room, and the sending loops rely on that alignment.
     */
    protected ArrayList<String> toRoomIds;
    protected ArrayList<String> newChatIds;
    protected ArrayList<String> newChatDates;
    protected ArrayList<String> toUserIds;
    protected ArrayList<String> toUserNames;
    protected ServiceBinder binder;
    private Handler handler;
    protected OnTransferTalkListener listener = null;
    private boolean individual;

    /**
     * Attachment state filled by receiveAttach: a non-null localThumbnailSize marks an image, and
     * a localFileLength above zero marks a plain file.
     */
    private Size localThumbnailSize = null;
    private long localFileLength = -1;
    private File multipleThumbnailFile = null;
    private ArrayList<File> multipleAttachFiles = null;
    private File localThumbnailFile = null;
    private File singleFile = null;

    public interface OnTransferTalkListener {
        public void onStartTransfer();
        public void onSuccessTransfer();
        public void onFailTransfer();
    }
    /**
     * toUserIds and toUserNames are comma-separated lists in matching order; toRoomId null means
     * target rooms are derived from them, with individual choosing one room per user or one shared
     * group room.
     */
    public TransferTalk(Context context, String chatId, String talkContent, String roomId, String multipleImagesOneFileName, ServiceBinder binder, String toRoomId, String toUserIds, String toUserNames, boolean individual) {
        super();
        this.context = context;
        this.chatId = chatId;
        this.binder = binder;
        this.roomId = roomId;

        // Drops a reply quote by keeping only what follows the "!#%>" marker (4 characters long),
        // e.g. "<REPLY ...!#%>hello" becomes "hello"; both markers must be present.
        if(talkContent.indexOf("<REPLY ") >= 0 && talkContent.indexOf("!#%>") >= 0) {
            talkContent = talkContent.substring(talkContent.indexOf("!#%>") + 4);
        }

        this.talkContent = talkContent;
        this.multipleImagesOneFileName = multipleImagesOneFileName;
        toRoomIds = new ArrayList<>();
        newChatIds = new ArrayList<>();
        newChatDates = new ArrayList<>();
        this.toUserIds = new ArrayList<>();
        this.toUserNames = new ArrayList<>();

        this.individual = individual;

        Log.d(TAG, "toRoomId : " + toRoomId);
        Log.d(TAG, "toUserIds : " + toUserIds);
        Log.d(TAG, "toUserNames : " + toUserNames);
        Log.d(TAG, "individual : " + (individual ? "Y" :"N"));

        if(toRoomId == null) {
            if(individual) {
                // One one-to-one room per selected id; names[i] is read for every id, so names
                // needs at least as many entries as ids.
                String[] ids = toUserIds.split(",");
                String[] names = toUserNames.split(",");

                for(int i = 0 ; i < ids.length ; ++i) {
                    String _ids, _names;
                    // Selecting my own id gives a room with only me; any other id is paired with
                    // my id and name.
                    if(ids[i].equals(BaseDefine.getMyId())) {
                        _ids = ids[i];
                        _names = names[i];
                    } else {
                        _ids = BaseDefine.getMyId() +","+ ids[i];
                        _names = StringUtil.getNamePosition(BaseDefine.getMyName()) +","+ names[i];
                    }

                    // Names are reordered against the ids as they were before arranging, which is
                    // why the arranged ids are kept aside until the names are done.
                    String arrangedIds = StringUtil.arrange(_ids);
                    _names = StringUtil.arrangeNamesByIds(_names, _ids);
                    _ids = arrangedIds;

                    // The room id is the arranged id list with commas turned into underscores,
                    // e.g. "a,b" becomes "a_b".
                    String _roomId = _ids.replace(',', '_');

                    Log.d(TAG, "확인 : " + _roomId);
                    // A room row is inserted only when none exists for this id, so an existing
                    // conversation is reused.
                    if(Database.instance().selectChatRoomInfo(_roomId).size() <= 0) {
                        Log.d(TAG, "Insert1 : " + _roomId + ", " + _ids + ", " + _names);
                        Database.instance().insertChatRoomInfo(_roomId, _ids, _names, StringUtil.getNowDateTime(), context.getString(R.string.newRoom));
                    }
                    this.toRoomIds.add(_roomId);
                    this.toUserIds.add(_ids);
                    this.toUserNames.add(_names);
                }
            } else {
                if(!StringUtil.containsMe(toUserIds)) {
                    toUserIds += "," + BaseDefine.getMyId();
                    toUserNames += "," + StringUtil.getNamePosition(BaseDefine.getMyName());
                }

                String arrangedIds = StringUtil.arrange(toUserIds);
                toUserNames = StringUtil.arrangeNamesByIds(toUserNames, toUserIds);
                toUserIds = arrangedIds;

                String _roomId = "GROUP_" + StringUtil.getNowDateTime();

                Log.d(TAG, "Insert2 : " + _roomId + ", " + toUserIds + ", " + toUserNames);

                Database.instance().insertChatRoomInfo(_roomId, toUserIds, toUserNames, StringUtil.getNowDateTime(), BaseDefine.getContext().getString(R.string.newRoom));

                this.toRoomIds.add(_roomId);
                this.toUserIds.add(toUserIds);
                this.toUserNames.add(toUserNames);
            }
        } else {
            // A given room is used as is, with no database lookup or insert.
            this.toRoomIds.add(toRoomId);
            this.toUserIds.add(toUserIds);
            this.toUserNames.add(toUserNames);
        }

        // Bound to the main looper so listener callbacks run on the UI thread although run() posts
        // from its own thread; messages that arrive with no listener are dropped.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(listener == null) {
                    return;
                }
                switch(msg.what) {
                    case MSG_START:
                        listener.onStartTransfer();
                        break;
                    case MSG_SUCCESS:
                        listener.onSuccessTransfer();
                        break;
                    case MSG_FAIL:
                        listener.onFailTransfer();
                        break;
                }
            }
        };
    }

    /**
     * A Thread can only be started once, so a second send() on the same instance throws
     * IllegalThreadStateException.
     */
    public void send(OnTransferTalkListener listener) {
        this.listener = listener;
        start();
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(MSG_START);

        String nowDateTime = StringUtil.getNowDateTime();
        String chatId = BaseDefine.getMyId() + "_" + nowDateTime;

        // A failed download aborts before any room receives a chat.
        if(!receiveAttach()) {
            Log.d(TAG, "TransferFailed1");
            handler.sendEmptyMessage(MSG_FAIL);
            return;
        }

        if(singleFile != null)
            Log.d(TAG, "singleFileLength : " + singleFile.length());

        for(String roomId : toRoomIds) {
            // 방마다 타임스탬프가 겹치지 않도록 딜레이를 줌
            try {
                // An interrupt only shortens the wait. All ids and dates are created before any
                // sending so that entry i matches toRoomIds.get(i).
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            String chatDate = StringUtil.getNowDateTime();
            String chatId2 = BaseDefine.getMyId() + "_" + chatDate;
            newChatDates.add(chatDate);
            newChatIds.add(chatId2);
        }

        // A single file counts as an image when the thumbnail size is set, or as a file when its
        // length is > 0. If neither holds, e.g. an empty file, no room gets a chat and
        // MSG_FAIL is posted.
        if(singleFile != null) {
            //이미지일 경우
            if(localThumbnailSize != null) {
                String localContent = "ATTACH://" + localThumbnailSize.getWidth() + ":" + localThumbnailSize.getHeight() + "/" + singleFile.getName();

                for(int i = 0 ; i < toRoomIds.size() ; ++i) {
                    String _roomId = toRoomIds.get(i);
                    String _chatId = newChatIds.get(i);
                    String _chatDate = newChatDates.get(i);

                    // Uploads repeat per room because each copy is stored under that room's new
                    // chat id; a failure stops the loop, earlier rooms keep their sent chats, and
                    // MSG_FAIL is posted.
                    if(!sendAttach(_chatId)) {
                        Log.d(TAG, "TransferFailed2");
                        handler.sendEmptyMessage(MSG_FAIL);
                        return;
                    }
                    sendChat(_chatId, _chatDate, localContent, _roomId, toUserIds.get(i), toUserNames.get(i));
                }
            }
            //파일일 경우
            else if(localFileLength > 0) {
                String fileName = singleFile.getName();
                int idx = talkContent.lastIndexOf('/');
                if(idx > 0)
                    fileName = talkContent.substring(idx + 1);
                String localContent = "ATTACH://" + localFileLength + "/" + fileName;

                for(int i = 0 ; i < toRoomIds.size() ; ++i) {
                    String _roomId = toRoomIds.get(i);
                    String _chatId = newChatIds.get(i);
                    String _chatDate = newChatDates.get(i);

                    if(!sendAttach(_chatId)) {
                        Log.d(TAG, "TransferFailed3");
                        handler.sendEmptyMessage(MSG_FAIL);
                        return;
                    }
                    sendChat(_chatId, _chatDate, localContent, _roomId, toUserIds.get(i), toUserNames.get(i));
                }
            } else {
                Log.d(TAG, "TransferFailed6");
                handler.sendEmptyMessage(MSG_FAIL);
                return;
            }
        } else if(multipleThumbnailFile != null && multipleAttachFiles != null) {
            // The "multipleImages" suffix is the same one receiveAttach checks to recognise a
            // bundle; the size comes from getMultipleThumbnailSize.
            String localContent = "ATTACH://" + localThumbnailSize.getWidth() + ":" + localThumbnailSize.getHeight() + "/" + "multipleImages";

            for(int i = 0 ; i < toRoomIds.size() ; ++i) {
                String _roomId = toRoomIds.get(i);
                String _chatId = newChatIds.get(i);
                String _chatDate = newChatDates.get(i);

                if(!sendAttach(_chatId)) {
                    Log.d(TAG, "TransferFailed4");
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }
                sendChat(_chatId, _chatDate, localContent, _roomId, toUserIds.get(i), toUserNames.get(i));
            }
        }
        //그냥 문자일 경우
        else {
            // For plain text, sendAttach finds no attachment fields set, uploads nothing and
            // returns true, so it only gates the chat.
            for(int i = 0 ; i < toRoomIds.size() ; ++i) {
                String _roomId = toRoomIds.get(i);
                String _chatId = newChatIds.get(i);
                String _chatDate = newChatDates.get(i);

                if(!sendAttach(_chatId)) {
                    Log.d(TAG, "TransferFailed5");
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }
                sendChat(_chatId, _chatDate, talkContent, _roomId, toUserIds.get(i), toUserNames.get(i));
            }
        }

        // Runs only after every room succeeded; the talk window currently open, if it is a target,
        // is told to add the new chat.
        for(int i = 0 ; i < toRoomIds.size() ; ++i) {
            String _roomId = toRoomIds.get(i);
            String _chatId = newChatIds.get(i);

            //현재 열려 있는 톡창이면 화면에 추가
            if(_roomId.equals(BaseDefine.currentTalkWindowRoomId)) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_ADD_TALK, _chatId, 0, 0);
            }
        }

        handler.sendEmptyMessage(MSG_SUCCESS);
    }
    /**
     * Saves the chat locally first, then sends the service a two-element array of chat id and
     * body. The body holds a tab-separated header line starting with the literal "$userId" token,
     * then lines for target ids, target names and chat id, then a JSON block with country,
     * timezone and local date, then tab-separated date and content.
     */
    private void sendChat(String newChatId, String newChatDate, String talkContent, String _roomId, String toUserId, String toUserName) {
        //보내는 사람 자신의 데이터베이스에 보낸 채팅 저장
        Database.instance().insertChatContent(newChatId, _roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), newChatDate, talkContent, true, true, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());
        String[] ss = new String[2];
        ss[0] = newChatId;

        StringBuffer sb = new StringBuffer("$userId\t");
        sb.append(BaseDefine.getMyName());
        sb.append("\t");
        sb.append(BaseDefine.getMyNickName());
        sb.append("\t");
        sb.append(toUserId);
        sb.append("\t");
        sb.append(_roomId);
        sb.append("\n");
        sb.append(toUserId);
        sb.append("\n");
        sb.append(toUserName);
        sb.append("\n");
        sb.append(newChatId);

        //(JSON에) 국가번호, 표준시 추가
        JSONObject temp = new JSONObject();
        try {
            temp.put("RoomName", "");
            temp.put("Country", StringUtil.getCountryCode());
            temp.put("Timezone", StringUtil.getMyTimeZoneString());
            temp.put("LocalDate", StringUtil.getLocalDate());
        } catch (JSONException e) {
            // A JSONException becomes unchecked and ends the thread instead of being reported
            // through MSG_FAIL.
            throw new RuntimeException(e);
        }
        sb.append("\n");
        sb.append(temp);

        sb.append("\t");
        sb.append(newChatDate);
        sb.append("\t");
        sb.append(talkContent);

        Log.d("TransferSendChat", newChatId + ":" + sb);

        ss[1] = sb.toString();
        binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, ss, 0, 0);

        // My own copy counts as read, and the room's last message and date are set to this chat.
        Database.instance().readComplete(BaseDefine.getMyId(), _roomId);

        //채팅방 정보에 마지막 채팅 내용을 갱신한다.
        Database.instance().updateChatRoomInfo(_roomId, talkContent, newChatDate);
    }
    private boolean sendAttach(String newChatId) {
        String filePath;

        if(singleFile != null) {
            filePath = singleFile.getPath();

            Log.d(TAG, "send file : " + newChatId + ", " + filePath);

            //섬네일 전송
            if(StringUtil.getChatType("FILE://" + filePath) == 1) {
                Log.d(TAG, "send thumbnail : " + localThumbnailFile + ":" + localThumbnailFile.exists());
                if (!sendFile(localThumbnailFile, newChatId, "small_" + newChatId))
                {
                    return false;
                }
            }
            Log.d(TAG, "send image file : " + singleFile + ":" + singleFile.exists() + ", " + singleFile.getPath());

            //파일 전송
            if (!sendFile(singleFile, newChatId, newChatId))
            {
                return false;
            }
        } else if(multipleThumbnailFile != null && multipleAttachFiles != null) {
            //섬네일 전송
            Log.d(TAG, "send multiple thumbnail");
            if (!sendFile(multipleThumbnailFile, newChatId, "small_" + newChatId))
            {
                return false;
            }

            //파일 전송
            for(File file : multipleAttachFiles) {
                Log.d(TAG, "send multiple files");
                if(!sendFile(file, newChatId, file.getName())) {
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * Returns false only when a download or thumbnail resize fails; text that is neither a contact
     * card nor an ATTACH/FILE reference leaves every attachment field null, so run() sends it as
     * plain text.
     */
    private boolean receiveAttach() {
        if(talkContent.indexOf("<REPLY ") >= 0 && talkContent.indexOf("!#%>") >= 0) {
            talkContent = talkContent.substring(talkContent.indexOf("!#%>") + 4);
        }

        if(talkContent.endsWith("contact.vcf")) {
            // A contact card is read from a fixed name in the public Downloads folder;
            // File.length() is 0 for a missing file, which makes run() post MSG_FAIL.
            singleFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "contact.vcf");
            localFileLength = singleFile.length();
            return true;
        } else if(talkContent.startsWith("ATTACH://") || talkContent.startsWith("FILE://")) {
            short chatType = StringUtil.getChatType(talkContent);

            // Image type with a "/multipleImages" suffix marks a multi-image bundle.
            if(chatType == 1 && talkContent.endsWith("/" + "multipleImages")) {
                Log.d(TAG, "receive attaches : type multi image");

                //멀티이미지 데이터 수신
                if(multipleImagesOneFileName != null) {
                    // The chosen image is downloaded at full size only when absent; a
                    // thumbnail.jpg is then written beside it, and resizeInfo[1] and [2] are read
                    // as width and height.
                    File file = TalkData.getMultipleImageFile(chatId, multipleImagesOneFileName, this.roomId);
                    //파일은 원본 사이즈로 수신하고
                    if(!file.exists() && !receiveFile(file, chatId, multipleImagesOneFileName)) {
                            return false;
                        }

                    //섬네일 사이즈로 리사이징 해줌
                    localThumbnailFile = new File(file.getPath().substring(0, file.getPath().lastIndexOf('/')) + "/thumbnail.jpg");
                    Bitmap resizeBitmap = ImageUtil.makeThumbnailImage(file.getPath());
                    String[] resizeInfo = ImageUtil.saveResizeImageFile(context, resizeBitmap, localThumbnailFile);
                    if(resizeInfo == null)
                        return false;
                        localThumbnailSize = new Size(Integer.parseInt(resizeInfo[1]), Integer.parseInt(resizeInfo[2]));

                    singleFile = file;
                    return true;
                }

                // The whole bundle: its thumbnail is downloaded as "small_" + chat id when
                // missing; metadata read from that thumbnail lists the member files, each
                // downloaded under its own name even if it already exists locally.
                File thumbnailFile = TalkData.getThumbnailFile(chatId, roomId);

                Log.d(TAG, "rcvThumbnail : " + thumbnailFile.getPath());

                //섬네일 수신
                if(!thumbnailFile.exists()) {
                    if(!receiveFile(thumbnailFile, chatId, "small_" + chatId)) {
                        return false;
                    }
                } else {
                    Log.d(TAG, "exist : " + thumbnailFile.length());
                }

                multipleThumbnailFile = thumbnailFile;
                multipleAttachFiles = new ArrayList<>();
                //파일 수신
                ArrayList<MultipleThumbnailImage.ImageInfo> infoList = MultipleThumbnailImage.getMetaData(thumbnailFile);
                for(int i = 0 ; i < infoList.size() ; ++i) {
                    File file = TalkData.getMultipleFile(chatId, infoList.get(i).fileName, roomId);
                    if(!receiveFile(file, chatId, infoList.get(i).fileName)) {
                        return false;
                    }
                    multipleAttachFiles.add(file);
                    Log.d("MultiplTransfer","download complete");
                }

                localThumbnailSize = MultipleThumbnailImage.getMultipleThumbnailSize(context, infoList.size());
            } else {
                Log.d(TAG, "receive attaches : type single file");
                // A local copy of an image only needs its thumbnail, fetched if missing and
                // decoded for its size; a local plain file only needs its length. Without a local
                // copy, an image thumbnail is fetched first, then the original under the chat id.
                singleFile = TalkData.getFile(chatId, talkContent, roomId);
                Log.d(TAG, "singleFile exist : " + singleFile.exists());
                if(singleFile.exists()) {
                    if(chatType == 1) {
                        Log.d(TAG, "receive type image");
                        //이미지인 경우 섬네일 크기
                        File file = TalkData.getThumbnailFile(chatId, roomId);
                        if(!file.exists()) {
                            if(!receiveFile(file, chatId, "small_" + chatId)) {
                                return false;
                            }
                        }
                        localThumbnailFile = file;
                        Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                        localThumbnailSize = new Size(bm.getWidth(), bm.getHeight());
                    } else {
                        Log.d(TAG, "receive type file");
                        //파일인 경우 파일 크기를 값으로 사용함
                        localFileLength = singleFile.length();
                        return true;
                    }
                } else {
                    if(chatType == 1) {
                        //이미지인 경우 섬네일 크기
                        File file = TalkData.getThumbnailFile(chatId, roomId);
                        if(!file.exists()) {
                            if(!receiveFile(file, chatId, "small_" + chatId)) {
                                return false;
                            }
                        }

                        localThumbnailFile = file;
                        Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                        localThumbnailSize = new Size(bm.getWidth(), bm.getHeight());
                    }

                    //원본사이즈 수신
                    if(!receiveFile(singleFile, chatId, chatId)) {
                        return false;
                    }

                    localFileLength = singleFile.length();
                }
            }
        }

        return true;
    }
    /**
     * Uploads one file, stored under fileId and grouped under chatId.
     */
    protected boolean sendFile(File file, String chatId, String fileId) {
        Log.d(TAG, "send file : " + fileId);
        return AtTalkFileUploader.upload(file, fileId, chatId, null);
    }
    /**
     * Downloads one file id into writeFile; the listener never asks to stop, and a failure deletes
     * the partial file so a later exists() check does not take it as downloaded.
     */
    protected boolean receiveFile(File writeFile, String chatId, String fileId) {
        Log.d(TAG, "receive file : " + fileId);
        Log.d("AtTalkFileDownloaderCreator", "download3");

        return AtTalkFileDownloader.download(chatId, new String[]{fileId}, null, new File[]{writeFile}, new AtTalkFileDownloader.AtTalkFileDownloaderListener() {
            @Override
            public boolean isFinish() {
                return false;
            }
            @Override
            public void onDownloadProgress(String fileId, int progress) {
            }
            @Override
            public void onDownloadFailed(String fileId) {
                writeFile.delete();
            }
            @Override
            public void onDownloadSuccess(String fileId) {
            }
        });
    }
}
