/*
 * Defines a flat table of int message codes. MSG_CONNECTED is the base at 0x0301 (769) and
 * MSG_NAME sits one above it. Every later code is written as MSG_NAME plus a fixed offset, so the
 * codes run without gaps from 769 up to 1001, and FINISH marks one past the top. Callers share no
 * state through this class; they only compare integers against these fields. Every field except
 * FINISH is a compile-time constant, which the compiler copies into the classes that use it, so
 * changing a value means rebuilding those classes too.
 */
package kr.co.zalsania.attalk.service;

/**
 * The class holds only static fields and no methods. The implicit public constructor can still be
 * called, but an instance carries no data of its own.
 */
public class MessageDefine {

	/**
	 * 0x0301 is 3 × 256 + 1 = 769, the lowest code in the table. Every other code derives from
	 * this base through MSG_NAME, so moving it shifts all of them by the same amount.
	 */
	public static final int MSG_CONNECTED                            = 0x0301;// 768+1
	/**
	 * MSG_NAME = 770 is the anchor for all the offsets below, and MSG_NAME + k equals 770 + k. For
	 * example, MSG_LOGOUT at offset 13 comes out as 783.
	 */
	public static final int MSG_NAME                                 = MSG_CONNECTED + 1;
	/**
	 * MSG_NICK is chained from MSG_NAME instead of written as an offset, but it lands on 771, the
	 * value MSG_NAME + 1 would give, so offset 1 is already taken.
	 */
	public static final int MSG_NICK                                 = MSG_NAME + 1;
	/**
	 * From here on, each code is MSG_NAME plus an explicit offset. The offsets run 2, 3, 4 … 231
	 * with no repeats, so two names share a value only if an offset is reused by hand.
	 */
	public static final int MSG_USER_POPUP                           = MSG_NAME + 2;
	public static final int MSG_RESERVED_START                       = MSG_NAME + 3;
	public static final int MSG_NEW_MESSAGE                          = MSG_NAME + 4;
	public static final int MSG_MESSAGE_READ                         = MSG_NAME + 5;
	public static final int MSG_TALK                                 = MSG_NAME + 6;
	public static final int MSG_NEW_TALK_RECEIVED                    = MSG_NAME + 7;
	public static final int MSG_SEND_TALK_TO_SERVER                  = MSG_NAME + 8;
	public static final int MSG_NEW_NOTIFY                           = MSG_NAME + 9;
	public static final int MSG_RESET_NEW_PASSWORD                   = MSG_NAME + 10;
	public static final int MSG_AUTHORIZATION                        = MSG_NAME + 11;
	public static final int MSG_STOP_SERVICE                         = MSG_NAME + 12;
	public static final int MSG_LOGOUT                               = MSG_NAME + 13;
	public static final int MSG_REQUEST_BUDDY                        = MSG_NAME + 14;
	public static final int MSG_REQUEST_ORGANIZATION                 = MSG_NAME + 15;
	public static final int MSG_PART                                 = MSG_NAME + 16;
	public static final int MSG_USER                                 = MSG_NAME + 17;
	public static final int MSG_MYFOLDER                             = MSG_NAME + 18;
	public static final int MSG_MYFOLDER_END                         = MSG_NAME + 19;
	public static final int MSG_SEND                                 = MSG_NAME + 20;
	public static final int MSG_LOGIN_READY                          = MSG_NAME + 21;
	public static final int MSG_LOGIN_COMPLETE                       = MSG_NAME + 22;
	public static final int MSG_ICON                                 = MSG_NAME + 23;
	public static final int MSG_PHONESTATUS                          = MSG_NAME + 24;
	public static final int MSG_MOBILEICON                           = MSG_NAME + 25;
	public static final int MSG_ORGANIZATIONEND                      = MSG_NAME + 26;
	public static final int MSG_GMS_REFRESH                          = MSG_NAME + 27;
	public static final int MSG_USER_ACTION                          = MSG_NAME + 28;
	public static final int MSG_DELETE_ALL                          = MSG_NAME + 29;
	/**
	 * MSG_SELECTCHANGED (offset 30, value 800) and MSG_SELECT_CHANGED (offset 72, value 842) are
	 * separate codes, not aliases. A sender and its receiver must use the same spelling, or their
	 * integers will not match.
	 */
	public static final int MSG_SELECTCHANGED                                = MSG_NAME + 30;
	public static final int MSG_REDRAW                                 = MSG_NAME + 31;
	public static final int MSG_FMCSEND                              = MSG_NAME + 32;
	public static final int MSG_OPEN_TALK                            = MSG_NAME + 33;
	public static final int MSG_SEND_MESSAGE                         = MSG_NAME + 34;
	public static final int MSG_AUDIO_CONFERENCE                     = MSG_NAME + 35;
	public static final int MSG_VIDEO_CONFERENCE                     = MSG_NAME + 36;
	public static final int MSG_SEARCHEND                     = MSG_NAME + 37;
	/**
	 * MSG_NOT_NETWORK is 808 (offset 38), while MSG_NOTNETWORK further down is 926 (offset 156);
	 * code comparing against one will not match the other.
	 */
	public static final int MSG_NOT_NETWORK                     = MSG_NAME + 38;
	public static final int MSG_SEARCH_MAX_CNT                     = MSG_NAME + 39;
	public static final int MSG_SELECTTREEREMOVEALL                     = MSG_NAME + 40;
	/**
	 * MSG_CLEARITEM is 811 (offset 41) and MSG_CLEAR_ITEM is 844 (offset 74); like the
	 * select-changed pair, they are two distinct values.
	 */
	public static final int MSG_CLEARITEM                     = MSG_NAME + 41;
	public static final int MSG_SEARCHSTART                     = MSG_NAME + 42;
	public static final int MSG_POPUPUSERINFO                     = MSG_NAME + 43;
	public static final int MSG_CALLPHONE                     = MSG_NAME + 44;
	public static final int MSG_ACTIVITY_FINISH					= MSG_NAME + 45;
	public static final int MSG_SHOW_PROGRESS					= MSG_NAME + 46;
	public static final int MSG_HIDE_PROGRESS					= MSG_NAME + 47;
	public static final int MSG_ADD_SEARCH						= MSG_NAME + 48;
	public static final int MSG_UPDATE_ROOMINFO					= MSG_NAME + 49;
	public static final int MSG_REFRESH							= MSG_NAME + 50;
	public static final int MSG_NEWTALK_COUNT					= MSG_NAME + 51;
	public static final int MSG_USER_DETAIL						= MSG_NAME + 52;
	public static final int MSG_SEND_CHAT_COMPLETE_RESULT			= MSG_NAME + 53;
	public static final int MSG_DOWNLOAD_RESULT					= MSG_NAME + 54;
	public static final int MSG_SEND_COMPLETE					= MSG_NAME + 55;
	public static final int MSG_READ_COMPLETE					= MSG_NAME + 56;
	public static final int MSG_READ_COMPLETE_USER				= MSG_NAME + 57;
	public static final int MSG_SEND_FILE_COMPLETE_RESULT			= MSG_NAME + 58;
	public static final int MSG_REQUEST_USER_DETAIL_FAIL			= MSG_NAME + 59;
	public static final int MSG_MESSAGE_CONTEXT_MENU_RESULT       = MSG_NAME + 60 ;
	public static final int MSG_REFRESH_ITEM       				= MSG_NAME + 61 ;
	public static final int MSG_ADD_TALK						= MSG_NAME + 62;
	public static final int MSG_USER_CHANGED         				= MSG_NAME + 63;
	public static final int MSG_COMPLETE         				= MSG_NAME + 64;
	public static final int MSG_EMOTICON_POPUP         				= MSG_NAME + 65;
	public static final int MSG_TALK_BOOKMARK         				= MSG_NAME + 66;
	public static final int MSG_TALK_BACKGOUND_DATA_ADD       = MSG_NAME + 67;
	public static final int MSG_TALK_TITLE_CHANGE       = MSG_NAME + 68;
	public static final int MSG_TALK_ORIGINAL_ROOM_TITLE_CHANGE       = MSG_NAME + 69;
	
