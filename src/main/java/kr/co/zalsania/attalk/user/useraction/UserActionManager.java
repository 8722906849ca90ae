/*
 * Routes user actions such as opening a chat, composing or reading a message, dialing, creating or
 * joining a conference, push-to-talk, video playback and contact popups from service messages to
 * the screens or classes that carry them out. The constructor registers a ServiceBinder that feeds
 * m_Handler, and it registers the conference-result launcher; onServiceConnected then adds the
 * message filters and sets userActionReady, and close() undoes the registration. The handler
 * passes string arguments through AmCodec.encrypt, and each protected action method starts with
 * AmCodec.decrypt, so direct callers of those methods must pass values in the encrypted form.
 * Classes outside this package are looked up with Class.forName and called through reflection, and
 * their exceptions are logged, not rethrown.
 */
package kr.co.zalsania.attalk.user.useraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.IntentData;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Toast;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.UserDetailActivity;

/**
 * Implements ServiceBindListener so the binder can report connection changes. The empty public
 * popup, search and share methods near the end do nothing here and are the points to override for
 * those messages.
 */
public class UserActionManager implements ServiceBindListener {
    protected static final String TAG = "UserActionManagerTAG";
    /**
     * Set by the constructor, so it always holds the most recently constructed instance; close()
     * does not clear it, so getInstance() can return an instance whose binder is already gone.
     */
    public static UserActionManager actionManager;
    public static UserActionManagerCustom customManager = null;
    public static boolean userActionReady = false;
    /**
     * Becomes null after close() or a service disconnect; inviteConference then fails inside its
     * try and only logs.
     */
    protected ServiceBinder binder = null;
    /**
     * Serves as the Context for most intents and as the owner that registerForActivityResult binds
     * mcuLauncher to.
     */
    public ComponentActivity messengerActivity = null;

    public static String currentPttVoiceMessageRoomId = null;
    public static String currentPttVoiceMessageMsgId = null;

