/*
 * Holds the app's process-wide settings and state as static fields and static methods, so callers
 * share one set of values without passing an object around. Two values drive most answers:
 * SET_COMPANY, a numeric site code that the feature methods switch on, and version, a product type
 * from the MAIN_TYPE constants that the version helpers compare through whatIsVersion. init must
 * run first with a Context, because the identity, preference, server-address and logging helpers
 * read the shared context field; unInit clears it again. Persistent values live in
 * SharedPreferences files, mainly "talkConfig" and "LoginInfo", and several getters copy a value
 * from the database config table into preferences on first read so later reads skip the database.
 * File logging runs through LOG and TextFileWriter into rotating files on external storage.
 */
package kr.co.zalsania.attalk.base;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.zip.ZipFile;

import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.ULog;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.receiver.NetworkStatusReceiver;

public class BaseDefine {
    protected static final String TAG = "BaseDefineTAG";
    public static final boolean useGcmPush = true;
    // placeholder key
    public static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Hook that turns a sender value into another form for a given encryption type; the encryptor
     * field starts with an instance that returns the sender unchanged.
     */
    public interface TalkSenderEncryptor{
        public String getSender(String sender, String encryptType);
    }

    /**
     * Lets another module supply the message, talk and MCU tab codes; tabCodeInterface starts as
     * null until something assigns it.
     */
    public interface GetTabDefineCodeInterface{
        public int getMessageTabCode();
        public int getTalkTabCode();
        public int getMcuTabCode();
    }

    /**
     * Site codes compared against SET_COMPANY. They run from 1 to 58 without gaps; a few are
     * written in hex (0X0B is 11, 0X0C is 12, 0X13 is 19, 0X35 is 53), and several methods below
     * compare SET_COMPANY against decimal literals instead of these names, so renumbering a
     * constant leaves those literal checks pointing at the old value.
     */
    public static final int BUNDLE = 1;
    public static final int KORAIL = 2;
    public static final int KBS = 3;
    public static final int IIAC = 4;
    public static final int SUWON = 5;
    public static final int SINFO = 6;
    public static final int ANSAN = 7;
    public static final int AMOTECH = 8;
    public static final int KAIST = 9;
    public static final int CS = 10;
    public static final int PAIK  = 0X0B;
	public static final int UUH 	= 0X0C;
    public static final int KBIZ = 13;
    public static final int CHEONGJU = 14;
    public static final int LOTTEGROUP = 15;
    public static final int HANAM = 16;
    public static final int SKDND = 17;
    public static final int GOYANG = 18;
	public static final int EX 		= 0X13;
    public static final int LOTTECOM = 20;
    public static final int HYUNDAIDFS = 21;
    public static final int MCDONALDS = 22;
    public static final int SEOULCITY = 23;
    public static final int KEBHANA = 24;
    public static final int JEI = 25;
    public static final int KNU = 26;
    public static final int DJJUNGGU = 27;
    public static final int BOEUN = 28;
    public static final int PAJU = 29;
    public static final int PSNMARKETING = 30;
    public static final int ITS = 31;
    public static final int GURO = 32;
    public static final int DAEJEON = 33;
	public static final int ALPS = 34;
    public static final int KEPCO = 35;
    public static final int SHINHANDS = 36;
	public static final int PRUDENTIAL = 37;
    public static final int SAMSUNGCLOUDIPT = 38;
    public static final int KNOC = 39;
    public static final int KPFIS = 40;
    public static final int GG = 41;
    public static final int YP = 42;
	public static final int GWANGJUNAMGU = 43;
	public static final int YUSEONG = 44;
	public static final int GANGSEO = 45;
	public static final int TAEBAEK = 46;
    public static final int ARISU = 47;
    public static final int EPHOSP = 48;
    public static final int KWATER = 49;
	public static final int SACHEON = 50;
	public static final int HITEJINRO = 51;
	public static final int KCU = 52;
	public static final int IBK 	= 0X35;
	public static final int PSS = 54;
	public static final int PRESIDENT = 55;
	public static final int SCHANNEL = 56;
	public static final int HIT = 57;
	public static final int GBE = 58;

    /**
     * Product types held in version. The code only compares them for equality and never masks
     * bits, so 0x03 is a type of its own and does not count as 0x01 or 0x02 in checks such as
     * isUsePtt or getFmcModule.
     */
    public static final short MAIN_TYPE_CALL = 0x01;
    public static final short MAIN_TYPE_TALK = 0x02;
    public static final short MAIN_TYPE_CALL_TALK = 0x03;
    public static final short MAIN_TYPE_CLOUD_IPT = 0x04;
    public static final short MAIN_TYPE_TALK_PTT= 0x05;
    public static final short MAIN_TYPE_PTT  = 0x06;
    public static final short MAIN_TYPE_CALL_TALK_PTT = 0x07;

    /**
     * Values for networkMode: 0 forces the public server address, 1 the private one, and any other
     * value (2 here) lets getServerIp and getServerPort choose by whether the device is on Wi-Fi.
     */
    public static final int NETWORK_MODE_LTE = 0;
    public static final int NETWORK_MODE_WIFI = 1;
    public static final int NETWORK_MODE_DISABLE = 2;

    public static final String LOG_DATE_FORMAT = "yyyyMMdd";
    private static final String LOG_DATE_TIME_FORMAT = "MM-dd HH:mm:ss.SSS ";
    public static final String LOG_DIR = "/smv";
    /**
     * java.util.logging file pattern; FileHandler replaces %g with the rotation generation 0 to
     * MAX_FILE_COUNT - 1, so one day's files run from UI<yyyyMMdd>0.log to UI<yyyyMMdd>9.log under
     * LOG_DIR.
     */
    private static final String LOG_PATTERN = "%g.log";
    private static final String LOG_PREFIX = "/UI";
    private static final int MAX_FILE_COUNT = 10;

    public static final String MSG_NETWORK_CHANGE = "msg_change_network";
    public static int MIN_BACKGROUND_TIMER_MS = 300;

    public static final String channeHigh = "AtSmart8_high";
    public static final String channelDefault = "AtSmart8_default";
    public static final String channelDesc = "AtSmart8_Notification";
    public static final String channelIdCall = "AtSmart8_call";
    public static final String channelLow = "AtSmart8_low";
    public static final String channelMin = "AtSmart8_min";
    public static final String channelName = "AtSmart8_Notification";
    public static final String noticeUrl = "http://www.google.com";

    public static AtomicReference<String> refJwtToken = new AtomicReference<>();
    public static boolean useUnicode = true;
    public static String gEncDB = "jRaRVnMpx08Brv/PNQ7PPw==";
    public static boolean isVisible = false;
    public static ComponentActivity MainActivity = null;
	public static String currentTalkWindowRoomId = null;
    public static String requestPictureSizeShowNotification = "[100:100]";
    /**
     * Scratch copy of the login id: getMyId overwrites it from preferences on every call, so
     * assigning it directly has no lasting effect.
     */
    private static String myId = "";
    /**
     * Password held only in memory by setMyPW; nothing in this class writes it to preferences, so
     * after a process restart getMyPw returns an empty string until setMyPW runs again.
     */
    private static String myPw = "";
	public static String ssoMyId = null;
    public static String ssoMyPw = null;
    /**
     * "#"-separated profile text filled by setMyNameWithInfo; getMyNameOnly, getMyPosition and
     * getMyPart read fields 0, 1 and 2 of it.
     */
    public static String totalName = "";
    public static Context context = null;
    public static String currentRoomId = "";
    public static String currentRoomUserId = "";
    public static String currentRoomUserName = "";
    public static String g_ConcurrentIdSeparator = "@^^@";
    public static boolean fileUploadWithLength = true;
    public static boolean useNavigationTabSlide = true;
    public static boolean usePolarisNote = false;
    public static boolean useRoomoutSecretlyMenu = false;
    public static boolean isPause = false;
    public static boolean useHodooDetectMode = false;
    public static boolean useDiary = false;
    public static boolean useDocCovert = false;
    public static boolean useImportantTalk = true;
    public static boolean useGetChannelListProtocol = false;
    public static boolean useParentPartMove = false;
    public static boolean useNameOnlyParse = false;
    public static boolean useAppInVideoViewer = true;
    public static boolean useSearchWithSpinner = false;
    public static TalkSenderEncryptor encryptor = new TalkSenderEncryptor() {
        @Override
        public String getSender(String sender, String encryptType) {
            return sender;
        }
    };

    public static String gmsToken = "";
    public static String COMPANY_HANDY = "N";
    public static String SERVER_VERSION = "";
    public static final String MESSAGEID = "MESSAGEID";
	