	public static final int MSG_SEARCH_ITEM_SELECTION = MSG_NAME + 70;
	public static final int MSG_BADGE_REFRESH = MSG_NAME + 71;
	/**
	 * 770 + 72 = 842, which differs from MSG_SELECTCHANGED's 800 above.
	 */
	public static final int MSG_SELECT_CHANGED = MSG_NAME + 72;
	public static final int MSG_DELETE = MSG_NAME + 73;
	public static final int MSG_CLEAR_ITEM = MSG_NAME + 74;
	public static final int MSG_SINGLE_DELETE_BOOKMARK = MSG_NAME + 75;
	public static final int MSG_SELECT_COUNT_BOOKMARK = MSG_NAME + 76;
	public static final int MSG_CALL_POPUP = MSG_NAME + 77;
	public static final int MSG_REFRESH_LIST				= MSG_NAME + 78;
	public static final int MSG_READ_COMPLETE_MSGID = MSG_NAME + 79 ;
	
	public static final int MSG_PUSH_BADGE_SYNC				= MSG_NAME + 80;
	public static final int MSG_UPLOAD_COMPLETE				= MSG_NAME + 81;
	public static final int MSG_UPLOAD_FAIL 					= MSG_NAME + 82;
	public static final int MSG_TAB_SELECT								= MSG_NAME + 83;
	public static final int MSG_TAB_SELECTED								= MSG_NAME + 84;
	public static final int MSG_UPDATE_ROOM								= MSG_NAME + 85;
	public static final int MSG_BADGE_RESET 				= MSG_NAME + 86;
	public static final int MSG_NEW_MCU							= MSG_NAME + 87;
	
