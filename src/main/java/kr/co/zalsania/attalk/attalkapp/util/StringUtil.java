/*
 * Two string-based helpers. One compares dotted numeric version strings. The other measures, in
 * whole minutes, how far a "yyyyMMddHHmm"-prefixed timestamp plus an interval lies behind another.
 */
package kr.co.zalsania.attalk.attalkapp.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {
	protected static final String TAG = "StringUtilTAG";
	
	public static boolean updateVersionCheck(String nowVersion, String appVersion) {
		boolean ret = false;
		
		try{
			// Empty, null or identical inputs count as "no update", and so does any part that
			// fails to parse, because the catch leaves ret false.
			if(nowVersion == null || nowVersion.equals("") || appVersion == null || appVersion.equals("")){
				return ret;
			}
			if(nowVersion.equals(appVersion)){
				return ret;
			}
			
			String nowVer[] = nowVersion.split("\\.", -1);
			String appVer[] = appVersion.split("\\.", -1);
			// Returns true only when appVersion is higher. Parts are compared numerically, so
			// "1.2" vs "1.10" is true. An extra non-zero part in appVersion counts too, so "1.2"
			// vs "1.2.1" is true. Extra parts in nowVersion are never looked at, so "1.2.1" vs
			// "1.2" is false.
			for(int i=0; i<appVer.length; i++){
				if(nowVer.length > i && appVer.length > i && Integer.parseInt(nowVer[i]) < Integer.parseInt(appVer[i])){
					ret = true;
					break;
				}else if(nowVer.length > i && appVer.length > i && Integer.parseInt(nowVer[i]) > Integer.parseInt(appVer[i])){
					ret = false;
					break;
				}else if(nowVer.length <= i && appVer.length > i && Integer.parseInt(appVer[i]) > 0){
					ret = true;
					break;
				}
            }
		}catch(Exception e){}
		return ret;
	}
	
	/**
	 * Result is in minutes: now minus (last login + interval). For a login at
	 * 09:00, interval 30 and now 09:45, this gives 15. Positive means the interval has passed.
	 */
	public static long getLastLoginDiffMin(String lastLoginTime, String now, int userLockInterval){
		// 마지막 로그인 일자에 정책 일자를 더해서 현재 일자와 비교
		long diffMin = 0;
		try {
			// Both strings need at least 12 characters in the yyyyMMddHHmm layout. A shorter or
			// unparsable string throws, is logged, and the method returns 0.
			String nowStr = now.substring(0,12);
			String lastTime = lastLoginTime.substring(0, 12);
			
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMddHHmm");
			Date nowDate = newFormat.parse(nowStr);
			
			Date lastLoginDate = newFormat.parse(lastTime);
			Calendar lastLoginCal = Calendar.getInstance();
			lastLoginCal.setTime(lastLoginDate);
			lastLoginCal.add(Calendar.MINUTE, userLockInterval);

			diffMin = nowDate.getTime() - lastLoginCal.getTime().getTime();
			// The millisecond gap is divided down to minutes with integer division. Both dates are
			// truncated to the minute, so the division is exact.
			diffMin = diffMin / (60 * 1000);
	        Log.d("AtSmart", "getLastLoginDiffMin diffMin:"+diffMin+", last:" + lastLoginTime +", now:" + now + ", interval:" + userLockInterval);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return diffMin;
	}
}