    /**
     * playPttExist reports true whenever this map holds any entry; this class only reads it.
     */
    public static final ConcurrentHashMap<String, Long> speakStartTime = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Integer> recordTime = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so every action below runs on the UI thread whatever thread the
     * binder delivers on.
     */
    protected Handler m_Handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            String action = null;
            String[] userInfo = null;
            // For this message obj is a String[] of arguments and arg1 selects the action, using
            // the codes that getType returns for action names.
            if (msg.what == MessageDefine.MSG_USER_ACTION) {
                Log.d(TAG, "GotMessage");
                userInfo = (String[]) msg.obj;
                if (userInfo != null) {
                    for(int i=0; i< userInfo.length; i++) {
                        Log.d(TAG, "UserActionManager handler. userInfo i:" + i + ", value:"+ userInfo[i]);
                    }
                }
                Log.d(TAG, "UserActionManager handler. type:" + msg.arg1);
                // An arg1 with no case throws IllegalStateException out of handleMessage on the
                // main thread; getType's -1 for an unknown name ends up here.
                switch (msg.arg1) {
                    case 1: // talk
                        // A third element is taken as the room id; with only two, for example
                        // {"id1","name1"}, action stays null and createRoom derives the room.
                        if (userInfo.length > 2)
                            action = AmCodec.encrypt(userInfo[2]);
                        openTalk(action, AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]));
                        break;
                    case 2: // message
                        // The branch depends only on array length: two means compose to ids and
                        // names, one means open a received message by id, five adds subject,
                        // content and attachment; any other length does nothing.
                        if (userInfo.length == 2)
                            openSendMessage(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), null, null, null);
                        else if (userInfo.length == 1){
                            openReceiveMessage(AmCodec.encrypt(userInfo[0]));
                        } else if (userInfo.length == 5) {
                            openSendMessage(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), AmCodec.encrypt(userInfo[2]), AmCodec.encrypt(userInfo[3]), AmCodec.encrypt(userInfo[4]));
                        }
                        break;
                    case 3: // call
                        call(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]));
                        break;
                    case 4: // mobile
                        mobile(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]));
                        break;
                    case 5: // video
                        // The number is passed as the roomType extra to the room-creation screen;
                        // video uses 4 and voice 30, and the null launcher makes openCreateMCU
                        // fall back to mcuLauncher.
                        openCreateMCU(4, AmCodec.encrypt(userInfo[0]),AmCodec.encrypt(userInfo[1]), null);
                        break;
                    case 6: // voice
                        openCreateMCU(30, AmCodec.encrypt(userInfo[0]),AmCodec.encrypt(userInfo[1]), null);
                        break;
                    case 8: // join conference
                        // Elements 3 and 4 become booleans only on an exact "true"; "TRUE" or "1"
                        // give false. Unlike elements 0 to 2 they are not encrypted.
                        joinMCU(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), AmCodec.encrypt(userInfo[2]), userInfo[3].equals("true") ? true : false, userInfo[4].equals("true") ? true : false);
                        break;
                    case 7: // ptt
                        openPTT(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]));
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Codes 10 to 13 share one path; arg1 is forwarded as the type that ptt
                        // switches on, and the context comes from BaseDefine rather than
                        // messengerActivity.
                        ptt(BaseDefine.getContext(), AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), AmCodec.encrypt(userInfo[2]), msg.arg1);
                        break;
                    case 14: // secure call
                        String peerInfo = null;
                        // With fewer than three elements the peer info is looked up through
                        // OrgManager from the plain user id; otherwise the third element is used.
                        // Either way peerInfo is passed without encryption.
                        if (userInfo.length < 3) {
                            peerInfo = OrgManager.getInstance().getUserInfo(userInfo[0], 3);
                        } else {
                            peerInfo = userInfo[2];
                        }

                        secureCall(BaseDefine.getContext(), AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), peerInfo);
                        break;
                    case 15: // video player
                        // The file path is passed as is; only the other actions encrypt their
                        // arguments.
                        videoPlayer(userInfo[0]);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + msg.arg1);
                }
            } else if (msg.what == MessageDefine.MSG_USER_DETAIL) {
                // The whole Message is handed over because openUserDetail reads obj itself as an
                // ArrayList.
                openUserDetail(msg);
            } else if (msg.what == MessageDefine.MSG_SEND_MESSAGE) {
                Log.d(TAG, "SendMessage");
                userInfo = (String[]) msg.obj;
                openSendMessage(AmCodec.encrypt(userInfo[0]), AmCodec.encrypt(userInfo[1]), null, null, null);
            } else if (msg.what == MessageDefine.MSG_OPEN_TALK) {
                userInfo = (String[]) msg.obj;
                // A null room id stays null rather than being encrypted, so openTalk skips
                // decrypting it and createRoom works out the room.
                openTalk(userInfo[0] != null ? AmCodec.encrypt(userInfo[0]) : null, AmCodec.encrypt(userInfo[1]), AmCodec.encrypt(userInfo[2]));
            } else if (msg.what == MessageDefine.MSG_CONTACT_ADD) {
                HashMap<String, String> param = (HashMap<String, String>) msg.obj;
                // A key missing from the map arrives as null. This calls the eight-argument
                // overload, which is empty here.
                popupContactAdd( param.get("userId"), param.get("name"), param.get("number"), param.get("position"), param.get("part"), param.get("email"), param.get("fmc"), param.get("phone") );
            } else if (msg.what == MessageDefine.MSG_CONTACT_EDIT) {
                HashMap<String, String> param = (HashMap<String, String>) msg.obj;
                popupContactEdit( param.get("contactId") );
            } else if (msg.what == MessageDefine.MSG_CONTACT_DELETE) {
                HashMap<String, String> param = (HashMap<String, String>) msg.obj;
                popupContactDelete( param.get("contactId") );
            } else if (msg.what == MessageDefine.MSG_SEARCHTAB_INIT) {
                searchtabInit();
            } else if (msg.what == MessageDefine.MSG_SHARE) {
                shareMenu();
            }
            // Runs after every branch, including messages whose what matched none of them.
            super.handleMessage(msg);
            
        }
    };

    /**
     * Wraps the list in IntentData under the "stringarray" extra and starts the detail screen from
     * messengerActivity.
     */
    protected void openUserDetail(Message msg) {
        ArrayList ar = (ArrayList) msg.obj;
        Intent intent = new Intent(messengerActivity, UserDetailActivity.class);
        IntentData obj = new IntentData();
        obj.setData1(ar);
        intent.putExtra("stringarray", obj);
        messengerActivity.startActivity(intent);
    }

    /**
     * Construct during the activity's creation: registerForActivityResult, called through
     * getLauncher, throws IllegalStateException once the owner has reached STARTED. The static
     * instance is published before the binder registers so getInstance works as soon as messages
     * can arrive.
     */
    public UserActionManager(ComponentActivity messengerActivity) {
        AppUtil.logCaller("UserActionManagerInitialize");
        this.messengerActivity = messengerActivity;

        actionManager = this;

        binder = new ServiceBinder(messengerActivity, m_Handler, this);
        binder.register();

        
        mcuLauncher = getLauncher(this.messengerActivity, binder);
        BaseDefine.isUsePtt();
    }

    /**
     * Dialing callback; call() passes mobile=false and mobile() passes true.
     */
    public interface CallInterface {
        void call(String number, boolean mobile);
    }

    /**
     * Static and shared by all instances; while null, call() and mobile() only show a toast that
     * contains the looked-up number.
     */
    public static CallInterface callInterface = null;

    /**
     * Decrypts, refuses comma-separated ids, then reads the number through OrgManager field 4 and
     * shows a toast when none is found. When BaseDefine.SET_COMPANY equals 35 the number handed to
     * callInterface comes from field 5 instead, although field 4 is still the one checked for
     * null.
     */
    protected void call(String userId, String userName) {
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        // A comma means several ids, for example "id1,id2", and only a single user can be dialed.
        if (userId.contains(","))
            Toast.show("\uc5ec\ub7ec \uc0ac\ub78c\uc5d0\uac8c \uc804\ud654\ub97c \uac78\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", BaseDefine.MainActivity);
        else {
            if (OrgManager.getInstance().getUserInfo(userId, 4) == null)
                Toast.show("\uc804\ud654\ub97c \uac78\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", BaseDefine.MainActivity);
            else {
                if (callInterface == null)
                    Toast.show(OrgManager.getInstance().getUserInfo(userId, 4) + "\uc5d0\uac8c \uc804\ud654 \uac78\uae30", BaseDefine.MainActivity);
                else {
                    if (BaseDefine.SET_COMPANY != 35) {
                        callInterface.call(OrgManager.getInstance().getUserInfo(userId, 4), false);
                    } else {
                        callInterface.call(OrgManager.getInstance().getUserInfo(userId, 5), false);
                    }
                }
            }
        }
    }

    /**
     * Same flow as call() with field 6 and mobile=true, but isPrivateMobileUser is checked first
     * and stops the call before any lookup.
     */
    protected void mobile(String userId, String userName) {
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        if (BaseDefine.isPrivateMobileUser(userId)) {
            Toast.show("\uc804\ud654\ubc88\ud638 \ube44\uacf5\uac1c \uc0ac\uc6a9\uc790\ub85c \ubc1c\uc2e0\uc744 \ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", BaseDefine.MainActivity);
        } else {
            if (userId.contains(","))
                Toast.show("\uc5ec\ub7ec \uc0ac\ub78c\uc5d0\uac8c \uc804\ud654\ub97c \uac78\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", BaseDefine.MainActivity);
            else {
                if (OrgManager.getInstance().getUserInfo(userId, 6) == null)
                    Toast.show("\uc804\ud654\ub97c \uac78\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", BaseDefine.MainActivity);
                else {
                    if (callInterface == null)
                        Toast.show(OrgManager.getInstance().getUserInfo(userId, 6) + "\uc5d0\uac8c \uc804\ud654 \uac78\uae30", BaseDefine.MainActivity);
                    else
                        callInterface.call(OrgManager.getInstance().getUserInfo(userId, 6), true);
                }
            }
        }
    }

    /**
     * Makes sure the own user is in the list by appending the concurrent-id form of the own id and
     * the name-position form of the own name, then calls the static open(String, String,
     * ComponentActivity) on the walkie-talkie class with BaseDefine.MainActivity.
     */
    protected void openPTT(String userId, String userName) {
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        StringTokenizer st1 = new StringTokenizer(userId, ",");
        StringTokenizer st2 = new StringTokenizer(userName, ",");
        if (!StringUtil.containsMe(userId)) {
            userId += "," + StringUtil.getConcurrentId(BaseDefine.getMyId());
            userName += "," + StringUtil.getNamePosition(BaseDefine.getMyName());
        }
        try {
            // When this class is not present, ClassNotFoundException is caught below and only
            // logged, so the action silently does nothing.
            Class object = Class.forName("kr.co.zalsania.mcuview.walkietalkie.WalkieTalkieActivity");
            Class[] make = {String.class, String.class, ComponentActivity.class};
            Object[] param = {userId, userName, BaseDefine.MainActivity};
            Method method = object.getMethod("open", make);
            method.invoke(object, param);
        } catch (Exception e) {
            Log.e("PttException", "error", e);
        }
    }

    /**
     * Returns {roomId, userIds, userNames}, and callers must use these values because ids and
     * names may have been reordered and roomId filled in. The own id is appended raw here, not in
     * the concurrent form that openPTT uses.
     */
    public static String[] createRoom(String roomId, String userId, String userName) {
        if (!StringUtil.containsMe(userId)) {
            userId += "," + BaseDefine.getMyId();
            userName += "," + StringUtil.getNamePosition(BaseDefine.getMyName());
        }

        // The split ids are used for counting and for the one-member room id; the userId string
        // itself is not rewritten with concurrent ids. Example: userId equal to only the own id
        // gives one element, a chat with oneself.
        String[] ar = userId.split(",");

        for (int i = 0; i < ar.length; i++) {
            ar[i] = StringUtil.getConcurrentId(ar[i]);
        }

        // A GROUP_ id always inserts a row with sorted ids, whether or not one exists, and the
        // member count is not consulted.
        if (roomId != null && roomId.startsWith("GROUP_")) {
            // names are ordered by the ids before the ids themselves are sorted
            userName = StringUtil.arrangeNamesByIds(userName, userId);
            userId = StringUtil.arrange(userId);

            Database.instance().insertChatRoomInfo(roomId, userId, userName, StringUtil.getNowDateTime(),  BaseDefine.getContext().getString(R.string.newRoom));
        } else if (ar.length == 1) {
            if (roomId == null)
                roomId = ar[0];

            ArrayList<ArrayList<Object>> array = Database.instance().selectChatRoomInfo(roomId);
            if (array.size() == 0)
                Database.instance().insertChatRoomInfo(roomId, userId, userName, StringUtil.getNowDateTime(), BaseDefine.getContext().getString(R.string.newRoom));


        } else if (ar.length == 2 && roomId == null) {
            userName = StringUtil.arrangeNamesByIds(userName, userId);
            userId = StringUtil.arrange(userId);

            if (roomId == null)
                roomId = userId.replace(',', '_');

            ArrayList<ArrayList<Object>> array = Database.instance().selectChatRoomInfo(roomId);
            Log.d(TAG, "createRoom size2 roomId:" + roomId + ", ids:" + userId + ", names:"+ userName + ", ar size:" + array.size());
            if (array.size() == 0)
                Database.instance().insertChatRoomInfo(roomId, userId, userName, StringUtil.getNowDateTime(), BaseDefine.getContext().getString(R.string.newRoom));
        } else {
            if (roomId == null) {
                userName = StringUtil.arrangeNamesByIds(userName, userId);
                userId = StringUtil.arrange(userId);

                roomId = "GROUP_" + StringUtil.getNowDateTime();
                Database.instance().insertChatRoomInfo(roomId, userId, userName, StringUtil.getNowDateTime(), BaseDefine.getContext().getString(R.string.newRoom));
            }
        }

        String[] ret = {roomId, userId, userName};

        return ret;
    }

    /**
     * Walks the current thread's stack from index 3 and returns true at the first frame whose
     * class name contains clz and whose method name contains md. These are substring matches, so
     * "Talk" also matches a class named TalkWindow.
     */
    private boolean callStackCheck(String clz, String md) {
        boolean ret = false;

        StackTraceElement[] e = Thread.currentThread().getStackTrace();
        for (int i = 3; i < e.length; i++) {
            StackTraceElement ae = e[i];
            if (ae.getClassName().contains(clz)) {
                if (ae.getMethodName().contains(md))
                    return true;
            }
        }

        return ret;
    }

    /**
     * Resolves or creates the room through createRoom, then reads it back from the database and
     * opens the chat window with the first row's columns 6, 7 and 8 as the isDelete,
     * originalRoomName and myRoomName extras.
     */
    protected void openTalk(String roomId, String userId, String userName) {
        if (roomId != null)
            roomId = AmCodec.decrypt(roomId);
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        Log.d(TAG, "openTalk1 : " + userId + ", " + userName + ", " + roomId);

        String[] roomInfo = createRoom(roomId, userId, userName);

        roomId = roomInfo[0];
        userId = roomInfo[1];
        userName = roomInfo[2];
        Log.d(TAG, "openTalk2 : " + userId + ", " + userName + ", " + roomId);

        try {
            ArrayList<ArrayList<Object>> room = Database.instance().selectChatRoomInfo(roomId);
            Log.d(TAG, "room : " + room.size());
            // When no row exists, for example a two-id call with a given non-GROUP_ room id that
            // was never stored, only a log line is written and no screen opens.
            if (room != null && room.size() > 0) {
                Class object = Class.forName("kr.co.zalsania.attalk.talk.TalkWindow");

                Intent intent = new Intent(messengerActivity, object);

                intent.putExtra("roomId", roomId);
                intent.putExtra("userIds", userId);
                intent.putExtra("userNames", userName);
                intent.putExtra("isDelete", (String) room.get(0).get(6));
                intent.putExtra("originalRoomName", (String) room.get(0).get(7));
                intent.putExtra("myRoomName", (String) room.get(0).get(8));

                Log.d("RoomInfo", "roomId : " + roomId);
                Log.d("RoomInfo", "userIds : " + userId);
                Log.d("RoomInfo", "userNames : " + userName);
                Log.d("RoomInfo", "isDelete : " + (String) room.get(0).get(6));
                Log.d("RoomInfo", "originalRoomName : " + (String) room.get(0).get(7));
                Log.d("RoomInfo", "myRoomName : " + (String) room.get(0).get(8));

                // The activity is started with a new-task flag even though messengerActivity is
                // the context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                messengerActivity.startActivity(intent);

            } else
                Log.d(TAG, "[ActionManager] openChat roomid:" + roomId + " room null");
        } catch (Exception e) {
            Log.e(TAG, "openTalk", e);
        }
    }

    /**
     * Subject, content and attachment are optional: each is decrypted and put as an extra only
     * when non-null, so the compose screen sees absent extras rather than null values.
     */
    protected void openSendMessage(String userId, String userName, String subject, String content, String attach) {
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        if(subject != null) subject = AmCodec.decrypt(subject);
        if(content != null) content = AmCodec.decrypt(content);
        if(attach != null) attach = AmCodec.decrypt(attach);
        try {
            Class object = Class.forName("kr.co.zalsania.attalk.message.SendMessageView");
            Intent intent = new Intent(messengerActivity, object);
            intent.putExtra("userIds", userId);
            intent.putExtra("userNames", userName);
            if(subject != null)
                intent.putExtra("subject", subject);
            if (content != null)
                intent.putExtra("content", content);
            if (attach != null)
                intent.putExtra("attach", attach);

            messengerActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openMessageMCU", e);
        }
    }

    /**
     * Opens the message detail screen for a single decrypted message id given as the "msgId"
     * extra.
     */
    protected void openReceiveMessage(String id) {
        id = AmCodec.decrypt(id);
        try {
            Class object = Class.forName("kr.co.zalsania.attalk.message.MessageDetailView");
            Log.d(TAG, "start : " + id);

            Intent intent = new Intent(messengerActivity, object);
            intent.putExtra("msgId", id);

            messengerActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openMessage", e);
        }
    }

    /**
     * Calls the static startMCU with three strings and three booleans; the fourth argument is
     * always true and the last two are record and qview.
     */
    protected void joinMCU(String id, String name, String type, Boolean record, Boolean qview) {
        id = AmCodec.decrypt(id);
        name = AmCodec.decrypt(name);
        type = AmCodec.decrypt(type);
        Log.d("JoinMCU", id + ", "+name+", "+type+", "+record+", "+qview);
        try {
            Class object = Class.forName("kr.co.zalsania.attalk.mcu.MCUView");
            // getMethod matches parameter types exactly, so these boxed Boolean.class entries only
            // find a method declared with Boolean parameters, not primitive boolean.
            Class[] make = {String.class, String.class, String.class, Boolean.class, Boolean.class, Boolean.class};
            Object[] param = {id, name, "" + type, true, record, qview};

            Method method = object.getMethod("startMCU", make);
            // Method.invoke ignores its receiver for a static method, so passing the class name
            // string works; the same holds for the other reflective calls here.
            method.invoke(object.getName(), param);
        } catch (Exception e) {
            Log.e(TAG, "joinMCU", e);
        }
    }

    /**
     * Starts the peer-to-peer call screen as caller; channelId and peerId both carry the peer id,
     * and startTime is the first 14 characters of getNowDateTime.
     */
    protected void secureCall(Context context, String peerId, String peerName, String peerInfo) {
        peerId = AmCodec.decrypt(peerId);
        peerName = AmCodec.decrypt(peerName);
        try {
            Class object = Class.forName("kr.co.zalsania.mcuview.walkietalkie.P2PCallActivity");
            // Called before the call screen starts, so it takes effect before that activity comes
            // up.
            MessengerActivity.setWaitForResult();
            Intent intent = new Intent(context, object);

            intent.putExtra("channelId", peerId);
            intent.putExtra("peerId", peerId);
            intent.putExtra("peerName", peerName);
            intent.putExtra("peerInfo", peerInfo);
            intent.putExtra("iAmCaller", true);
            intent.putExtra("startTime", StringUtil.getNowDateTime().substring(0, 14));
            // Needed because the context here can be a non-activity context, and Android requires
            // a new task when starting an activity from one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "secureCall", e);
        }

    }

    /**
     * Returns silently when the file does not exist or there is no top activity; otherwise calls
     * the static runPlayer(Activity, String).
     */
    protected void videoPlayer(String path) {
        File f = new File(path);
        if( !f.exists() ) {
            return;
        }
        try {
            Class object = Class.forName("kr.co.zalsania.mcuview.player.VideoPlayer");
            
            Class[] make = {Activity.class, String.class};
            String name = "runPlayer";

            Activity activity = MessengerActivity.getTopActivity();
            if( activity == null ) {
                return;
            }
            Object[] param = {activity, path};

            Method method = object.getMethod(name, make);
            method.invoke(name, param);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static PttCallback pttCallback = null;
    
    /**
     * Does nothing unless BaseDefine.isUsePtt() is true. Type 10 starts speaking, 11 starts
     * playing, 12 stops speaking and 13 stops playing, each a static Push2Talk method found by
     * name; any other type reaches no case and does nothing.
     */
    protected void ptt(Context context, String p_userId, String p_userName, String p_name, int type) {
        if( !BaseDefine.isUsePtt() ) return;
        String userId = AmCodec.decrypt(p_userId);
        String userName = AmCodec.decrypt(p_userName);
        String name = AmCodec.decrypt(p_name);

        try {
            Class object = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Class[] make;
            String fun_name;
            Object[] param;
            Method method;

            Log.d(TAG, "ptt : " + type);
            switch (type){
                case 10: // start recording
                    make = new Class[]{Context.class, String.class, Integer.TYPE, String.class, String.class, String.class};
                    fun_name = "startSpeak";
                    // Integer.TYPE matches a primitive int parameter. The port resource is parsed
                    // with Integer.parseInt, so a non-numeric value throws NumberFormatException,
                    // which the catch below logs, and nothing starts.
                    param = new Object[]{context, context.getResources().getString(R.string.ptt_server_ip), Integer.parseInt(context.getResources().getString(R.string.ptt_server_port)), userName, userId, name};
                    method = object.getMethod(fun_name, make);
                    method.invoke(fun_name, param);
                    break;
                case 11: // start playing
                    make = new Class[]{Context.class, String.class};
                    fun_name = "startPlay";
                    param = new Object[]{context, userId};
                    method = object.getMethod(fun_name, make);
                    method.invoke(fun_name, param);
                    break;
                case 13: // stop playing
                    // stopPlay is looked up with a boxed Integer parameter and called with a null
                    // second argument and -1.
                    make = new Class[]{Context.class, String.class, String.class, Integer.class};
                    fun_name = "stopPlay";
                    param = new Object[]{context, null, name, -1};
                    method = object.getMethod(fun_name, make);
                    method.invoke(fun_name, param);
                    break;
                case 12: // stop recording
                    make = new Class[]{Context.class, String.class};
                    fun_name = "stopSpeak";
                    param = new Object[]{context, userId};
                    method = object.getMethod(fun_name, make);
                    method.invoke(fun_name, param);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "ptt", e);
        }
    }

    /**
     * True while speakStartTime holds any entry.
     */
    public static boolean playPttExist(){
        return !speakStartTime.isEmpty();
    }

    /**
     * Returns Push2Talk.pauseOrResume's result. Any failure, including a missing class or a null
     * return that fails unboxing, is logged and yields false, so false does not tell failure apart
     * from a real false.
     */
    public boolean pauseOrResume(Context p_context, String p_roomId, String p_filePath) {
        try {
            Log.d("AtSmart", "userActionManager push2Talk2");
            Class object = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Class[] make = {Context.class, String.class, String.class};
            String name = "pauseOrResume";
            Method method = object.getMethod(name, make);
            boolean ret = (boolean) method.invoke(name, p_context, p_roomId, p_filePath);
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "ptt2", e);
        }
        return false;
    }

    /**
     * Same reflective pattern as pauseOrResume; false on any failure.
     */
    public boolean isPlaying(Context p_context, String p_roomId, String p_filePath) {
        try {
            Log.d("AtSmart", "userActionManager push2Talk3");
            Class object = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Class[] make = {Context.class, String.class, String.class};
            String name = "isPlaying";
            Method method = object.getMethod(name, make);
            boolean ret = (boolean) method.invoke(name, p_context, p_roomId, p_filePath);
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "ptt3", e);
        }
        return false;
    }

    /**
     * Returns 0.0f on any failure, the same value as a real start position.
     */
    public float getPttPlayPosition(Context p_context, String p_roomId, String p_filePath) {
        try {
            Class object = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Class[] make = {Context.class, String.class, String.class};
            String name = "getPlayPosition";
            Method method = object.getMethod(name, make);
            float ret = (float) method.invoke(name, p_context, p_roomId, p_filePath);
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "ptt", e);
        }
        return 0.0f;
    }

    /**
     * Returns false on any failure, which reads the same as "not paused".
     */
    public boolean isPttPlayPaused(Context p_context, String p_roomId, String p_filePath) {
        try {
            Class object = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Class[] make = {Context.class, String.class, String.class};
            String name = "isPaused";
            Method method = object.getMethod(name, make);
            boolean ret = (boolean) method.invoke(name, p_context, p_roomId, p_filePath);
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "ptt", e);
        }
        return false;
    }

    /**
     * Maps action names to the handler's arg1 codes, for example "voice" to 6 and "secure" to 14.
     * No name maps to 8, 10 to 13 or 15, an unknown name gives -1, and a null type throws
     * NullPointerException.
     */
    public static int getType(String type) {
        if (type.equals("talk"))
            return 1;
        else if (type.equals("message"))
            return 2;
        else if (type.equals("call"))
            return 3;
        else if (type.equals("mobile"))
            return 4;
        else if (type.equals("video"))
            return 5;
        else if (type.equals("voice"))
            return 6;
        else if (type.equals("ptt"))
            return 7;
        else if (type.equals("secure"))
            return 14;

        return -1;
    }

    /**
     * Opens the room-creation screen with roomType and the decrypted ids and names. The given
     * launcher is used when non-null, otherwise mcuLauncher, whose callback in getLauncher
     * notifies participants and starts the conference.
     */
    protected void openCreateMCU(int type, String userId, String userName, ActivityResultLauncher<Intent> launcher) {
        userId = AmCodec.decrypt(userId);
        userName = AmCodec.decrypt(userName);
        try {
            Class object = Class.forName("kr.co.zalsania.attalk.mcu.MCUCreateRoom");

            String id = userId;
            String name = userName;
            String[] userIds = id.split(",");
            String[] userNames = name.split(",");
            Log.d("CompareActivity", "createMCU");
            Intent intent = new Intent(messengerActivity, object);
            intent.putExtra("roomType", type);
            intent.putExtra("userIds", id);
            intent.putExtra("userNames", name);
            if (launcher != null)
                launcher.launch(intent);
            else
                mcuLauncher.launch(intent);
        } catch (Exception e) {
            Log.e(TAG, "openCreateMCU", e);
        }
    }

    /**
     * Set once in the constructor; calling openCreateMCU with a null launcher before that would
     * throw, and the catch would only log it.
     */
    public ActivityResultLauncher<Intent> mcuLauncher;
    protected ComponentActivity tempActivity = null;
    /**
     * The callback captures the binder argument, not the field, so it keeps using that object even
     * after onServiceDisConnected sets the field to null.
     */
    public ActivityResultLauncher<Intent> getLauncher(ComponentActivity messengerActivity, ServiceBinder binder) {
        return messengerActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any other result code, such as a cancel, does nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();

                    Log.d("getLauncher", "roomId : "+ intent.getStringExtra("roomId"));
                    Log.d("getLauncher", "roomName : "+ intent.getStringExtra("roomName"));
                    Log.d("getLauncher", "roomType : "+ intent.getIntExtra("roomType",-1));
                    Log.d("getLauncher", "record : "+ intent.getBooleanExtra("record", true));

                    String roomId = intent.getStringExtra("roomId");
                    String roomName = intent.getStringExtra("roomName");
                    int type = intent.getIntExtra("roomType",-1);
                    boolean record = intent.getBooleanExtra("record", true);
                    boolean pub = intent.getBooleanExtra("public", false);
                    String userIds = intent.getStringExtra("userIds");

                    String createDate = StringUtil.getNowDateTime().substring(0, 14);
                    String creator = BaseDefine.getMyName();

                    // Fields are type|public|record|creator|createDate; for example type 4,
                    // private and recorded gives "4|false|true|" then the own name and the
                    // 14-character date. inviteConference builds its ext with createDate before
                    // creator.
                    String ext = type + "|" + pub + "|" + record + "|" + BaseDefine.getMyName() + "|" + createDate;
                    // String.valueOf turns a null room name into the text "null" in the notice.
                    String message = BaseDefine.context.getString(R.string.notify_to_iphone).replace("%s", String.valueOf(roomName));

                    // Tab-separated push request: "SendPush", recipient ids, creator name, "MCU",
                    // room id, room name, ext and notice text.
                    binder.sendMessageToService(MessageDefine.MSG_SEND, "SendPush\t" + userIds + "\t" + creator + "\tMCU\t" + roomId + "\t" + roomName + "\t" + ext + "\t" + message, 0, 0);

                    try {
                        // The room row is stored before startMCU is invoked; a failure in either
                        // is logged and the push above has already been sent.
                        Database.instance().insertMCU(roomId, roomName, "" + type, createDate, BaseDefine.getMyName(), record, 1, 0);
                        Class object = Class.forName("kr.co.zalsania.attalk.mcu.MCUView");
                        Class[] make = new Class[]{String.class, String.class, String.class, Boolean.class, Boolean.class, Boolean.class};
                        String name = "startMCU";
                        Object[] param = {roomId, roomName, "" + type, true, record, pub};

                        Method method = object.getMethod(name, make);
                        method.invoke(object.getName(), param);

                        Log.d("CompareActivity", "startMethod : " + tempActivity + " == " + BaseDefine.MainActivity);
                    } catch (Exception e) {
                        Log.e("getLauncher", "invoke", e);
                    }
                }
            }
        });
    }

    /**
     * Re-sends the conference push for an existing room, taking createDate and creator from
     * columns 3 and 4 of the stored MCU row; it returns without sending when the room is unknown.
     */
    public void inviteConference(String[] userIds, String[] userIdNames, String roomId, String roomName, String roomType, boolean roomRecord, boolean roomPublic) {
        ArrayList<String> room = Database.instance().selectMCUInfo(roomId);

        if (room == null)
            return;

        String createDate = room.get(3);
        String creator = room.get(4);

        try {
            String id = StringUtil.toString(userIds);
            String myName = BaseDefine.getMyName();
            String ext = roomType + "|" + roomPublic + "|" + roomRecord + "|" + createDate + "|" + creator;
            String message = BaseDefine.context.getString(R.string.notify_to_iphone).replace("%s", String.valueOf(roomName));
            binder.sendMessageToService(MessageDefine.MSG_SEND, "SendPush\t" + id + "\t" + myName + "\tMCU\t" + roomId + "\t" + roomName + "\t" + ext + "\t" + message, 0, 0);
        } catch (Exception e) {
            Log.e(TAG, "invite", e);
        }
    }

    /**
     * Filters exactly the message types handleMessage branches on; userActionReady becomes true
     * only after all are added.
     */
    @Override
    public void onServiceConnected() {
        binder.addFilter(MessageDefine.MSG_USER_ACTION);
        binder.addFilter(MessageDefine.MSG_USER_DETAIL);
        binder.addFilter(MessageDefine.MSG_SEND_MESSAGE);
        binder.addFilter(MessageDefine.MSG_OPEN_TALK);
        binder.addFilter(MessageDefine.MSG_CONTACT_ADD);
        binder.addFilter(MessageDefine.MSG_CONTACT_EDIT);
        binder.addFilter(MessageDefine.MSG_CONTACT_DELETE);
        binder.addFilter(MessageDefine.MSG_SEARCHTAB_INIT);
        binder.addFilter(MessageDefine.MSG_SHARE);

        Log.d("UserActionManagerCustomAdd", "addFilters");
        userActionReady = true;
    }


    /**
     * Only clears the field; userActionReady keeps its value, and a later close() skips
     * unregistering because binder is already null.
     */
    @Override
    public void onServiceDisConnected() {
        binder = null;
    }
    
    /**
     * Empty hooks; of the overloads only the eight-argument one is reached from the handler, on
     * MSG_CONTACT_ADD.
     */
    public void popupContactAdd(String userId, String name, String number, String position, String team) {}
    public void popupContactAdd(String userId, String name, String number, String position, String team, String email, String fmc) {}
    public void popupContactAdd(String userId, String name, String number, String position, String team, String email, String fmc, String phone) {}
    public void popupContactEdit(String contactId) {}
    public void popupContactDelete(String contactId) {}
    public void popupUserInfo(Context context, String userId, String name, String title, String position, String team, String email) {}
    public void searchtabInit() {}

    /**
     * Unregisters and clears the binder once; a second call, or a call after a service disconnect,
     * does nothing. The static actionManager still points at this instance.
     */
    public void close() {
        AppUtil.logCaller("UserActionManagerInitialize");
        if (binder != null) {
            binder.unregister();
            binder = null;
            userActionReady = false;
        }
    }
    
    /**
     * Null until the first instance is constructed, and afterwards the last one constructed, even
     * if it has been closed.
     */
    public static UserActionManager getInstance() {
        return actionManager;
    }
    /**
     * Empty hook, called for MSG_SHARE.
     */
    public void shareMenu(){}



    /**
     * Callback type held by the static pttCallback; nothing in this class calls its methods.
     */
    public interface PttCallback{
        void onStartRecord(String p_dirPath);
        void onStopRecord(String p_filePath);
        void onFailRecord(String p_filePath);

        void onStartPlay(String p_filePath);
        void onStopPlay(String p_filePath);
    }
}