	//select list messages
	public static final int MSG_SEARCH							= MSG_NAME + 88;
	public static final int MSG_SEARCH_FINISH							= MSG_NAME + 89;
	public static final int MSG_ARRIVE_BOTTOM						= MSG_NAME + 90;
	public static final int MSG_CONTACT_ADD						= MSG_NAME + 91;
	public static final int MSG_MENU					= MSG_NAME + 92;
	
	public static final int MSG_REFRESH_PHOTO = MSG_NAME + 93;
	
	/**
	 * MSG_SEND_NICK is 864, a different value from MSG_NICK (771).
	 */
	public static final int MSG_SEND_NICK     = MSG_NAME + 94;     //nick name 을 서버로 보낸다.
	/**
	 * MSG_PASSWORD_CHANGE is 865. MSG_PASSWORD_CHANGE_CALL (906) and MSG_PASSWORD_CHANGE_PSS (984)
	 * are separate codes.
	 */
	public static final int MSG_PASSWORD_CHANGE				= MSG_NAME + 95;     //화면으로 통지하는 패스워드 변경에 관련한 메시지
	public static final int MSG_REGISTER				= MSG_NAME + 96;     //화면으로 통지하는 등록에 관련한 메시지
	public static final int MSG_CHECKRESERVED				= MSG_NAME + 97;     //예약 메시지 전송 체크 요청
	public static final int MSG_REQUEST_LOGOUT				= MSG_NAME + 98;     // 로그아웃 요청
	public static final int MSG_REQUEST_LOGIN				= MSG_NAME + 99;     // 로그인 요청
	public static final int MSG_REQUEST_SEARCH				= MSG_NAME + 100;
	public static final int MSG_REQUEST_USERSTATUS				= MSG_NAME + 101;
	public static final int MSG_GETID	 	 	= MSG_NAME + 102;
	public static final int MSG_KEEPALIVE_ACTION	 	 	= MSG_NAME + 103;     // keepalive
	public static final int MSG_USERINFO	 	 	= MSG_NAME + 104;
	public static final int MSG_RESTART_SERVICE	 	 	= MSG_NAME + 105;     
	
	//myfolder
	public static final int MSG_MYFOLDER_USER_ADD						= MSG_NAME + 106;     
	public static final int MSG_MYFOLDER_USER_DEL						= MSG_NAME + 107;
	public static final int MSG_MYFOLDER_GROUP_ADD						= MSG_NAME + 108;     
	public static final int MSG_MYFOLDER_GROUP_MOD						= MSG_NAME + 109;
	public static final int MSG_MYFOLDER_GROUP_DEL						= MSG_NAME + 110;
	public static final int	MSG_MYFOLDER_SUB_GROUP_ADD					= MSG_NAME + 111;
	
