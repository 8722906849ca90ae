/*
 * Holds app-wide constants, mutable static settings and small configuration helpers. Message
 * codes, string keys and tab codes are plain values shared with other classes. The nickname
 * helpers use the app database's config table through BaseDefine.context, while the preference
 * helpers use the private "talkConfig" SharedPreferences file. Static fields such as the display
 * size, nowTopActivity and regid are process-wide state that any caller may overwrite.
 */
package kr.co.zalsania.attalk.attalkapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;

import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;

public class BasicDefine {
	protected static final String TAG= "BasicDefineTAG";

	/**
	 * Handler message codes run from 0x1000 to 0x1011, with 0x100F not assigned here, so a new
	 * code must pick a value not already in this list.
	 */
	public static final int AM_REFRESH				= 0x1000;
	public static final int AM_APP_EXIT				= 0x1001;
	public static final int AM_REDRAW				= 0x1002;
	public static final int AM_CONFIRM_YES			= 0x1003;
	public static final int AM_STOP_SERVICE			= 0x1004;
	public static final int AM_ACTIVITY_FINISH		= 0x1005;
	public static final int AM_SHOW_PROGRESS		= 0x1006;
	public static final int AM_HIDE_PROGRESS		= 0x1007;
	public static final int AM_NOT_NETWORK			= 0x1008;
	public static final int AM_CALL_POPUP			= 0x1009;

	public static final int AM_TWOSTEPVERTIFICATION_SUCCESS_CODE		= 0x100A;
	public static final int AM_TWOSTEPVERTIFICATION_FAILED_CODE			= 0x100B;
	public static final int AM_TWOSTEPVERTIFICATION_MOBILE_EMPTY_CODE	= 0x100C;
	public static final int AM_TWOSTEPVERTIFICATION_FAILED_API_CODE		= 0x100D;
	public static final int AM_TWOSTEPVERTIFICATION_TIMER				= 0x100E;
	public static final int AM_TWOSTEPVERTIFICATION_TIMEOVER			= 0x1010;
	public static final int AM_WAIT_MAIN		       					= 0x1011;

	public static final String MSG_PERSONAL_AGREE      	= "msg_personal_agree";
	public static final String AM_PIN_LOCK					= "msg_pin_lock";
	/**
	 * Same string as AM_ACT_FINISH, so either constant matches the same key.
	 */
	public static final String MSG_ACT_FINISH      = "am_act_finish";

	/**
	 * Public defaults that stay in effect until some caller assigns the real screen size.
	 */
	public static int displayWidth= 400;
	public static int displayHeight= 800;
	
	public static Activity nowTopActivity=null;

	public static final String MSG_SEND_STATE = "msg_send_state";

	public static String regid = "";
	public static boolean useManualLoginMenu = true;
	public static boolean USE_PIN_LOGIN = false;
	public static final String ADMIN_PIN = "^*$@";
	public static boolean APP_PIN_MODE = true;

	public static final String AM_ACT_FINISH				= "am_act_finish";

	/**
	 * Tab codes are mutable ints and no code 9 is listed. MainBase.getTabIndex maps a code to the
	 * same number unless a subclass overrides it.
	 */
	public static int TAB_KEYPAD        	= 0;
	public static int TAB_CALL_LOG			= 1;
	public static int TAB_CONTACT			= 2;
	public static int TAB_BUDDYLIST			= 3;
	public static int TAB_ORGANIZATION		= 4;
	public static int TAB_TALK				= 5;
	public static int TAB_MESSAGE			= 6;
	public static int TAB_MCU               = 7;
	public static int TAB_SETTING			= 8;
	public static int TAB_BOOKMARK			= 10;
	public static int TAB_ACCOUNT			= 11;
	public static int TAB_HOME				= 12;
	public static int TAB_NOTIFY			= 13;
	public static int TAB_PTT				= 14;
	public static int TAB_PTT_LOG			= 15;
	public static int TAB_PTT_GROUP			= 16;
	public static int TAB_BUSINESS_PROVE	= 17;

	public static int getDpFromPx(Context context, int px)
	{
		int dpInt= 0;
		// px / 3 is integer division done before the float conversion, and applyDimension then
		// multiplies by the screen density: px 10 gives 3, which becomes 6 at a density of 2.0.
		// Any exception leaves the result at 0.
		float dp = px / 3;
		try {
			dpInt= (int) android.util.TypedValue.applyDimension(
					android.util.TypedValue.COMPLEX_UNIT_DIP, dp, context
					.getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpInt;
	}

	public static String getMyNickName(){
		// Reads the USERNICKNAME config value from the database, so BaseDefine.context must be set
		// before the first call.
		return Database.instance(BaseDefine.context).selectConfig("USERNICKNAME");
	}

	public static void setMyNickName(String nickName){
		// A null name is stored as empty text, so the config row always receives a string.
		if(nickName == null)
			nickName = "";
		Database.instance(BaseDefine.context).updateConfig("USERNICKNAME", nickName);
	}

	public static String setSharedPrefString(Context mContext, String key, String value) {
		try {
			SharedPreferences pref = mContext.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			editor.putString(key, value);
			// commit writes synchronously. Failures are only logged, and the method returns empty
			// text either way.
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return "";
	}

	public static String getSharedPrefString(Context mContext, String key) {
		try {
			SharedPreferences pref= mContext.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
			return pref.getString(key, "");
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return "";
	}

	public static void setSharedPrefInt(Context mContext, String key, int value) {
		try {
			SharedPreferences pref = mContext.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}

	public static int getSharedPrefInt(Context mContext, String key) {
		try {
			SharedPreferences pref= mContext.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
			// A missing key and a stored 0 both return 0, as does any exception.
			return pref.getInt(key, 0);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return 0;
	}

	// 로그인시 소문자 사용 모드
	public static boolean getLoginLowercaseMode(){
		// Lowercase login is on for exactly one SET_COMPANY value and off for every other value.
		if(BaseDefine.SET_COMPANY == 8) {
			return true;
		} else {
			return false;
		}
	}

	// 로그인시 대문자 사용 모드
	public static boolean getLoginUppercaseMode(){
		return false;
	}

}