	public static Context getContext() {
		return context;
	}

    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo; if the package lookup fails the
     * error is logged and the method reports false, so getUseSecureCapture and getUseRootingCheck
     * then fall back to their site rules.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(BaseDefine.TAG, "isDebuggable", e);
        }

        return debuggable;
    }

	/**
	 * The cast throws ClassCastException for an Activity that is not a ComponentActivity;
	 * synchronized on the class like init.
	 */
	public synchronized static void setMainActivity(Activity mainActivity) {
        BaseDefine.MainActivity = (ComponentActivity) mainActivity;
    }
	
	public synchronized static void init(Context _context, Class<?> main) {
        BaseDefine.mainClass = main;
		// Only the first non-null context is kept; later init calls leave the earlier context in
		// place even when they pass a different one.
		if(context == null) {
		    context = _context;
        }
        // Recomputed here because the field initializer ran during class loading, before any
        // context existed.
        VERSION = BaseDefine.getCompanyAppVersion();

        ULog.openLogFile(BaseDefine.context);

        // ResourceDefine keeps its own context and is given one only while it has none, mirroring
        // the rule above.
        if (ResourceDefine.context == null) {
            ResourceDefine.setContext(_context);
        }

        Log.d("ResourceContext", "context2 : " + context);

        // Must come after the context is set, since resetServerInfo reads the address strings
        // through context and copies them into ResourceDefine.
        resetServerInfo();
	}
	
	/**
	 * Reverses init: afterwards the helpers that read context outside a try block throw
	 * NullPointerException until init runs again, while helpers that wrap their work in try/catch,
	 * such as getSoundAlert, return their defaults instead.
	 */
	public static void unInit() {
        context = null;
        ResourceDefine.unInit();
        ULog.closeLogFile();
	}

    public static String getPrivateSndMyId() {
        if(SET_COMPANY != 54 && SET_COMPANY != 55 ) {
            return getMyId();
        }
        return getMyId();
    }
	
	public static String getMyId() {
		SharedPreferences pref = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        // Re-read on every call, so the result follows the stored preference rather than the
        // field.
        myId = pref.getString("MYID", "");

        // A non-empty stored value that does not end in "==" is returned exactly as stored,
        // without decryption.
        if (!myId.isEmpty() && !myId.endsWith("==")) {
            return myId;
        }

        // An empty MYID falls back to the older "id" key, except for site codes 54 and 55, which
        // skip the fallback; if both are empty the result is an empty string.
        if (myId.isEmpty()) {
            if(SET_COMPANY != 54 && SET_COMPANY != 55 ) {
                myId = pref.getString("id", "");
            }
            if (myId.isEmpty()) return "";
        }
        // Reached only by values ending in "==", from either key.
        return AmCodec.decrypt(myId);
    }
	
	/**
	 * Decrypts MYNAME whenever it is non-empty, unlike getMyName, which returns values not ending
	 * in "==" as stored; the result feeds the split helpers below.
	 */
	public static void setMyNameWithInfo() {
        SharedPreferences pref = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        String name = pref.getString("MYNAME", "");
        if(name.isEmpty()) {
            totalName = "";
        }else{
            totalName = AmCodec.decrypt(name);
        }
    }

    public static String getMyInfo() {
        return totalName;
    }
	
	public static String getMyName() {
        Log.d("MyName", "context : "+context);
        SharedPreferences pref = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        String temp = pref.getString("MYNAME", "");
        // Non-empty values that do not end in "==" are returned as stored; values ending in "=="
        // go through AmCodec.decrypt.
        if (temp.isEmpty() || temp.endsWith("==")) {
            // do nothing
        } else {
            return temp;
        }
		return AmCodec.decrypt(temp);
	}

    public static String getMyNameOnly() {
        if(totalName.isEmpty()) return "";

        // String.split drops trailing empty fields, so "A##" gives a one-element array: the name
        // is "A", and position and part come back empty.
        String [] arrayNames = totalName.split("#");
        if(arrayNames.length > 0) {
            return arrayNames[0];
        }

        return "";
    }

    public static String getMyPart() {
        if(totalName.isEmpty()) return "";

        // Needs at least three fields: "A#B#C" gives "C", while "A#B" gives an empty string.
        String [] arrayNames = totalName.split("#");
        if(arrayNames.length > 2) {
            return arrayNames[2];
        }

        return "";
    }

    public static String getMyPosition() {
        if(totalName.isEmpty()) return "";

        // Needs at least two fields: "A#B" gives "B", while "A" alone gives an empty string.
        String [] arrayNames = totalName.split("#");
        if(arrayNames.length > 1) {
            return arrayNames[1];
        }

        return "";
    }
	
	public static String getMyPw() {
		return myPw;
	}
	
	public static String myMobileIcon = "1";
	public static String myPcIcon = "0";

    /**
     * Defaults until resetServerInfo overwrites them from string resources during init.
     */
    public static String PRIVATE_SERVER_IP = "", PRIVATE_SERVER_PORT = "0";
    public static String PUBLIC_SERVER_IP 	= "", PUBLIC_SERVER_PORT 	= "0";

    public static String PRIVATE_PROXY_IP = "", PRIVATE_PROXY_PORT = "0";
    public static String PUBLIC_PROXY_IP 	= "", PUBLIC_PROXY_PORT 	= "0";

    /**
     * Read by getServerIp and getServerPort; set it through setNetworkMode so ResourceDefine
     * receives the same value. The proxy helpers ignore it and read the database instead.
     */
    public static int networkMode = NETWORK_MODE_WIFI;

    public static boolean useSSLProxy = false;

	public static final int MSG_REDRAW_IMAGE = 64;
    public static final String SOURCE_VERSION = "7.0.3.5";
    public static final int DB_VERSION = 23;

    public static boolean proxyTrustAll = false;
	
	/**
	 * Created lazily by putEncodedPerference or getEncodedPerference and then reused for every
	 * SEED encryption and decryption.
	 */
	private static AmCodec codec = null;
	public static Class<?> mainClass = null;
	private static Fragment currentPage = null;

    public static String NEW_VERSION = "1.0";
    public static String UPDATE_URL = "";
    /** 설정 화면의 DB 보내기(ConfigView.uploadDB)가 올리는 곳: 이 기기(127.0.0.1)의 서버 */
    public static String DB_UPLOAD_IP = "127.0.0.1";
    public static int DB_UPLOAD_PORT = 18001;

	/**
	 * Initialized during class loading, when context is still null and version, declared further
	 * down, still holds 0, so getSourceVersion takes its default branch; init computes it again
	 * once a context exists.
	 */
	public static String VERSION = BaseDefine.getCompanyAppVersion();
	public static String INTEGRATED_SEARCH_VERSION  = "4.0.2";
	public static boolean INTEGRATED_SEARCH_MODE = false;
    public static boolean usePhoneState = false;
	public static String LOGIN_MODE = "ID";
	public static boolean usePcState = false;
    public static final String USERID = "userId";
    public static final String USERNAME = "userName";
    public static final String NAMES = "name";
    public static final String NICK = "NICK";
    public static final String TALKDATE = "talkDate";
    public static final String TALKID = "talkId";
    public static final String MESSAGE = "MESSAGE";
    public static final String ROOMID = "RoomId";
    public static final String TITLE = "title";
    public static final String MSGID = "msgId";
    public static final String CHATID = "ChatId";
    public static final String CONTENT = "content";
    public static final String SENDMSG = "mySender.app.sendmessage";
	public static boolean useMobileStatus = true;

    public static final short TYPE_CHAT=0x00;
    public static final short TYPE_IMAGE=0x01;
    public static final short TYPE_MOVIE=0x02;
    public static final short TYPE_AUDIO=0x03;
    public static final short TYPE_TEXT=0x04;
    public static final short TYPE_FILE=0x05;
    public static final short TYPE_EXCEL=0x06;
    public static final short TYPE_PPT=0x07;
    public static final short TYPE_DOC=0x08;
    public static final short TYPE_PDF=0x09;
    public static final short TYPE_HWP = 17;
    public static final short TYPE_DOCUMENT_CONVERT = 18;
    public static final short TYPE_PTT_BUBBLE = 19;
    public static final short TYPE_CONTACT_SHARE_VCF = 20;
    public static final short TYPE_DOC_CONVERT = 21;

    public static String PRIVATE_MOBILE_IDS = null;

    /**
     * A non-empty list is served from the cached field; a null or empty database result is not
     * kept, so each call queries again until the config row has content.
     */
    public static String getPrivateMobileIds() {
        if(null != PRIVATE_MOBILE_IDS && !PRIVATE_MOBILE_IDS.isEmpty()) {
            return PRIVATE_MOBILE_IDS;
        }
        PRIVATE_MOBILE_IDS = Database.instance().selectConfig("PRIVATE_MOBILE_LIST");
        return PRIVATE_MOBILE_IDS;
    }

    /**
     * Only site code 53, the value written 0X35 among the constants.
     */
    public static boolean isPrivateMobileNumberInUserInfo() {
        if(SET_COMPANY == 53) return true;
        return false;
    }

    /**
     * Only site code 35 checks anything; every other site returns false without reading the
     * database. The stored list is split on commas with no trimming, so with "111,222" stored the
     * number "222" matches but " 222" or "222 " does not.
     */
    public static boolean isPrivateMobileUser(String number) {
        if(SET_COMPANY == 35) {
            String regNo = getPrivateMobileIds();
            if (regNo == null || regNo.isEmpty()) {
                return false;
            }
            String[] array = regNo.split(",");
            if (array == null || array.length <= 0) {
                return false;
            }
            for (String no : array) {
                if (no.equals(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean getUseOpenMyPartInOrgTree() {
        if(SET_COMPANY == 35) return true;
        return false;
    }

    public static boolean isUseForegroundService() {
        return true;
    }
	
	public static String noticeBoardUrl = "";
    public static String userInfoModifyUrl = "";
	public static String userGuideDocDownloadUrl = "";

    /**
     * 2 MiB, 2,097,152 bytes; TextFileWriter also uses it as the size limit of each rotating log
     * file.
     */
    public static final int MAX_FILE_SIZE = (2 * 1024 * 1024);
    /**
     * 3 MiB, 3,145,728 bytes.
     */
    public static final int UPLOAD_MAX_FILE_SIZE = (3 * 1024 * 1024);

    public static ConcurrentHashMap<String, String> executiveInfoTreeMap = new ConcurrentHashMap<String, String>();  //임원정보로 분류된 트리
    public static ConcurrentHashMap<String, String> executiveInfoPopupMap = new ConcurrentHashMap<String, String>(); //임원정보로 분류된 팝업창

    /**
     * Site code for the feature methods below, set here to 54. They read it on every call, so
     * assigning a new code changes their answers at once; getUsePhoneState and getMyProfileImgEdit
     * also copy their answers into other fields.
     */
    public static int SET_COMPANY = PSS;

    /**
     * Product type from the MAIN_TYPE constants, set here to 0x05 and read only through
     * whatIsVersion.
     */
    public static short version = MAIN_TYPE_TALK_PTT;
    public static final int AM_CONSECUTIVELY_TOP_TYPE = 0;
    public static final int AM_CONSECUTIVELY_MIDDLE_TYPE = 1;
    public static final int AM_CONSECUTIVELY_BOTTOM_TYPE = 2;

    public static boolean useSecureCapture = true;
    public static boolean useRootingCheck = true;

    public static final int TYPE_TALK = 0x01;
    public static final int TYPE_MESSAGE = 0x02;
    public static final int TYPE_CALL = 0x03;
    public static final int TYPE_MOBILE = 0x04;			//mobile Call
    public static final int TYPE_VIDEO_CONFERENCE = 0x05;
    public static final int TYPE_VOICE_CONFERENCE = 0x06;
    public static final int TYPE_PTT = 0x07;				//PTT Message
    public static final int TYPE_MCU = 0x08;
    public static final int TYPE_NOTIFY = 0x09;
    public static final int TYPE_SYSTEM_NOTIFY = 17;
    public static final int TYPE_PTT_SPEAK_START = 0x0A;
    public static final int TYPE_PTT_LISTEN_START = 0x0B;
    public static final int TYPE_PTT_SPEAK_END = 0x0C;
    public static final int TYPE_PTT_LISTEN_END = 0x0D;
    public static final int TYPE_SECURE_CALL = 0x0E;
    public static final int TYPE_VIDEO_PLAYER = 0X0F;
    public static final int TYPE_CUSTOM = 0X10;

    public static final int AtSmartPushNotification = 1;
    public static final int I = 0x01;	//수신
    public static final int W = 0x02;	//전송 중
    public static final int D = 0x00;	//전송 완료
    public static final int E = 0x03;	//전송 오류

    public static final String DB_NAME = "AtTalk.db";

    public static final String USERIDS = "userIds";
    public static final String USERNAMES = "userNames";

    public static final String AM_LOCK_TIMER_START = "am_lock_timer_start";
    public static final String AM_USERINTERACTION_TIMEOUT = "am_userinteraction_timeout";

	public static boolean USE_PIN_MAIN = false;
	public static String PIN_MAIN_CODE = "";
    public static String USE_PIN_TYPE = "";

    public static int notoficationNumber = 0;
    public static int NETWORK_MODE = NETWORK_MODE_LTE;

    public static boolean isBuddyAddMode = false;

    public static int mLastVisitedPageIndex = 0;

    public static String userInteractionTime = "";
	public static long interactionPressedTime = 0;
	
	public static final String BUILDDATE = "YE14";

	public static HashMap<String, String> searchMobileOn = new HashMap<String, String>();

	public static HashMap<String, String> searchUcOn = new HashMap<String, String>();
	
	public static String serverDate = "";
	
	public static boolean canPttRecord = true;

    public static GetTabDefineCodeInterface tabCodeInterface = null;

    public static int defaultDeleteDate = 180;

    public static String notifyChatRoomId = null;

    // placeholder license key
    public static final String ARMY_V3_LICENSEKEY = "YOUR_ARMY_V3_LICENSE_KEY";

    /**
     * Created by the first TextFileWriter call that passes the storage checks and then reused;
     * this class never closes or replaces it.
     */
    public static FileHandler ui_fh = null;
    /**
     * Returns to 0 whenever one of the two storage checks reaches 2000 and queries the real
     * storage state.
     */
    public static int checkStorageCheckCount = 0;
    /**
     * Boxed Long; see getFmcLastClickTime for how zero, negative and null values read back.
     */
    private static Long mLastClickTime = (long) 0;

    /**
     * Copies the eight address and port strings from resources into these fields and then into
     * ResourceDefine under matching key names, so both classes hold the same values; context must
     * already be set.
     */
    public static void resetServerInfo() {
        PRIVATE_SERVER_IP = context.getString(R.string.messengerserver_private_ip);
        PRIVATE_SERVER_PORT = context.getString(R.string.messengerserver_private_port);
        PUBLIC_SERVER_IP 	= context.getString(R.string.messengerserver_public_ip);
        PUBLIC_SERVER_PORT 	= context.getString(R.string.messengerserver_public_port);
        PRIVATE_PROXY_IP = context.getString(R.string.proxyserver_private_ip);
        PRIVATE_PROXY_PORT = context.getString(R.string.proxyserver_private_port);
        PUBLIC_PROXY_IP = context.getString(R.string.proxyserver_public_ip);
        PUBLIC_PROXY_PORT = context.getString(R.string.proxyserver_public_port);

        ResourceDefine.resetServerInfo("PRIVATE_SERVER_IP", PRIVATE_SERVER_IP);
        ResourceDefine.resetServerInfo("PRIVATE_SERVER_PORT", PRIVATE_SERVER_PORT);
        ResourceDefine.resetServerInfo("PUBLIC_SERVER_IP", PUBLIC_SERVER_IP);
        ResourceDefine.resetServerInfo("PUBLIC_SERVER_PORT", PUBLIC_SERVER_PORT);
        ResourceDefine.resetServerInfo("PRIVATE_PROXY_IP", PRIVATE_PROXY_IP);
        ResourceDefine.resetServerInfo("PRIVATE_PROXY_PORT", PRIVATE_PROXY_PORT);
        ResourceDefine.resetServerInfo("PUBLIC_PROXY_IP", PUBLIC_PROXY_IP);
        ResourceDefine.resetServerInfo("PUBLIC_PROXY_PORT", PUBLIC_PROXY_PORT);
    }

    public static void setNetworkMode(int mode) {
	    networkMode = mode;
	    ResourceDefine.setNetworkMode(mode);
    }

	/**
	 * Asks NetworkStatusReceiver about Wi-Fi on every call, although the answer only matters when
	 * networkMode is neither 0 nor 1.
	 */
	public synchronized static String getServerIp() {
        return getServerIp(NetworkStatusReceiver.isWifi(context));
    }

	/**
	 * Example: networkMode 2 on Wi-Fi returns the private address and on mobile data the public
	 * one, while modes 0 and 1 ignore isWifi. The strings come straight from resources, not from
	 * the PRIVATE_ and PUBLIC_ fields, so assigning those fields does not change this result.
	 */
	public synchronized static String getServerIp(boolean isWifi) {
        if (BaseDefine.networkMode == BaseDefine.NETWORK_MODE_LTE) {
            return context.getString(R.string.messengerserver_public_ip);
        } else if(BaseDefine.networkMode == BaseDefine.NETWORK_MODE_WIFI) {
            return context.getString(R.string.messengerserver_private_ip);
        }

        if (isWifi) {
            return context.getString(R.string.messengerserver_private_ip);
        }

        return context.getString(R.string.messengerserver_public_ip);
	}
	
	/**
	 * True for the seventeen listed site codes; any other code, including one not declared above,
	 * falls through to false.
	 */
	public static boolean getPasswordChanged() {
	    switch (SET_COMPANY) {
            case IIAC:
            case KAIST:
            case CHEONGJU:
            case DJJUNGGU:
            case PRUDENTIAL:
            case KNOC:
            case GG:
            case SACHEON:
            case GWANGJUNAMGU:
            case YUSEONG:
            case ARISU:
            case EPHOSP:
            case PSS:
            case PRESIDENT:
            case DAEJEON:
            case ALPS:
            case KEPCO:
                return  true;
        }
	    return false;
    }

    /**
     * Random version-4 UUID with its four dashes removed, so always 32 lowercase hex characters; a
     * new value on every call and nothing is stored.
     */
    public static String getUUIDToken() {
	    UUID token = UUID.randomUUID();

	    String uuid = token.toString().replace("-", "");

	    return uuid;
    }

    public static boolean getUseJobInfoChanged() {
	    boolean value = true;
        switch (SET_COMPANY) {
            case HIT:
            case GBE:
                value = false;
                break;
        }
	    return value;
    }

	/**
	 * Returns true only on the first call after install or after "talkConfig" is cleared; that
	 * call writes false with commit, so the next call returns false.
	 */
	public static boolean isFirstLaunch() {
        SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
	    boolean firstLaunch = pref.getBoolean("FirstLaunch", true);
	    if (firstLaunch) {
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putBoolean("FirstLaunch", false);
            editPref.commit();
        }
	    return firstLaunch;
    }

    /**
     * Removing the key makes the next getUniqueUUID call generate and store a fresh id.
     */
    public static void cleanUniqueUUID() {
        SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
        String uniqueUUID = pref.getString("uniqueUUID", "");
        if (!uniqueUUID.isEmpty()) {
            SharedPreferences.Editor editPref = pref.edit();
            editPref.remove("uniqueUUID");
            editPref.commit();
        }
    }

    /**
     * Keeps its id, dashes included, in "talkConfig"; getUUID keeps a separate id in the "UUID"
     * file, so the two differ and clearing one file leaves the other id in place.
     */
    public static String getUniqueUUID() {
        SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
        String uniqueUUID = pref.getString("uniqueUUID", "");
        if (uniqueUUID.isEmpty()) {
            UUID uuid = UUID.randomUUID();
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putString("uniqueUUID", uuid.toString());
            editPref.commit();
            return uuid.toString();
        }
        return uniqueUUID;
    }
	
	public static boolean getUseNotificationShowContentType() {
	    boolean useShowContentType = true;
	    switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                useShowContentType = false;
                break;
        }

	    return useShowContentType;
    }

    public static String getCustomActionViewTitleByTalk() {
	    String title = "대화";
	    switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                title = "보안채팅";
                break;
        }
	    return title;
    }

    /**
     * Decides by site code alone (54 and 55) and never reads the field of the same name;
     * useSSLProxyForDownload is the method that falls back to that field for other sites.
     */
    public static boolean useSSLProxy() {
	    boolean use = false;
	    switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                use = true;
                break;
        }
	    return use;
    }

    public static boolean useSSLProxyForUpload() {
        boolean use = false;
        switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                use = true;
                break;
        }
        return use;
    }

    public static boolean useSSLProxyForDownload() {
        boolean use;

        if (SET_COMPANY == PSS
                || SET_COMPANY == PRESIDENT) {
            use = true;
        } else {
            use = BaseDefine.useSSLProxy;
        }
        return use;
    }

    /**
     * Unlike getServerIp, which uses networkMode, the mode here is the NETWORKMODE row of the
     * database config as text: "0" gives the public proxy and "1" the private one. Any other value
     * picks the private proxy only when the device is on Wi-Fi and NetworkStatusReceiver also
     * reports company Wi-Fi.
     */
    public static synchronized String getProxyIp() {
        String mode = Database.instance().selectConfig("NETWORKMODE");

	    if (mode.equals(Integer.toString(0))) {
            return context.getString(R.string.proxyserver_public_ip);
        } else if(mode.equals(Integer.toString(1))) {
	        return context.getString(R.string.proxyserver_private_ip);
        }

        if (NetworkStatusReceiver.isWifi(context) && NetworkStatusReceiver.isCompanyWifi(context)) {
            return context.getString(R.string.proxyserver_private_ip);
        }
        return context.getString(R.string.proxyserver_public_ip);
    }

    public static synchronized String getServerPort() {
	    return getServerPort(NetworkStatusReceiver.isWifi(context));
    }

    public static synchronized String getServerPort(boolean isWifi) {
        if (BaseDefine.networkMode == BaseDefine.NETWORK_MODE_LTE) {
            return context.getString(R.string.messengerserver_public_port);
        } else if(BaseDefine.networkMode == BaseDefine.NETWORK_MODE_WIFI) {
            return context.getString(R.string.messengerserver_private_port);
        }

        if (isWifi) {
            return context.getString(R.string.messengerserver_private_port);
        }

        return context.getString(R.string.messengerserver_public_port);
    }

    public static synchronized String getProxyPort() {
        String mode = Database.instance().selectConfig("NETWORKMODE");

        // The constant is on the left of equals, so a null config value is treated like any
        // unknown mode and falls through to the Wi-Fi checks.
        if (Integer.toString(0).equals(mode)) {
            return context.getString(R.string.proxyserver_public_port);
        } else if(Integer.toString(1).equals(mode)) {
            return context.getString(R.string.proxyserver_private_port);
        }

        if (NetworkStatusReceiver.isWifi(context) && NetworkStatusReceiver.isCompanyWifi(context)) {
            return context.getString(R.string.proxyserver_private_port);
        }
        return context.getString(R.string.proxyserver_public_port);
    }

    /**
     * Code 57 always gets the fixed port 18003, whatever the network; any other company gets the
     * proxy port.
     */
    public static synchronized  String getPhotoProxyPort() {
        if(SET_COMPANY == HIT) {
            return "18003";
        }
        return getProxyPort();
    }

    /**
     * The boolean returned by commit is not examined, so true means only that no exception was
     * thrown while writing.
     */
    public static boolean putIntSharePref(String key, int data) {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, data);
            editor.commit();
            result = true;
        }catch(Exception e) {
            Log.e(BaseDefine.TAG, "putIntSharePref", e);
        }
        return result;
    }

    /**
     * Same as putIntSharePref for long values; a null data argument fails when unboxed and is
     * reported as false.
     */
    public static boolean putLongSharePref(String key, Long data) {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, data);
            editor.commit();
            result = true;
        }catch(Exception e) {
            Log.e(BaseDefine.TAG, "putLongSharePref", e);
        }
        return result;
    }

    public static String getMyNickName() {
        return Database.instance().selectConfig("USERNICKNAME");
    }

    public static void setMyNickName(String nick) {
        // Null is stored as an empty nickname rather than passed to the database.
        if( nick == null ) {
            nick = "";
        }
        Database.instance().updateConfig("USERNICKNAME", nick);
    }

    /**
     * Stores the AmCodec.encrypt form under MYID in "LoginInfo", the key getMyId reads first; the
     * field assignment is only a scratch copy, since getMyId re-reads preferences.
     */
    public static void setMyId(String id) {

        myId = id;
        Log.d("IDNAMETAG", "SET1 id : " + AmCodec.encrypt(id));

        SharedPreferences pref = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MYID", AmCodec.encrypt(id));
        editor.commit();

    }

    public static void setMyPW(String pw) {
        myPw = pw;
    }

    /**
     * Always returns an empty string, whether or not the write succeeded; failures are only
     * logged.
     */
    public static String setSharedPrefString(String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }catch(Exception e) {
            Log.e(BaseDefine.TAG, "setSharedPrefString", e);
        }
        return "";
    }

    /**
     * A missing key and a failed read both yield an empty string.
     */
    public static String getSharedPrefString(String key) {
        String result = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            result = pref.getString(key, "");
        }catch(Exception e) {
            Log.e(BaseDefine.TAG, "getSharedPrefString", e);
        }
        return result;
    }

    /**
     * Empty values are stored as an empty string instead of being encrypted, and
     * getEncodedPerference turns that back into an empty string; non-empty values go through
     * EncryptSEED of the shared codec. A null value fails at isEmpty.
     */
    public static void putEncodedPerference(String prefName, String name, String value) {
	    final String tempValue = value;


	    if(codec == null) {
	        codec = new AmCodec();
        }

	    SharedPreferences pref = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        if(tempValue.isEmpty()) {
            editor.putString(name, "");
        }else{
            editor.putString(name, codec.EncryptSEED(tempValue));
        }
        editor.commit();

	}
	
	/**
	 * Only stored values ending in "==" are decrypted; any other non-empty value yields an empty
	 * string rather than the raw text, unlike getMyId and getMyName, which return such values as
	 * stored.
	 */
	public static String getEncodedPerference(String prefName, String name) {

        if(codec == null) {
            codec = new AmCodec();
        }

	    SharedPreferences pref = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
	    String value = pref.getString(name, "");
	    if (value.isEmpty()) {
	        return "";
        } else {
            if (value.endsWith("==")) {
                return codec.DecryptSEED(value);
            } else {
                return "";

            }
        }
	}

    /**
     * First read migrates the setting: with no "sound" entry in "talkConfig", the database config
     * decides, null, "", "0" or "OFF" becoming "N" and anything else "Y", and the letter is
     * written back so later calls skip the database. Example: a database value "ON" stores "Y" and
     * returns true. Any exception, including a null context, returns false.
     */
    public static boolean getSoundAlert() {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            String value = pref.getString("sound", "");
            if (value == null || value.equals("")) {
                SharedPreferences.Editor editor = pref.edit();
                String setValue = Database.instance().selectConfig("sound");
                if (setValue == null || setValue.equals("0") || setValue.equals("") || setValue.equals("OFF")) {
                    editor.putString("sound", "N");
                    value = "N";
                } else {
                    editor.putString("sound", "Y");
                    value = "Y";
                }
                editor.commit();
            }

            if (value != null && value.equals("Y"))
                result = true;

        } catch (Exception e) {
            Log.e(BaseDefine.TAG, "getSoundAlert", e);
        }

        return result;
    }

    /**
     * Same migration as getSoundAlert using the "vibrator" keys; clearing "talkConfig" makes the
     * next call consult the database again.
     */
    public static boolean getVibratorAlert() {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            String value = pref.getString("vibrator", "");
            if (value == null || value.equals("")) {
                SharedPreferences.Editor editor = pref.edit();
                String setValue = Database.instance().selectConfig("vibrator");
                if (setValue == null || setValue.equals("0") || setValue.equals("") || setValue.equals("OFF")) {
                    editor.putString("vibrator", "N");
                    value = "N";
                } else {
                    editor.putString("vibrator", "Y");
                    value = "Y";
                }
                editor.commit();
            }

            if (value != null && value.equals("Y"))
                result = true;

        } catch (Exception e) {
            Log.e(BaseDefine.TAG, "getVibratorAlert", e);
        }

        return result;
    }

    /**
     * Never returns null or empty: a missing preference together with a missing database value
     * becomes "default", which is also stored, and any exception returns "default" too. A
     * non-empty stored value is returned without consulting the database.
     */
    public static String getAlarmSoundUri() {
        String result = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            String value = pref.getString("alarmSoundUri", "");
            if (value == null || value.toString().equals("")) {
                SharedPreferences.Editor editor = pref.edit();
                String setValue = Database.instance().selectConfig("alarmSound");
                if (setValue == null || setValue.toString().equals("")) {
                    editor.putString("alarmSoundUri", "default");
                    result = "default";
                } else {
                    editor.putString("alarmSoundUri", setValue.toString());
                    result = setValue.toString();
                }
                editor.commit();
            } else {
                result = value;
            }
        } catch (Exception e) {
            Log.e(BaseDefine.TAG, "getAlarmSoundUri", e);
            result = "default";
        }

        if (result == null || result.toString().equals(""))
            result = "default";

        return result;
    }

    /**
     * Same rules as getAlarmSoundUri, with the preference key "chatSoundUri" and the database key
     * "chatSound".
     */
    public static String getChatSoundUri() {
        String result = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            String value = pref.getString("chatSoundUri", "");
            if (value == null || value.toString().equals("")) {
                SharedPreferences.Editor editor = pref.edit();
                String setValue = Database.instance().selectConfig("chatSound");
                if (setValue == null || setValue.toString().equals("")) {
                    editor.putString("chatSoundUri", "default");
                    result = "default";
                } else {
                    editor.putString("chatSoundUri", setValue.toString());
                    result = setValue.toString();
                }
                editor.commit();
            } else {
                result = value;
            }
        } catch (Exception e) {
            Log.e(BaseDefine.TAG, "getChatSoundUri", e);
            result = "default";
        }

        if (result == null || result.toString().equals(""))
            result = "default";

        return result;
    }
	
	public static void setCurrentPage(Fragment fragment) {
		BaseDefine.currentPage = fragment;
	}
	
	public static Fragment getCurrentPage() {
		return BaseDefine.currentPage;
	}
	
    /**
     * Only the exact text "Y" counts as connected; a missing key, any other value or an exception
     * gives false.
     */
    public static boolean getMainServiceConnected() {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            String value = pref.getString("PREF_MAIN_SERVICE_CONNECTED", "");
            if(value != null && value.equals("Y")) {
                result = true;
            }
        }catch(Exception e) {
            Log.e(BaseDefine.TAG, "getMainServiceConnected", e);
        }
        return result;
    }

    /**
     * Takes a string resource id, not a column index; only the exact resource text "Y" yields
     * true, and an id with no resource makes getString throw.
     */
    public static boolean Use(int column) {

        String value = context.getString(column);
        if ("Y".equals(value)) return true;
        else return false;
    }

    public static String getSourceVersion() {
        String version = "";

        // Product types 4, 3 or 7, and 1 get fixed version strings; every other type, including
        // the current 0x05 and the 0 seen during class loading, reports the installed package's
        // versionName.
        switch (BaseDefine.whatIsVersion()) {
            case MAIN_TYPE_CLOUD_IPT:
                version = "7.0.3.6";
                break;
            case MAIN_TYPE_CALL_TALK:
            case MAIN_TYPE_CALL_TALK_PTT:
                version = "9.2.33";
                break;
            case MAIN_TYPE_CALL:
                version = "4.9.0.3";
                break;
            default:
                PackageInfo pinfo;
                AppUtil.logCaller("VersionNameTAG");

                try {
                    Log.d("VersionNameTAG", "checkPackageInfo : "+context);
                    Log.d("VersionNameTAG", context.getApplicationContext().getPackageName());
                    pinfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    Log.d("VersionNameTAG", "got PackageInfo : " + pinfo.versionName);
                    version = pinfo.versionName;
                } catch(Exception ex) {
                    // Fallback when the package manager cannot be reached, for example while
                    // context is still null during class loading.
                    version = "8.3.77";
                }
                break;
        }

        return version;
    }

	public static String getCompanyAppVersion() {
        return getSourceVersion();
	}

    /**
     * Uses the given context instead of the shared field, so it does not depend on init; failures
     * print a stack trace instead of going to logcat under TAG.
     */
    public static boolean putIntSharePref(Context context, String key, int data) {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, data);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every key in the named file; on "talkConfig" this also resets FirstLaunch,
     * uniqueUUID and the cached sound, vibrator and file-log flags, which the getters above then
     * rebuild from the database.
     */
    public static void clearPreferences(Context context, String prefName) {

	    SharedPreferences pref = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.clear();
	    editor.commit();
    }

    public static boolean getMobileNumberHideInfo() {
        boolean useHideNumber = false;
        switch (SET_COMPANY) {
            case SUWON:
            case GURO:
            case ARISU:
            case KWATER:
                useHideNumber = true;
                break;
            default:
                break;
        }

        return useHideNumber;
    }

    /**
     * Zero when nothing is stored, and also zero when reading throws, since the exception is
     * swallowed.
     */
    public static int getPersonInfoAgree(Context context) {
        int persoanl = 0;

        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            persoanl = pref.getInt("PREF_PERSONAL_AGREE_INDEX", 0);
        } catch (Exception e) {}

        return persoanl;
    }

    /**
     * True for any product type other than 0x02, 0x05 and 0x06, so with version 0x05 it is false;
     * getUseMissedCallNoti, getUseCallLogTab and getMessengerModuleUseContactAndCallLog build on
     * it.
     */
    public static boolean getFmcModule() {
        boolean isFmcModule = false;

        if(whatIsVersion() != MAIN_TYPE_TALK && whatIsVersion() != MAIN_TYPE_PTT
                && whatIsVersion() != MAIN_TYPE_TALK_PTT) {
            isFmcModule = true;
        }
        return isFmcModule;
    }

    /**
     * Every product-type check in this class reads version through here.
     */
    public static short whatIsVersion() {
        return BaseDefine.version;
    }

    public static boolean isUseFmcCallStatus() {
	    boolean use = false;
        whatIsVersion();
	    return use;
    }

    public static boolean isUseIpCallStatus() {
        boolean use = false;
        whatIsVersion();
        return use;
    }

    /**
     * Types 1 and 4 always record; types 3 and 7 record except for site code 53; every other type,
     * including 0x05, leaves the switch with false.
     */
    public static boolean isUseRecordCall() {

        boolean use = false;
        switch(whatIsVersion()) {
            case MAIN_TYPE_CALL:
            case MAIN_TYPE_CLOUD_IPT:
                 use = true;
                 break;
            case MAIN_TYPE_CALL_TALK:
            case MAIN_TYPE_CALL_TALK_PTT:
                use = SET_COMPANY == 53 ?  false  :  true;
                break;

        }
        return use;
    }

    public static boolean isUseFmcVideo() {
        boolean use = false;
        whatIsVersion();
        return use;
    }

    public static boolean getUseDialogMenu() {
        boolean use = true;
        switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                use = false;
                break;
        }
        return use;
    }

    /**
     * Site codes 54 and 55 always get false; every other site takes isUsePtt's answer, so the
     * initial true is always replaced.
     */
    public static boolean getUsePopupMenuPTT() {
        boolean use = true;
        switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                use = false;
                break;
            default:
                use = isUsePtt();
                break;
        }
        return use;
    }

    public static String getPttChannelTitle() {
        String result = "PTT 채널 정보";
        switch (SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                result = "보안통화 채널 정보";
                break;
        }
        return result;
    }

    /**
     * True for 0x05, 0x06 and 0x07, the three types whose names include PTT.
     */
    public static boolean isUsePtt() {
	    boolean use = false;
        if(whatIsVersion() == MAIN_TYPE_PTT ||
                whatIsVersion() == MAIN_TYPE_TALK_PTT  ||
                whatIsVersion() == MAIN_TYPE_CALL_TALK_PTT) {
            use = true;
        }
	    return use;
    }

    /**
     * False for 0x01, 0x04 and any value outside the MAIN_TYPE constants; true for the other five
     * types.
     */
    public static boolean isTalkVersion() {
	    boolean use = false;
        if(whatIsVersion() == MAIN_TYPE_TALK || whatIsVersion() == MAIN_TYPE_CALL_TALK
                || whatIsVersion() == MAIN_TYPE_PTT || whatIsVersion() == MAIN_TYPE_TALK_PTT ||
                whatIsVersion() == MAIN_TYPE_CALL_TALK_PTT) {
            use = true;
        }
        return use;
    }

	public static boolean getDGroupMode() {
	    boolean use = true;
	    // Literal 5 and code 9 turn the mode off; every other site keeps it on.
	    if (SET_COMPANY == 5 || SET_COMPANY == KAIST) {
            use = false;
        }

	    return use;
    }

	public static boolean getUseNotifyTab() {
	    boolean use = true;
	    switch (SET_COMPANY) {
            case KORAIL:
            case KBS:
            case SUWON:
            case UUH:
            case SKDND:
            case KPFIS:
            case GWANGJUNAMGU:
            case ARISU:
            case KWATER:
            case HITEJINRO:
            case GBE:
            case HYUNDAIDFS:
            case MCDONALDS:
            case KEBHANA:
            case JEI:
            case KEPCO:
            case SHINHANDS:
            case PSS:
            case PRESIDENT:
            case DJJUNGGU:
            case BOEUN:
            case PAJU:
                use = false;
                break;
        }
	    return use;
    }

	/**
	 * Always "ID", and it also writes that value into LOGIN_MODE, replacing anything assigned
	 * there earlier.
	 */
	public static String getLoginMode() {
	    String result = "ID";
	    LOGIN_MODE = result;
	    return LOGIN_MODE;
    }

	public static int getShowPageCount() {
	    return ResourceDefine.TAB_SHOW_COUNT;
    }
	
	public static int getTabMenuCount() {
	    return ResourceDefine.TAB_MENU_COUNT;
    }

	public static boolean getUseChattingTab() {
        boolean use = true;
        switch (SET_COMPANY) {
            case IIAC:
            case PSNMARKETING:
            case ARISU:
            case KWATER:
            case IBK:
            case SKDND:
            case GOYANG:
            case MCDONALDS:
            case SEOULCITY:
            case KNOC:
            case KPFIS:
            case KEPCO:
            case SHINHANDS:
            case PRUDENTIAL:
                use = false;
                break;
        }
	    return use;
    }

	public static boolean isUseWorkPhoneIcon() {
        boolean use = true;

        if (SET_COMPANY == PSS
                || SET_COMPANY == PRESIDENT) {
            use = false;
        }

	    return use;
    }

	public static boolean getUseMobileIcon() {
	    boolean use = true;
        switch (SET_COMPANY) {
            case SAMSUNGCLOUDIPT:
                use = false;
                break;
        }
	    return use;
    }

    public static boolean getUseSecureCallIcon() {
        boolean use = false;
        // Codes 38, 54 and 55 show the icon; all others do not.
        if(SET_COMPANY == 38 || SET_COMPANY == PSS || SET_COMPANY == PRESIDENT) {
            use = true;
        }
        return use;
    }

    public static boolean getUseChattingPTT() {
	    return isUsePtt();
    }

    public static boolean getUseMessageTab() {
        boolean use = true;
        switch (SET_COMPANY) {
            case UUH:
            case SKDND:
            case MCDONALDS:
            case GWANGJUNAMGU:
            case KWATER:
            case HIT:
            case KNOC:
            case KPFIS:
            case KEPCO:
            case SHINHANDS:
            case PRUDENTIAL:
            case IBK:
            case PSS:
            case PRESIDENT:
                use = false;
                break;
        }
        return use;
    }

    public static boolean getDetailSNS() {
	    boolean use = true;
	    switch (SET_COMPANY) {
            case UUH:
            case KWATER:
                use = false;
                break;
        }
	    return use;
    }

    public static boolean enableP2PVideoCall() {
        boolean use = true;
        if(SET_COMPANY == PSS){
            use = false;
        }
        return use;
    }

	/**
	 * Stores its answer in ResourceDefine.useImageDownload on every path, so calling it also
	 * switches image download. The nine listed site codes are false without touching the database;
	 * other sites need the config value "Y" for USE_EDIT_PICTURE.
	 */
	public static boolean getMyProfileImgEdit() {
	    boolean isUse = false;
        switch (SET_COMPANY) {
            case UUH:
            case GOYANG:
            case LOTTECOM:
            case DAEJEON:
            case KEPCO:
            case KPFIS:
            case SACHEON:
            case PAJU:
            case PSNMARKETING:
                ResourceDefine.useImageDownload = isUse;
                return isUse;
        }

        String imgEdit = Database.instance().selectConfig("USE_EDIT_PICTURE");
        Log.d("IsMe", "BaseDefine getMyProfileImgEdit getValue:"+imgEdit);

        if (imgEdit != null && imgEdit.equals("Y")) {
            isUse = true;
            ResourceDefine.useImageDownload = isUse;
        } else {
            isUse = false;
            ResourceDefine.useImageDownload = isUse;
        }

        return isUse;
    }

    public static boolean getUseCustomNumber() {
        boolean result = false;
        switch(SET_COMPANY) {
            case KBS:
            case UUH:
            case SEOULCITY:
            case JEI:
            case BOEUN:
            case KEPCO:
            case YUSEONG:
            case ARISU:
            case PSNMARKETING:
            case ITS:
            case GURO:
                result = true;
                break;
        }
        return result;
    }

    public static boolean getRquestToServeroDefaultPassword() {
        boolean result = false;

        switch(SET_COMPANY) {
            case GWANGJUNAMGU:
                result = true;
                break;
        }
        return result;
    }

    public static boolean unReadCompleteAll() {
        boolean result = true;
        switch(SET_COMPANY) {
            case KORAIL:
            case KAIST:
            case SUWON:
            case SINFO:
            case ANSAN:
                result = false;
                break;
        }
        return result;
    }

    public static boolean getUseMyChatting() {
        boolean result = false;

        if(BaseDefine.SET_COMPANY == AMOTECH) {
            result = true;

        }
        return result;
    }

    /**
     * Also stores its answer in the usePhoneState field, so reading that field before this method
     * runs gives the initial false. Only codes 23 and 28 are true; the case for 1 gives the same
     * false as the default.
     */
    public static boolean getUsePhoneState() {
        switch(BaseDefine.SET_COMPANY) {
            case 1:  usePhoneState = false; break;
            case 23: usePhoneState = true; break;
            case 28: usePhoneState = true; break;
            default: usePhoneState = false; break;
        }
        return usePhoneState;
    }

    public static boolean getFmcMidnightAlarm() {
        boolean result = false;
        switch(BaseDefine.SET_COMPANY) {
            // Literal 19 is the code written 0X13 among the constants.
            case 19:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Decides by product type first: types 1 and 4 never get emoticons; types 3 and 7 get them
     * except for site codes 11, 35, 49 and 53; every other type, including 0x05, keeps true.
     */
    public static boolean getUseEmoticon() {
        boolean result = true;
        switch(whatIsVersion()) {
            case MAIN_TYPE_CALL:
            case MAIN_TYPE_CLOUD_IPT:
                result = false;
                break;
            case MAIN_TYPE_CALL_TALK:
            case MAIN_TYPE_CALL_TALK_PTT:
            {
                switch(SET_COMPANY) {
                    case PAIK:
                    case KEPCO:
                    case KWATER:
                    case IBK:      result = false; break;

                }
                break;
            }
        }
        return result;
    }

    public static boolean getUseUploadSqliteFile() {
        boolean result = false;
        whatIsVersion();
        return result;
    }

    public static boolean getUseKeypadLogo() {
        boolean result = false;
        switch(SET_COMPANY) {
            case KBS:
            case IIAC:
            case KBIZ:
            case EX:
                result = true;
                break;
        }
        return result;
    }

    public static boolean getChatRoomUserDetail() {
        boolean result = true;

        switch(SET_COMPANY) {
            case KORAIL:
            case GOYANG:
            case IIAC:
            case SUWON:
            case SINFO:
            case ANSAN:
            case AMOTECH:
            case KAIST:
            case CS:
            case PAIK:
            case UUH:
            case KBIZ:
            case CHEONGJU:
            case LOTTEGROUP:
                result = false;
                break;
        }
        return result;
    }

    public static boolean getUseContactTab(Context context) {
        boolean result = false;
        // READ_CONTACTS and WRITE_CONTACTS must both be granted before the site list is consulted;
        // with either missing the answer is false for every site. The overload without a context
        // skips this permission check.
        if(context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                (context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            switch(SET_COMPANY) {
                case KORAIL:
                case SKDND:
                case LOTTECOM:
                case GURO:
                case KWATER:
                case PAIK:
                case UUH:
                case PSS:
                case PRESIDENT:
                    result = false;
                    break;
                default:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public static boolean getUseKeypadTab() {
        boolean result = true;

        if(SET_COMPANY == SKDND
                || SET_COMPANY == PSS
                || SET_COMPANY == PRESIDENT) {
            result = false;
        }

        return result;
    }

	public static boolean getUseContactTab() {
        boolean result = true;

        switch(SET_COMPANY) {
            case KORAIL:
            case SKDND:
            case LOTTECOM:
            case GURO:
            case PAIK:
            case UUH:
                result = false;
                break;

        }

        // Codes 54 and 55 are turned off after the switch, giving the same result as listing them
        // in it.
        if(SET_COMPANY == PSS
                || SET_COMPANY == PRESIDENT) {
            result = false;
        }
        return result;
    }

    public static boolean getUseBuddyTab() {
        boolean result = true;

        switch(SET_COMPANY) {
            case UUH:
            case LOTTEGROUP:
            case SKDND:
            case GOYANG:
            case LOTTECOM:
            case HYUNDAIDFS:
            case MCDONALDS:
            case SEOULCITY:
            case BOEUN:
            case PSNMARKETING:
            case ITS:
            case GURO:
            case DAEJEON:
            case ALPS:
            case KEPCO:
            case SHINHANDS:
            case PRUDENTIAL:
            case KNOC:
            case KPFIS:
            case GG:
            case GWANGJUNAMGU:
            case YUSEONG:
            case GANGSEO:
            case TAEBAEK:
            case ARISU:
            case EPHOSP:
            case KWATER:
            case SACHEON:
            case IBK:
            case PSS:
            case PRESIDENT:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Starts from getFmcModule, so with the current product type it is false for every site; code
     * 17 is forced to false even when the module is present.
     */
    public static boolean getUseMissedCallNoti() {
        boolean result = getFmcModule();

        switch(SET_COMPANY) {
            case SKDND:
                result = false;
                break;
        }
        return result;
    }

    public static boolean getUseSecureCapture() {
        // Debug builds never block capture, but only when a context exists to check; after that
        // codes 1, 17, 23 and 38 are exempt and every other site follows the useSecureCapture
        // field.
        if (null != context && isDebuggable(context)) return false;
	    if(SET_COMPANY == BUNDLE || SET_COMPANY == SKDND || SET_COMPANY == SEOULCITY || SET_COMPANY == SAMSUNGCLOUDIPT) {
	        return false;
        }
	    return useSecureCapture;
    }

    public static boolean getLogoutBtnEnable() {
        boolean use = true;
        switch (SET_COMPANY) {
            case SKDND:
                use = false;
                break;
        }
        return use;
    }

    public static boolean getUseStartOrg() {
        boolean result = false;

        switch(SET_COMPANY) {
            case CHEONGJU:
            case SKDND:
            case SEOULCITY:
            case BOEUN:
            case GG:
            case YP:
            case GWANGJUNAMGU:
                result = true;
                break;
        }
        return result;
    }

    public static boolean getUseOrgOneDepthShow() {
        boolean result = false;

        switch(SET_COMPANY) {
            case HANAM:
            case BOEUN:
            case SACHEON:
            case GG:
            case YP:
            case YUSEONG:
            case GANGSEO:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns a count, not a flag: 4 for the ten listed codes, 3 for code 17 and 0 for every other
     * site.
     */
    public static int getWorkMakeCallNumCutLength() {
        int result = 0;
        switch(SET_COMPANY) {
            case SUWON:
            case PAJU:
            case PRUDENTIAL:
            case HANAM:
            case KNOC:
            case KPFIS:
            case LOTTECOM:
            case HYUNDAIDFS:
            case MCDONALDS:
            case SEOULCITY:
                result = 4;
                break;
            case SKDND:
                result = 3;
                break;
        }

        return result;
    }

    public static boolean getUseOrgTab() {
        boolean result = true;

        switch(SET_COMPANY) {
            case MCDONALDS:
                result = false;
                break;
        }
        return result;
    }

    public static boolean getUseBookMarkTab() {
        boolean result = true;
        switch(SET_COMPANY) {
            case KORAIL:
            case SKDND:
            case GWANGJUNAMGU:
            case PSS:
            case PRESIDENT:
                result = false;
                break;
        }
        return result;
    }

    public static boolean getUseCallLogTab() {
        boolean result = true;

        switch(SET_COMPANY) {
            case SKDND:
                result = false;
                break;

            // Code 43 shows the call log only when getFmcModule is true; codes 17, 54 and 55 hide
            // it; all others show it.
            case GWANGJUNAMGU:
                result = getFmcModule();
                break;

            case PSS:
            case PRESIDENT:
                result = false;
                break;

        }
        return result;
    }

    /**
     * Only code 43 can return true, and only when getFmcModule is false, the opposite of
     * getUseCallLogTab for that site.
     */
    public static boolean getMessengerModuleUseContactAndCallLog() {

        switch(SET_COMPANY) {
            case GWANGJUNAMGU:
                return getFmcModule() ? false : true;

        }
        return false;
    }

    public static String phoneNumberHyphenAdd(String number) {
        // For code 35, inputs shorter than 9 characters come back untouched, before spaces are
        // even removed.
        if (SET_COMPANY == KEPCO && number.length() < 9) {
            return number;
        }
        // An empty string returns an empty string here; a null number throws at the first method
        // call on it.
        if (number.equals("")) {
            return "";
        }
        String result = number.replaceAll(" ", "");
        boolean international = false;
        // A leading +82 is rewritten to 0 so the length rules below see the domestic form;
        // international puts the prefix back at the end.
        if (result.startsWith("+82")) {
            result = result.replaceAll("\\+82", "0");
            international = true;
        }
        result = result.replaceAll("-", "");
        // Eleven digits: the middle group is greedy, so "01012345678" becomes "010-1234-5678".
        if (result.length() == 11) {
            result = result.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        } else if (result.length() == 8) {
            result = result.replaceAll("(\\d{4})(\\d{4})", "$1-$2");
        } else if (result.indexOf("02") == 0) {
            result = result.replaceAll("(\\d{2})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        } else {
            // Other lengths use a three-digit first group: "0311234567" becomes "031-123-4567";
            // inputs the pattern cannot match, such as seven digits, come back without hyphens.
            result = result.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        }
        // The leading 0 is dropped again after the prefix, so "+82 10 1234 5678" ends as
        // "+82-10-1234-5678".
        return international ? "+82-" + result.substring(1) : result;
    }

    public static boolean getUseSyncServerTime() {
        return SET_COMPANY == PSS || SET_COMPANY == HIT;
    }

    /**
     * Defaults to 1 when no value is stored, yet returns 0 when reading throws.
     */
    public static long getServerTimeIntervalSign(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            return pref.getLong("PREF_SERVER_TIME_INTERVAL_SIGN", 1L);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Zero when nothing is stored or reading fails; the sign is kept separately by
     * getServerTimeIntervalSign.
     */
    public static long getServerTimeInterval(Context context) {
        long interval = 0L;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            interval = pref.getLong("PREF_SERVER_TIME_INTERVAL", 0L);
        } catch (Exception e) {}
        return interval;
    }

    public static boolean putLongSharePref(Context context, String key, Long data) {
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, data);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getUseMobileStatus() {
        return SET_COMPANY != SACHEON;
    }

    public static boolean getUseDeviceFavoriteList() {
        return SET_COMPANY != KWATER;
    }

    public static boolean getUseDeviceContactList() {
        return SET_COMPANY != KWATER;
    }

    /**
     * These four codes also make getUseRootingCheck return false.
     */
    public static boolean getUseVGuardModule() {
        switch(SET_COMPANY) {
            case BOEUN:
            case DAEJEON:
            case KEPCO:
            case YUSEONG:
                return true;
        }
        return false;
    }

    /**
     * Returns the CRC-32 that the installed APK's zip directory records for classes.dex, read from
     * the entry rather than recomputed; the ZipFile is closed by try-with-resources. If the APK
     * has no entry of that name, getEntry returns null and the call throws.
     */
    public static long getAppCRC(Context context) throws Exception {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        try (ZipFile zipFile = new ZipFile(appInfo.sourceDir)) {
            return zipFile.getEntry("classes.dex").getCrc();
        }
    }

    /**
     * First digest from getSignatures, or null when no signing information is available.
     */
    public static String getAppHash(Context context) {
        List<String> signatures = getSignatures(context.getPackageManager(), context.getPackageName());
        if (signatures != null && signatures.size() > 0) {
            return signatures.get(0);
        }
        return null;
    }

    /**
     * From API 28 the signing info is used: with several signers, the digests of all current APK
     * signers; with a single signer, the digests of its certificate history. Older releases read
     * the legacy signatures array, and a missing package gives null.
     */
    private static List<String> getSignatures(PackageManager pm, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pinfo != null && pinfo.signingInfo != null) {
                    if (pinfo.signingInfo.hasMultipleSigners()) {
                        return signatureDigest(pinfo.signingInfo.getApkContentsSigners());
                    }
                    return signatureDigest(pinfo.signingInfo.getSigningCertificateHistory());
                }
                return null;
            }
            PackageInfo pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pinfo != null && pinfo.signatures != null && pinfo.signatures.length != 0
                    && pinfo.signatures[0] != null) {
                return signatureDigest(pinfo.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return null;
    }

    /**
     * SHA-256 of the certificate bytes as Base64 without line breaks; 32 digest bytes always give
     * 44 characters, the last one a single "=" pad.
     */
    private static String signatureDigest(Signature signature) {
        byte[] bytes = signature.toByteArray();
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Null entries are skipped, so the list can be shorter than the array; a signature whose
     * digest fails is added as null.
     */
    private static List<String> signatureDigest(Signature[] signatures) {
        List<String> digests = new ArrayList<>();
        for (Signature signature : signatures) {
            if (signature != null) {
                digests.add(signatureDigest(signature));
            }
        }
        return digests;
    }

    public static boolean getUseRootingCheck() {
        // Sites for which getUseVGuardModule is true and debug builds skip the check; otherwise
        // the useRootingCheck field decides.
        if(getUseVGuardModule()) return false;

        if(isDebuggable(context)) return false;

        return useRootingCheck;
    }

    public static boolean getUseSearchResultCall() {
        if(SET_COMPANY != KWATER) {
            return false;
        }
        return true;
    }

    public static boolean getCopyContent() {
        switch(SET_COMPANY) {
            case HITEJINRO:
            case KCU:
            case PSS:
            case PRESIDENT:
                return false;
            default:
                return true;
        }
    }

    public static boolean getUseTalkContentReply() {
        return SET_COMPANY != HITEJINRO && SET_COMPANY != KCU;
    }

    public static boolean getUseNativeCallPcidMenu() {
        return SET_COMPANY == EX || SET_COMPANY == KEPCO;
    }

    public static boolean getUsePhotoViewScaleMove() {
        return SET_COMPANY != KEPCO;
    }

    public static boolean useLockIntervalTime() {
        return SET_COMPANY == IBK;
    }

    public static boolean getPcidCallLogLimitDay() {
        return SET_COMPANY == IBK;
    }

    public static boolean checkLockAuthentificationWithInit() {
        return SET_COMPANY == IBK;
    }

    public static boolean getUseV3Module() {
        return SET_COMPANY == IBK;
    }

    public static String getV3LicenseKey() {
        if (SET_COMPANY != IBK) {
            return "";
        }
        // placeholder license key
        return "YOUR_V3_LICENSE_KEY";
    }

    public static String getUseEverSafeInitAppId() {
        // placeholder app ids
        return (SET_COMPANY != IBK) ? "YOUR_EVERSAFE_APP_ID_DEFAULT" : "YOUR_EVERSAFE_APP_ID_SITE";
    }

    public static boolean getUseEverSafeModule() {
        return SET_COMPANY == IBK;
    }

    public static boolean getUseCallInitToast() {
        return SET_COMPANY == IBK;
    }

    public static boolean getUseMotpLogin() {
        return SET_COMPANY == IBK;
    }

    public static boolean getUseLikeySoftKeyborad() {
        return SET_COMPANY == IBK;
    }

    /**
     * Hashes the password's bytes in the platform default charset with SHA-256 and returns 64
     * lowercase hex characters; the same input always yields the same output.
     */
    public static String getEncryptPwd(String pwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(pwd.getBytes());
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // String.format treats a negative byte as unsigned under %02x, so -1 prints as "ff"
            // and 10 as "0a"; each byte adds exactly two characters.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static boolean getUseDetailHideEmail() {
        switch(SET_COMPANY) {
            case SUWON:
            case GURO:
            case ARISU:
            case KWATER:
            case PSS:
            case PRESIDENT:
                return true;
        }
        return false;
    }

    public static boolean getUseMainLogotype() {
        return SET_COMPANY != PSS && SET_COMPANY != PRESIDENT;
    }

    public static boolean getOldPwdChangeAuth() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static boolean getNameLogin() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static boolean getUseBroadcastMessagePush() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    /**
     * 8192 bytes for codes 54 and 55, 4096 for every other site.
     */
    public static int getAttachFileBufferSize() {
        int size = 4096;
        switch(SET_COMPANY) {
            case PSS:
            case PRESIDENT:
                size = 8192;
                break;
            default: size = 4096;
                break;
        }
        return size;
    }

    public static boolean getUseRoominInvitedUserName() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static synchronized void LOG(Context context, String tag, String message, int level) {
        // Without a context nothing is written, not even to logcat.
        if (context == null) {
            return;
        }
        try {
            SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
            // Same first-read migration as getSoundAlert: a database value "Y" for FileLogWrite
            // enables file logging and is copied to "fileLog"; anything else, null included,
            // stores "N".
            String value = pref.getString("fileLog", "");
            if (value == null || value.equals("")) {
                SharedPreferences.Editor editor = pref.edit();
                String setValue = Database.instance().selectConfig("FileLogWrite");
                if (setValue != null && setValue.equals("Y")) {
                    editor.putString("fileLog", "Y");
                    value = "Y";
                } else {
                    editor.putString("fileLog", "N");
                    value = "N";
                }
                editor.commit();
            }
            if (value != null && value.equals("Y")) {
                try {
                    // Logcat always uses the class TAG, not the tag argument; levels outside 0 to
                    // 3 skip logcat but are still written to the file.
                    switch (level) {
                        case 0:
                            Log.d(TAG, message);
                            break;
                        case 1:
                            Log.i(TAG, message);
                            break;
                        case 2:
                            Log.w(TAG, message);
                            break;
                        case 3:
                            Log.e(TAG, message);
                            break;
                    }
                    // Each file line is Date.toString(), a tab, the tag, a tab and the message.
                    TextFileWriter(new Date() + "\t" + tag + "\t" + message);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static synchronized void TextFileWriter(String message) throws IOException {
        try {
            // Each pass calls both storage checks, so the shared counter moves twice per write and
            // the real storage state is queried about once every thousand writes; when that query
            // reports false, this write is dropped.
            if (!isExternalStorageAvailable() || !isAvailableExternalMemory()) {
                if (!isExternalStorageAvailable()) {
                    Log.e(TAG, "[Define] TextFileWriter isExternalStorageAvailable : false");
                    return;
                }
                if (!isAvailableExternalMemory()) {
                    Log.e(TAG, "[Define] TextFileWriter isAvailableExternalMemory : false");
                }
                return;
            }
            String dirPath = Environment.getExternalStorageDirectory().getPath() + LOG_DIR;
            Calendar calendar = Calendar.getInstance();
            String date = new SimpleDateFormat(LOG_DATE_FORMAT).format(calendar.getTime());
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // With LOG_PREFIX "/UI" and LOG_PATTERN "%g.log" the files are <external
            // storage>/smv/UI<yyyyMMdd>0.log and up; the date stays the one from when ui_fh was
            // first created, because later calls reuse that handler.
            String pattern = dirPath + LOG_PREFIX + date + LOG_PATTERN;
            try {
                if (ui_fh == null) {
                    // Rotates at MAX_FILE_SIZE bytes over MAX_FILE_COUNT files and appends to
                    // existing files instead of truncating them.
                    ui_fh = new FileHandler(pattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
                }
                // The formatter is replaced on every call; it prefixes each record with month, day
                // and time to the millisecond and ends it with a newline.
                ui_fh.setFormatter(new Formatter() {
                    @Override
                    public String format(LogRecord record) {
                        Calendar now = Calendar.getInstance();
                        return new SimpleDateFormat(LOG_DATE_TIME_FORMAT).format(now.getTime())
                                + record.getMessage() + "\n";
                    }
                });
                ui_fh.publish(new LogRecord(Level.ALL, message));
            } catch (Exception e) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the storage state is only queried again every 2000 calls
    public static boolean isExternalStorageAvailable() {
        if (++checkStorageCheckCount < 2000) {
            return true;
        }
        checkStorageCheckCount = 0;
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // shares the call counter with isExternalStorageAvailable
    public static Boolean isAvailableExternalMemory() {
        if (++checkStorageCheckCount < 2000) {
            return true;
        }
        checkStorageCheckCount = 0;
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean getUseNeedPinRegister() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static boolean getUseChecksumAuth() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static boolean getUsePinRegisterServerAuth() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static boolean getUseSelectiveReject() {
        return SET_COMPANY == KEPCO;
    }

    public static boolean useAutoLogoutMenu() {
        return SET_COMPANY == KWATER;
    }

    public static boolean usePhotoViewSave() {
        switch(SET_COMPANY) {
            case KEPCO:
            case KWATER:
            case SACHEON:
            case PSS:
            case PRESIDENT:
                return false;
        }
        return true;
    }

    /**
     * Types 1 and 4 return a fixed name; types 3 and 7 add a suffix to the app_name resource for
     * codes 35, 49 and 53 and return a fixed text for other sites; every other type returns
     * app_name alone.
     */
    public static String getDefaultAppName() {
        switch (whatIsVersion()) {
            case MAIN_TYPE_CALL:
            case MAIN_TYPE_CLOUD_IPT:
                return "sCalling";
            case MAIN_TYPE_CALL_TALK:
            case MAIN_TYPE_CALL_TALK_PTT:
                if (SET_COMPANY == KEPCO) {
                    return getContext().getString(R.string.app_name) + " \uc0ac\uc6a9\uc124\uc815";
                }
                if (SET_COMPANY == KWATER || SET_COMPANY == IBK) {
                    return getContext().getString(R.string.app_name) + " \uc0ac\uc6a9";
                }
                return "FMC \uc124\uc815 \uc0ac\uc6a9";
            default:
                return getContext().getString(R.string.app_name);
        }
    }

    public static boolean getUseNativeCallView() {
        switch(SET_COMPANY) {
            case LOTTECOM:
            case GURO:
            case KEPCO:
            case PRUDENTIAL:
            case GWANGJUNAMGU:
            case ARISU:
            case KWATER:
            case IBK:
                return false;
        }
        return true;
    }

    public static boolean getUseCallLogXmlSync() {
        return SET_COMPANY == KEPCO || SET_COMPANY == KWATER;
    }

    public static boolean getUserInfoPhotoView() {
        return SET_COMPANY != KWATER;
    }

    public static boolean getUseTreePartCount() {
        switch(SET_COMPANY) {
            case KEPCO:
            case KWATER:
            case SACHEON:
            case PSS:
            case PRESIDENT:
                return false;
        }
        return true;
    }

    public static boolean getUseBusinessInfo() {
        return SET_COMPANY != KEPCO && SET_COMPANY != KWATER;
    }

    public static boolean getOfficeStatusReplacedNick() {
        return SET_COMPANY == KEPCO;
    }

    public static String getCompanyNameIndexByUserSearch() {
        return Database.instance().selectConfig("COMPANY_NAME_INDEX");
    }

    public static String getBirthdayNameIndexByUser() {
        return Database.instance().selectConfig("BIRTHDAY_NAME_INDEX");
    }

    public static String gettrophyNameIndexByUser() {
        return Database.instance().selectConfig("TROPHY_NAME_INDEX");
    }

    public static String nameParseOfficeStatus(String[] names) {
        String officeStatus = null;
        if (names == null) {
            return null;
        }
        // Only site code 35, through getOfficeStatusReplacedNick, looks anything up; every other
        // site returns null.
        if (getOfficeStatusReplacedNick()) {
            String indexValue = getSharedPrefString("OFFICE_STATUS_INDEX");
            Log.d("AtSmart", "[BaseDefine] nameParseOfficeStatus site:examplecorp. get OFFICE_STATUS_INDEX:" + indexValue);
            if (indexValue != null && !indexValue.isEmpty()) {
                try {
                    int index = Integer.parseInt(indexValue);
                    // Example: index "2" with names {"a","b","c"} returns "c", and "3" returns
                    // null. A negative index other than -1 throws inside the try and also ends as
                    // null, as does text that is not a number.
                    if (index != -1 && names.length > index) {
                        officeStatus = names[index];
                        Log.d("AtSmart", "[BaseDefine] nameParseOfficeStatus site:examplecorp. setOfficeSatus:" + officeStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return officeStatus;
    }

    public static boolean getUseContactOptionSaveMenu() {
        return SET_COMPANY != KWATER;
    }

    public static boolean getUseLocationPermission() {
        return SET_COMPANY != KEPCO && SET_COMPANY != KWATER && SET_COMPANY != IBK;
    }

    public static boolean getUseContactFavoritList() {
        return SET_COMPANY == KEPCO || SET_COMPANY == KWATER || SET_COMPANY == SACHEON;
    }

    public static boolean getUseFavoriteOrgUser() {
        short ver = whatIsVersion();
        return ver == MAIN_TYPE_CALL_TALK || ver == MAIN_TYPE_CALL_TALK_PTT;
    }

    public static boolean getUsePushBadge() {
        switch(SET_COMPANY) {
            case HITEJINRO:
            case KCU:
            case PSS:
            case PRESIDENT:
            case GBE:
                return true;
        }
        return false;
    }

    public static String getContactIdFromCallLogNumber(Context context, String findName, String number) {
        ContentResolver resolver = BaseDefine.context.getContentResolver();
        String contactId = null;
        // The permission and site check uses the passed context, while the resolver above comes
        // from the shared context.
        if (!getUseContactTab(context)) {
            return null;
        }
        // When getUseNativeCallView is false, only the part of the name before the first space is
        // matched, so "A B" is searched as "A".
        if (!getUseNativeCallView() && findName.contains(" ")) {
            findName = findName.substring(0, findName.indexOf(" "));
        }
        Log.d("AtSmart", "getContactIdFromCallLogNumber3 findNames:" + findName + ", number:" + number);
        String[] projection = {"_id", "display_name", "number"};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor;
        try {
            // If PhoneLookup throws IllegalArgumentException, the phone data filter URI is queried
            // instead, with data1 in place of number; only _id and display_name are read from
            // either result.
            cursor = resolver.query(uri, projection, null, null, null);
        } catch (IllegalArgumentException e) {
            cursor = resolver.query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode(number)), new String[]{"_id", "display_name", "data1"}, null, null, null);
        }
        while (cursor.moveToNext()) {
            String phoneContactId = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            Log.d("AtSmart", "getContactIdFromCallLogNumber3 phoneContactID:" + phoneContactId + ", name:" + name);
            // The first row whose display name equals or contains findName wins, so an empty
            // findName matches the first row.
            if (findName.equals(name) || name.contains(findName)) {
                contactId = phoneContactId;
                break;
            }
        }
        cursor.close();
        return contactId;
    }

    /**
     * Zero or negative stored times read as 0; a null stored through setFmcLastClickTime fails
     * when unboxed in the comparison and is also reported as 0.
     */
    public static Long getFmcLastClickTime() {
        try {
            if (mLastClickTime <= 0L) {
                return 0L;
            }
            return mLastClickTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static void setFmcLastClickTime(Long lastClickTime) {
        BaseDefine.mLastClickTime = lastClickTime;
    }

    /**
     * Counts UTF-16 code units equal to c: countChar("a#b#c", '#') is 2.
     */
    public static long countChar(String text, char c) {
        return text.chars().filter(ch -> ch == c).count();
    }

    public static boolean getUseNetworkSetting() {
        boolean result = true;
        // Codes 49 and 53, the latter written 0X35 among the constants, hide the network setting.
        if(SET_COMPANY == 49 || SET_COMPANY == 53) {
            result = false;
        }
        return result;
    }

    public static boolean getUseAutoDndSetting() {
        boolean result = true;

        if(SET_COMPANY == 49) {
            result = false;
        }


        return result;
    }

    public static boolean getUseCallFwdSetting() {
        boolean result = true;

	    if(SET_COMPANY == 49) {
            result = false;
        }

        return result;
    }

    public static boolean getUseWarningBeepSetting() {
        boolean result = true;

        if(SET_COMPANY == 49) {
            result = false;
        }

        return result;
    }

    public static boolean isProvInfoChangable() {
        boolean result = true;

        if(SET_COMPANY == 49) {
            result = false;
        }

        return result;
    }

    public static boolean isProvInfoHide() {
        boolean result = false;

        if(SET_COMPANY == 49) {
            result = true;
        }

        return result;
    }

    /**
     * Codes 38 and 49, independent of getFmcModule, unlike getUseMissedCallNoti.
     */
    public static boolean needMissedCallNoti() {
        boolean result = false;

        if(SET_COMPANY== 38 || SET_COMPANY== 49) {
            result = true;
        }

        return result;
    }

    public static boolean useEmplSearchAdd() {
        boolean result = false;

        // Product types 3, 4 and 7.
        switch(whatIsVersion()){
            case MAIN_TYPE_CLOUD_IPT:
            case MAIN_TYPE_CALL_TALK_PTT:
            case MAIN_TYPE_CALL_TALK: {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean useFavoriteAdd() {
        boolean result = false;
        switch(SET_COMPANY) {
            case 53:  result = true; break;
            default:  result = false; break;
        }
        return result;
    }

    public static boolean useSystemRec() {
        return SET_COMPANY != KEPCO;
    }

    public static boolean getUsePcidSetting() {
        return SET_COMPANY != KEPCO;
    }

    public static boolean getUsePhonebookName() {
        return SET_COMPANY != KEPCO && SET_COMPANY != KWATER;
    }

    public static boolean getUsePositionTrim() {
        return SET_COMPANY == KEPCO || SET_COMPANY == SAMSUNGCLOUDIPT;
    }

    public static boolean getUseMissedCallName() {
        return SET_COMPANY == KEPCO;
    }

    public static boolean getUseOutgoingCallWarning() {
        return SET_COMPANY == IBK;
    }

    public static boolean useVerticalPicture() {
        return SET_COMPANY == KEPCO || SET_COMPANY == SAMSUNGCLOUDIPT;
    }

    public static boolean isIBKpkg() {
        return SET_COMPANY == IBK;
    }

    /**
     * Kept in its own "UUID" file and written with apply, so the write completes in the
     * background; a whitespace-only stored value counts as empty and is replaced.
     */
    public static String getUUID(Context context) {
        SharedPreferences pref = context.getSharedPreferences("UUID", Activity.MODE_PRIVATE);
        String uuid = pref.getString("uuid", "").trim();
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
        return uuid;
    }

    public static boolean getUseMagicse2Module() {
        return SET_COMPANY == PSS || SET_COMPANY == PRESIDENT;
    }

    public static String GetCarriorsInformationNumber(Context context) {
        try {
            ArrayList<String> numbers = new ArrayList<>();
            SubscriptionManager manager = SubscriptionManager.from(context);
            Log.d("AtSmart", "GetCarriorsInformation start");
            List<SubscriptionInfo> subInfoList = manager.getActiveSubscriptionInfoList();
            Log.d("AtSmart", "GetCarriorsInformation subInfoList:" + subInfoList.toString());
            if (Build.VERSION.SDK_INT >= 33) {
                for (SubscriptionInfo info : subInfoList) {
                    int subId = info.getSubscriptionId();
                    String phoneNumber = manager.getPhoneNumber(subId);
                    if (phoneNumber != null && !phoneNumber.isEmpty()) {
                        numbers.add(phoneNumber);
                    }
                    Log.d("AtSmart", "GetCarriorsInformation SubscriptionManager subId:" + subId);
                    Log.d("AtSmart", "GetCarriorsInformation SubscriptionManager getNumber:" + phoneNumber);
                }
            } else {
                for (SubscriptionInfo info : subInfoList) {
                    int subId = info.getSubscriptionId();
                    String number = info.getNumber();
                    if (number != null && !number.isEmpty()) {
                        numbers.add(number);
                    }
                    Log.d("AtSmart", "GetCarriorsInformation SubscriptionInfo subId:" + subId);
                    Log.d("AtSmart", "GetCarriorsInformation SubscriptionInfo getNumber:" + number);
                }
                String line1Number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                if (line1Number != null && !line1Number.isEmpty()) {
                    Log.d("AtSmart", "GetCarriorsInformation getLine1Number:" + line1Number);
                    numbers.add(line1Number);
                }
            }
            // Only the first non-empty number is returned, so with several SIMs the order of the
            // active subscription list decides; no number, a null list or any exception, such as a
            // missing phone permission, gives an empty string.
            if (numbers.size() > 0) {
                Log.d("AtSmart",
                        "GetCarriorsInformation result arr size:" + numbers.size() + ", value:" + numbers.toString() + ", 0:"
                        + numbers.get(0));
                return numbers.get(0);
            }
            Log.d("AtSmart", "GetCarriorsInformation result arr size 0");
            return "";
        } catch (Exception e) {
            Log.d("AtSmart", "GetCarriorsInformation exception:" + e.getMessage());
            return "";
        }
    }

    /**
     * Only an exact "Y" counts; unlike the sound and vibrator flags there is no database fallback,
     * and the context argument must not be null.
     */
    public static boolean getUseSoltaTo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE);
        String value = pref.getString("useSoltaToEncoding", "");
        Log.d(TAG, "getUseSoltaTo use:" + value);
        if (value.equals("Y")) {
            return true;
        }
        return false;
    }

	/**
	 * From here to the end each method returns a constant, whatever SET_COMPANY and version hold.
	 */
	public static boolean getAuthWriteMessage() {
	    return true;
	}

    public static boolean getRoomCloseSend() {
        return true;
    }

    public static boolean getUseBroadcastMessage() {
        return false;
    }

    public static boolean getUseKeypadOrgSearh() {
        return false;
    }

	public static boolean isUseAudioConference() {
		return false;
	}

	public static boolean isUseVideoConference() {
	    return false;
    }

    public static boolean getChatRoomName() {
        return true;
    }

    public static boolean getTalkBackgoundMark() {
        return false;
    }

    public static boolean getUseUrlSchemeSso() {
        return false;
    }

    public static boolean isPrivateFmcNumberInUserInfo() {
        return false;
    }

    public static boolean isPrivateWorkNumberInUserInfo() {
        return false;
    }

    public static boolean useBandwidthConfig() {
        return false;
    }
}