	//fmc call state
	public static final int FMC_CALL_STATE = MSG_NAME + 112;
	public static final int MSG_PERSONAL_AGREE	= MSG_NAME + 113;    
	public static final int MSG_USER_MOBILE_INFO = MSG_NAME + 114;
	
	public static final int MSG_SEND_STATE = MSG_NAME + 115;
	
	public static final int MSG_ACTION_SCREEN_OFF = MSG_NAME + 116; 
	public static final int MSG_ACTION_SCREEN_ON = MSG_NAME + 117;
	
	public static final int MSG_DEVICE_INFO = MSG_NAME + 118;
	
	public static final int MSG_REQUEST_USER_DETAIL = MSG_NAME + 119;
	/**
	 * MSG_SERVICE_STOP is 890 (offset 120), while MSG_STOP_SERVICE near the top is 782 (offset
	 * 12); they are two distinct values.
	 */
	public static final int MSG_SERVICE_STOP = MSG_NAME + 120;
	public static final int MSG_SEND_VOIP_STATE = MSG_NAME + 121;
	public static final int MSG_REQUEST_DEFAULT_PWD = MSG_NAME + 122;
	/*
	 * MCI 통신시 에러상태값 새로 추가할 게 있으면 밑에 추가하세요
	 */
	public static final int MSG_NoApplication  = MSG_NAME + 123;
	public static final int MSG_NoApproval  = MSG_NAME + 124;
	public static final int MSG_Initialization  = MSG_NAME + 125;
	/**
	 * MSG_LOGIN is 896, separate from MSG_REQUEST_LOGIN (869), MSG_LOGIN_READY (791) and
	 * MSG_LOGIN_COMPLETE (792).
	 */
	public static final int MSG_LOGIN  = MSG_NAME + 126;
	public static final int MSG_MULTIUSER  = MSG_NAME + 127;
	public static final int MSG_NOUSER  = MSG_NAME + 128;
	public static final int MSG_NOPASSWORD  = MSG_NAME + 129;
	public static final int MSG_PASSPORT  = MSG_NAME + 130;
	public static final int MSG_BLOCK_USER  = MSG_NAME + 131;
	public static final int MSG_USERSTATUS  = MSG_NAME + 132;
	public static final int MSG_SETID  = MSG_NAME + 133;
	public static final int MSG_NOGRADE  = MSG_NAME + 134;
	public static final int MSG_PERMIT_WIFI_SSID = MSG_NAME + 135;
	
	public static final int MSG_PASSWORD_CHANGE_CALL  = MSG_NAME + 136;
	public static final int MSG_NO_TRAIL  = MSG_NAME + 137;
	public static final int MSG_NO_COPY  = MSG_NAME + 138;
	
	public static final int MSG_NO_DEVICE  = MSG_NAME + 139;
	public static final int MSG_PWD_COMPLETE  = MSG_NAME + 140;
	public static final int MSG_PWD_FAIL  = MSG_NAME + 141;
	public static final int MSG_INFO_SET_COMPLETE  = MSG_NAME + 142;
	public static final int MSG_INFO_SET_FAIL  = MSG_NAME + 143;
	public static final int MSG_NOPASSWORD_LOCK  = MSG_NAME + 144;
	public static final int MSG_GPKI_PASSPORT  = MSG_NAME + 145;
	public static final int MSG_TWOSTEPVERTIFICATION_AUTHCODE  = MSG_NAME + 146;
	public static final int MSG_TWOSTEPVERTIFICATION_FAILED_API  = MSG_NAME + 147;
	public static final int MSG_TWOSTEPVERTIFICATION_FAILED  = MSG_NAME + 148;
	public static final int MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY  = MSG_NAME + 149;
	public static final int MSG_TWOSTEPVERTIFICATION_SUCCESS  = MSG_NAME + 150;
	public static final int MSG_TWOSTEPVERTIFICATION_TIMER  = MSG_NAME + 151;
	public static final int MSG_TWOSTEPVERTIFICATION_TIMEOVER  = MSG_NAME + 152;
	public static final int MSG_CHANGE_BUDDY_LOCK = MSG_NAME + 153;
	public static final int MSG_CHANGE_ORG_LOCK = MSG_NAME + 154;
	public static final int MSG_POPUP = MSG_NAME + 155;
	/**
	 * 770 + 156 = 926, which does not equal MSG_NOT_NETWORK's 808.
	 */
	public static final int MSG_NOTNETWORK = MSG_NAME + 156;
	public static final int MSG_RECORD_SET = MSG_NAME + 157;
	
	public static final int MSG_BLOOTH_SET = MSG_NAME + 158;

	public static final int MSG_CHANGE_JOB = MSG_NAME + 159;
	
	public static final int MSG_APP_SUSPEND = MSG_NAME + 160;
	public static final int MSG_APP_RESUME = MSG_NAME + 161;
	
	public static final int MSG_APP_INIT_LOGOUT = MSG_NAME + 162;

	public static final int MSG_ADD_BOOKMARK = MSG_NAME + 163;
	public static final int MSG_REMOVE_BOOKMARK = MSG_NAME + 164;
	
	public static final int MSG_OPEN_TALK_FROM_BUDDYVIEW = MSG_NAME + 165;

	public static final int MSG_DELETE_TALK_FROM_BUDDYVIEW = MSG_NAME + 166;
	/**
	 * 대화 이름을 변경할때 사용하는 경우
	 */
	public static final int MSG_ROOM_NAME_FROM_BUDDYVIEW = MSG_NAME + 167;
	
	public static final int MSG_CHANGED_FAVORITE = MSG_NAME + 168;
	 
	
	/*
	 * 메시지 전송 결과의 성공/실패를 나타낸다.
	 */
	public static final int MSG_SEND_MESSAGE_COMPLETE = MSG_NAME + 169;
	
	public static final int MSG_REQUEST_ROOMINFO = MSG_NAME + 170;
	public static final int MSG_RESPONSE_ROOMINFO = MSG_NAME + 171;
	
	/*
	 * FMC 동영상통화 단말로부터 등록 요청이 있을때
	 * 기존에 등록이력이 없을 때 로그인 팝업을 선행함.
	 */
	public static final int MSG_LOGIN_AFTER_FMC_REGISTER_POPUP = MSG_NAME + 172;
	
	public static final int MSG_SEND_CARINFO = MSG_NAME + 173;
	public static final int MSG_RESPONSE_CARINFO = MSG_NAME + 174;
	public static final int MSG_RESPONSE_BOARDINFO = MSG_NAME + 175;
	public static final int MSG_RESPONSE_BOARDINFO_LIST = MSG_NAME + 176;
	public static final int MSG_RESPONSE_RECEIPTINFO = MSG_NAME + 177;
	public static final int MSG_RESPONSE_RECEIPTINFO_LIST = MSG_NAME + 178;
	public static final int MSG_SEND_RECEIPTINFO = MSG_NAME + 179;
	public static final int MSG_SEND_RECEIPTINFO_LIST = MSG_NAME + 180;
	public static final int MSG_SEND_CARINFO_LIST = MSG_NAME + 181;
	public static final int MSG_RESPONSE_CARINFO_LIST = MSG_NAME + 182; 
	/**
	 * 770 + 183 = 953, the last code in the group that starts at MSG_SEND_CARINFO (943).
	 */
	public static final int MSG_RELAY_TO_SERVER_PACKET = MSG_NAME + 183; 
	
	public static final int MSG_BADGE_COUNT = MSG_NAME + 184;
	
	/**
	 * vsp push ui control
	 */
	public static final int MSG_MESSAGE_DELETE = MSG_NAME + 185;
	public static final int MSG_MESSAGE_DELETE_ALL = MSG_NAME + 186;
	public static final int MSG_ALARM_READ = MSG_NAME + 187;
	public static final int MSG_ALARM_DELETE = MSG_NAME + 188;
	public static final int MSG_ALARM_DELETE_ALL = MSG_NAME + 189;
	public static final int MSG_DATA_SETTING = MSG_NAME + 190;
	
	public static final int MSG_CONTACT_EDIT = MSG_NAME + 191;
	public static final int MSG_CONTACT_DELETE = MSG_NAME + 192;
	public static final int MSG_SEARCHTAB_INIT = MSG_NAME + 193;
	public static final int MSG_RECENTS_SEARCH_LIST = MSG_NAME + 194;
	public static final int MSG_EVERSAFE_INFO = MSG_NAME + 195;
	public static final int MSG_EVERSAFE_RESPONSE = MSG_NAME + 196;
	
	/**
	 * push message send
	 */
	public static final int MSG_SEND_PUSH = MSG_NAME + 197;
	public static final int MSG_NOTICE_BOARD_REFRESH = MSG_NAME + 198;
	public static final int MSG_EDIT_FOCUS = MSG_NAME + 199;
	public static final int MSG_PIN_INIT = MSG_NAME + 200;
	public static final int MSG_PIN_WRONG = MSG_NAME + 201;
	
	public static final int MSG_UNDERCOVER = MSG_NAME + 202;
	public static final int MSG_CRC_ERROR = MSG_NAME + 203;
	public static final int MSG_DUALCONNECTION = MSG_NAME + 204;
	
	/**
	 * 770 + 205 = 975.
	 */
	public static final int MSG_DUALDEVICEKEY = MSG_NAME + 205;	//팝업처리
	
	public static final int MSG_DELAY_PROCESS = MSG_NAME + 206;
	public static final int MSG_PIN_REGISTER_COMPLETE = MSG_NAME + 207;
	
	public static final int MSG_PIN_REGISTER_FAIL = MSG_NAME + 208;
	public static final int MSG_VALIDATE_PIN_COMPLETE = MSG_NAME + 209;
	public static final int MSG_VALIDATE_PIN_FAIL = MSG_NAME + 210;
	public static final int MSG_CHECKSUM = MSG_NAME + 211;
	public static final int MSG_REFRESH_COMPLETE = MSG_NAME + 212;
	
	public static final int MSG_SET_PIN = MSG_NAME + 213;
	
	public static final int MSG_PASSWORD_CHANGE_PSS = MSG_NAME + 214;
	public static final int MSG_VALIDATE_PIN = MSG_NAME + 215;
	
	public static final int MSG_CHANGE_JOB_PSS = MSG_NAME + 216;
	public static final int MSG_APP_VERSION_CHECK = MSG_NAME + 217;
	
	public static final int MSG_SHARE = MSG_NAME + 218;
	public static final int MSG_WORK_STATUS = MSG_NAME + 219;
	public static final int MSG_WORK_REFRESH = MSG_NAME + 220;
	/**
	 * TYPE_SEND_PTT_MESSAGE takes its value from the same MSG_NAME sequence as its neighbours: 770
	 * + 221 = 991.
	 */
	public static final int TYPE_SEND_PTT_MESSAGE = MSG_NAME + 221;
	
	public static final int MSG_RELOAD_TALK = MSG_NAME + 222;
	public static final int MSG_CALLING = MSG_NAME + 223;
	public static final int MSG_CONFIG_END = MSG_NAME + 224; 
	public static final int MSG_ROOM_MASTER_CLOSE = MSG_NAME + 225;
	public static final int MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR = MSG_NAME + 226;
	public static final int MSG_INITIALIZE_CHAT_LIST = MSG_NAME + 227;
	
	/**
	 * MSG_HIERROR is 998 and MSG_NOSESSION is 999. Their follow-up codes below take 1000 and 1001.
	 */
	public static final int MSG_HIERROR = MSG_NAME + 228;
	public static final int MSG_NOSESSION = MSG_NAME + 229;
	
	public static final int MSG_HIERROR_FINISH = MSG_NAME + 230;
	/**
	 * Offset 231 gives 1001, the highest code in the table. messageId below must stay exactly one
	 * offset above whatever entry is last here.
	 */
	public static final int MSG_NOSESSION_RECONNECT_DELAY = MSG_NAME + 231;
	
	
	/**
	 * Do not Add message between Here and FINISH.
	 * Add message above Here.
	 */
	private static int messageId = MSG_NAME + 232; 
	
	/**
	 * FINISH equals 770 + 232 = 1002, so any int v with 769 ≤ v < FINISH is one of the codes
	 * above. It is copied from a non-final field, so it is fixed at class initialization rather
	 * than at compile time. As a result it cannot be used as a switch case label, and callers read
	 * it from this class at run time rather than holding an inlined copy.
	 */
	public static final int FINISH = messageId;
}
