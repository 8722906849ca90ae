/*
 * Static helpers for a chat client that parse comma-separated participant id and name lists,
 * classify attachment strings into numeric chat types, and build, shift and format timestamps kept
 * as digit strings such as yyyyMMddHHmmss followed by two or three fraction digits. Ids may carry
 * a session suffix that starts at BaseDefine.g_ConcurrentIdSeparator, and many id helpers cut it
 * off before comparing. Several helpers sort with an insertion loop that puts each token before
 * the first larger entry. Some methods share static state: getNowDateTime and adjustTimeZone both
 * lazily create dateFormat, getNowDateTime passes every result through neverSameDate, which
 * remembers lastRoomDate, and getNowDateTimeWithoutTimeZone advances preventMillisecond. The own
 * id, the server time offset and the context come from BaseDefine.
 */
package kr.co.zalsania.attalk.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;

public class StringUtil {
    public static final String TAG = "StringUtil";
    /**
     * Last value returned by neverSameDate. The next call compares its raw input against this to
     * decide whether to bump the trailing three digits.
     */
    private static String lastRoomDate = "";
    /**
     * Shared 24-hour HH:mm formatter in the device's default zone, used only by getLocaleTimeStr.
     */
    private static SimpleDateFormat localeTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Created lazily, with the same pattern, by whichever of getNowDateTime or adjustTimeZone runs
     * first. SS prints at least two digits. Both callers keep the millisecond value at 99 or below
     * before formatting, so their results have exactly 16 digits.
     */
    public static SimpleDateFormat dateFormat;
    /**
     * Counter that getNowDateTimeWithoutTimeZone increments on every call and never resets. Its
     * digits replace the clock's fraction in that method's result.
     */
    public static int preventMillisecond = 0;

    /**
     * Returns true when the server version is newer than the local one, and also when the two
     * strings are identical. Parts are compared as numbers from the left, so 1.10 is newer than
     * 1.9. When the local version runs out first, a positive later server part counts as newer, so
     * 1.2 against 1.2.1 is true. A longer local version, as in 1.2.1 against 1.2, gives false.
     * Null, empty or non-numeric parts give false. This includes the empty part that split with
     * limit -1 keeps after a trailing dot.
     */
    public static boolean searchVersionCheck(String local, String server)
    {
        try {

            Log.d("AtSmart", "[StringUtil] searchVersionCheck INTEGRATED SEARCH " +
                "VERSION:" + local+", " +
                "serverVersion:" + server);
            if (local == null || local.equals("") || server == null || server.equals("")) {
                return false;
            }
            if (local.equals(server)) {
                return true;
            }
            String[] szLocal = local.split("\\.", -1);
            String[] szServer = server.split("\\.", -1);

            // The loop walks only the server parts. When local has more parts and all shared parts
            // are equal, it falls through to false. For 1.2 against 1.2.0 the extra server part is
            // zero, so no branch fires and the result is also false.
            for (int i=0 ; i<szServer.length ; i++) {
                // Each branch re-checks both lengths, so parseInt runs only on parts that exist,
                // and the first differing part decides. Example: local 1.10 against server 1.9
                // compares 1 with 1, then 10 with 9, and returns false.
                if (szLocal.length > i && szServer.length > i && Integer.parseInt(szLocal[i]) < Integer.parseInt(szServer[i])) {
                    return true;
                }
                else if (szLocal.length > i && szServer.length > i && Integer.parseInt(szLocal[i]) > Integer.parseInt(szServer[i])) {
                    return false;
                }
                else if( szLocal.length <= i && szServer.length > i && Integer.parseInt(szServer[i]) > 0) {
                    return true;
                }
            }
            return false;
        }
        catch(Exception e) {
            return false;
        }
    }


	/**
	 * Compares base ids. Both the given id and BaseDefine.getMyId() lose everything from the first
	 * separator onward, so two sessions of the same user match. A separator at index 0 is not cut,
	 * because the check is index > 0, unlike getConcurrentId. A null id gives false. The own id is
	 * dereferenced without a null check.
	 */
	public static boolean isMe(String id) {
        if (id == null) {
            return false;
        }
		int index = id.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if (index > 0) {
			id = id.substring(0, index);
		}

		String myId = BaseDefine.getMyId();
		index = myId.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if (index > 0) {
			myId = myId.substring(0, index);
		}

		if (myId.equals(id)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Exact, case-sensitive match with no trimming or suffix removal. A null entry in conferees
	 * throws NullPointerException.
	 */
	private static boolean isExist(String oneId, String[] conferees) {
		for (int i = 0; i < conferees.length; i++) {
			if (conferees[i].equals(oneId))
					return true;
		}
		return false;
	}
	
	/**
	 * Returns a two-element array. The first element holds the invited ids not already present in
	 * currentUserIds, and the second holds their names from the same positions in inviteNames,
	 * both comma-joined in invite order. Example: invites a,b,c with names A,B,C and current users
	 * b give {a,c} and {A,C}. inviteNames needs at least as many entries as inviteIds, or
	 * names1[i] throws ArrayIndexOutOfBoundsException. Matching is exact, so a suffix or a space
	 * makes ids differ.
	 */
	public static String[] getNewIdAndNames(String inviteIds, String inviteNames, String currentUserIds, String names) {
		String[] ids = inviteIds.split(",");
		String[] names1 = inviteNames.split(",");
		String[] crnt = currentUserIds.split(",");  

		String newParticiIds = "";
		String newParticiNames = "";
		
		for (int i = 0; i < ids.length; i++) {
			if (isExist(ids[i], crnt)) {
				continue;
			}
			// The id and name lists grow in step, so a comma goes into both whenever the id list
			// already holds an entry.
			if (!newParticiIds.equals("")) {
				newParticiIds += ",";
				newParticiNames += ",";
			}

			newParticiIds += ids[i];
			newParticiNames += names1[i];
		}
		
		String[] retVal = new String[2];
		retVal[0] = newParticiIds;
		retVal[1] = newParticiNames;
		
		return retVal;
	}
	
	/**
	 * Joins tokens with commas and skips empty ones: {a, "", b} gives a,b, and an all-empty array
	 * gives an empty string. A null element throws.
	 */
	public static String makeString(String[] mergeToken) {
		String newString = "";
		for (int i = 0; i < mergeToken.length; i++) {
			if (mergeToken[i].equals("")) {
				continue;
			}
			if (!newString.equals("")) {
				newString += ",";
			}
			newString += mergeToken[i];
		}
		return newString;
	}
	
	/**
	 * Replaces the third tab-separated field (index 2) with secretId and rejoins the fields with
	 * tabs. Example: the fields x, y, z, w become x, y, secretId, w. A message with fewer than
	 * three fields comes back unchanged apart from losing trailing empty fields, which
	 * String.split drops.
	 */
	public static String resetScretIdByMsg(String msg, String secretId) {
		StringBuilder sb = new StringBuilder();
		String[] msg_spl = msg.split("\t");
		if(msg_spl != null) {
			int i= 0;
			for(String token : msg_spl) {
				if(sb.length() != 0) sb.append("\t");
				if(i==2) {
					sb.append(secretId);
				} else {
					sb.append(token);
				}
				i+=1;
			}
		} else {
			sb.append(msg);
		}
		return sb.toString();
	}

	/**
	 * Splits on a literal separator, not a regular expression. Leading and inner empty pieces are
	 * kept, and a trailing empty piece is dropped: split("a,,b,", ",") gives a, "", b. spl must
	 * not be empty, because indexOf of an empty string returns 0 and the loop would never end.
	 */
	public static String[] split(String str, String spl) {
		ArrayList<String> strList = new ArrayList<String>();
		int findIndex = -1;
		while((findIndex = str.indexOf(spl)) >= 0) {
			strList.add(str.substring(0, findIndex));
			str = str.substring(findIndex + spl.length());
		}
		if(str.length() > 0) {
			strList.add(str);
		}
		
		String[] retVal = new String[strList.size()];
		return strList.toArray(retVal);
	}

	/**
	 * Returns the trimmed tokens of ids, minus those whose base id equals currentId's base id,
	 * sorted ascending by base id. Each kept token retains its session suffix. Example: c, a, me,
	 * b with current id me give {a, b, c}. StringTokenizer skips empty tokens, and duplicates are
	 * kept.
	 */
	public static String[] getOtherIds(String ids, String currentId) {
		String currentId0 = currentId;
		int idx = currentId0.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if (idx > 0)
			currentId0 = currentId0.substring(0, idx);
		
		ArrayList<String> list = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(ids, ",");
		while (st.hasMoreTokens()) {
			String id = st.nextToken().trim();
			// 동시접속 지원 - 로그인 할때 동시접속 세션 ID 를 붙여서 넘어오데 열린리본 조인등 이름을 비교하기 위해서는 이름만 가지고 검색을 해야 한다.
			String id0 = id;
			idx = id0.indexOf(BaseDefine.g_ConcurrentIdSeparator);
			if (idx > 0)
				id0 = id0.substring(0, idx);
						
			if (id0.equals(currentId0))
				continue;
			
			boolean added = false;
			for (int i = 0; i < list.size(); i++) {
				String lid = list.get(i);
				// 동시접속 지원 - 로그인 할때 동시접속 세션 ID 를 붙여서 넘어오데 열린리본 조인등 이름을 비교하기 위해서는 이름만 가지고 검색을 해야 한다.
				idx = lid.indexOf(BaseDefine.g_ConcurrentIdSeparator);
				if (idx > 0)
					lid = lid.substring(0, idx);

				// Insertion sort. The new id goes before the first entry with a larger base id, so
				// equal keys stay in arrival order. When no entry is larger, the id is appended
				// below.
				if (lid.compareTo(id0) > 0) {
					added = true;
					list.add(i, id);
					break;
				}
			}
			
			if (!added)
				list.add(id);
		}
		
		String[] lists = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			lists[i] = list.get(i);
		
		return lists;
	}
	
	/**
	 * Applies the same filter and ordering as getOtherIds but returns names. Ids and names are
	 * read in step, so the n-th name belongs to the n-th id. names must have at least as many
	 * tokens as ids, or nextToken throws NoSuchElementException. An empty name between commas is
	 * skipped by StringTokenizer and shifts every later pairing. Ids are trimmed and names are
	 * not.
	 */
	public static String[] getOtherNames(String ids, String names, String currentId) {
		
		String currentId0 = currentId;
		int idx = currentId0.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if (idx > 0)
			currentId0 = currentId0.substring(0, idx);

		ArrayList<String> list = new ArrayList<String>();
		// Holds, at the same index as each name in list, the base id used as that name's sort key.
		ArrayList<String> idList = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(ids, ",");
		StringTokenizer st2 = new StringTokenizer(names, ",");
		while (st.hasMoreTokens()) {
			String name = st2.nextToken();
			String id = st.nextToken().trim();
			// 동시접속 지원 - 로그인 할때 동시접속 세션 ID 를 붙여서 넘어오데 열린리본 조인등 이름을 비교하기 위해서는 이름만 가지고 검색을 해야 한다.
			idx = id.indexOf(BaseDefine.g_ConcurrentIdSeparator);
			if (idx > 0)
				id = id.substring(0, idx);
						
			if (id.equals(currentId0))
				continue;
			
			boolean added = false;
			for (int i = 0; i < list.size(); i++) {
				String lid = idList.get(i);
				// 동시접속 지원 - 로그인 할때 동시접속 세션 ID 를 붙여서 넘어오데 열린리본 조인등 이름을 비교하기 위해서는 이름만 가지고 검색을 해야 한다.
				idx = lid.indexOf(BaseDefine.g_ConcurrentIdSeparator);
				if (idx > 0)
					lid = lid.substring(0, idx);

				if (lid.compareTo(id) > 0) {
					added = true;
					list.add(i, name);
					idList.add(i, id);
					break;
				}
			}
			
			if (!added) {
				list.add(name);
				idList.add(id);
			}
		}
		
		String[] lists = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			lists[i] = list.get(i);
		
		return lists;
	}
	
    /**
     * Splits the name on '#' and returns the first field, or the first two fields joined by a
     * space and trimmed unless BaseDefine.useNameOnlyParse is set. Example: Kim#Manager#Sales
     * gives Kim Manager, or Kim when the flag is set. Null gives an empty string.
     */
    public static String getNamePosition(String userName) {
        ArrayList<String> userNamePosition = new ArrayList<String>();

        if (userName == null) {
            return "";
        } else {
            String partName = "";
            for (int i = 0; i < userName.length(); i++) {
                if (userName.charAt(i) == '#') {
                    userNamePosition.add(partName);
                    partName = "";
                } else if (i == userName.length() - 1) {
                    // The last character flushes the final field, because no '#' follows it. A
                    // name ending in '#' adds nothing more, so Kim# yields the single field Kim.
                    partName = partName + userName.charAt(i);
                    userNamePosition.add(partName);
                } else {
                    partName = partName + userName.charAt(i);
                }                        
            }
            if(userNamePosition.size() >= 2) {
            	if(BaseDefine.useNameOnlyParse) {
            		userName = userNamePosition.get(0);
            	} else {
            		userName = userNamePosition.get(0) + " " + userNamePosition.get(1);
            		userName = userName.trim();
            	}
            } else if(userNamePosition.size() == 1) {
                userName = userNamePosition.get(0);
            } else {
                // Reached only for an empty name, where partName is still empty. Any non-empty
                // name adds at least one field.
                userName = partName;
            }
            
            return userName;
        }
    }
	
	/**
	 * Integer division truncates toward zero: a +5:30 raw offset gives 05, +9 gives 09 and -3:30
	 * gives -3. Only offsets from 0 to 9 get a leading zero, and negatives stay unpadded.
	 * getRawOffset ignores daylight saving.
	 */
	public static String getLocaleTimeZone(){
        TimeZone cal = TimeZone.getDefault();
                
        // 기본 시간대의 UTC 오프셋을 시간 단위로 가지고 온다.
        int rawOffset = cal.getRawOffset() / (60*60*1000);

        if(rawOffset >= 0 && rawOffset < 10){
            return "0" + Integer.toString(rawOffset);
        }else{
            return Integer.toString(rawOffset);
        }
	}
	
	/**
	 * Drops empty tokens and does not trim: a,,b gives [a, b].
	 */
	public static ArrayList<String> toArray(String no) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(no, ",");
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list;
	}
	
	/**
	 * Joins every element with commas, empty ones included, so {a, "", b} gives a,,b, unlike
	 * makeString.
	 */
	public static String toString(String no[]) {
		StringBuilder sb = new StringBuilder();
		for (String s:no) {
			if (sb.length() > 0) 
				sb.append(",");
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * Returns true as soon as any comma-separated token matches the own base id through isMe.
	 */
	public static boolean containsMe(String members) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(members, ",");
		while (st.hasMoreTokens()) {
			String id = st.nextToken();
			if (isMe(id)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Strips each token's session suffix, insertion-sorts the ids ascending and drops repeats, so
	 * two sessions of one user collapse to one entry. Example: c, a, and c with a suffix give a,c.
	 */
	public static String arrange(String members) {
		ArrayList<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(members, ",");
        while (st.hasMoreTokens()) {
            String id = st.nextToken();
            id = getConcurrentId(id);
             
            boolean added = false;
            for (int i = 0; i < list.size(); i++) {
                // A smaller id is inserted before the current entry, and an equal id is discarded.
                if (id.compareTo(list.get(i)) < 0) {
                    added = true;
                    list.add(i,id);
                    break;
                } else if (id.compareTo(list.get(i)) == 0) {
                    added = true;
                    break;
                }
            }
            
            if (!added) {
                list.add(id);
            }
        }
        
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(list.get(i));
        }
        
        return sb.toString();
	}
	
    /**
     * Returns the names reordered to follow their ids sorted ascending by base id, with duplicate
     * base ids collapsed. Example: ids b,a with names B,A give A,B. Pairs are read while both
     * lists still have tokens. A later name for a repeated base id replaces the earlier one in
     * nameMap. An id without a paired name contributes the text null, because a null string
     * concatenates as null.
     */
    public static String arrangeNamesByIds(String names, String ids) {
        HashMap<String, String> nameMap = new HashMap<String, String>();
        StringTokenizer st1 = new StringTokenizer(ids, ",");
        StringTokenizer st2 = new StringTokenizer(names, ",");

        while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
            nameMap.put(getConcurrentId(st1.nextToken()), st2.nextToken());
        }

        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(ids, ",");
        while (st.hasMoreTokens()) {
            String id = st.nextToken();
            id = getConcurrentId(id);

            boolean added = false;
            for (int i = 0; i < list.size(); i++) {
                if (id.compareTo(list.get(i)) < 0) {
                    added = true;
                    list.add(i,id);
                    break;
                } else if (id.compareTo(list.get(i)) == 0) {
                    added = true;
                    break;
                }
            }
            
            if (!added) {
                list.add(id);
            }
        }
        
        for (int i = 0; i < list.size(); i++) {
            Log.i("AtSmart", "ArrangedId(" + i +") : " + list.get(i));
        }
        
        String retv = "";
        for (int i = 0; i < list.size(); i++) {
            if (!retv.equals(""))
                retv += ",";
            retv += nameMap.get(list.get(i));
        }
        
        return retv;
    }

    /**
     * Formats the device's current local time as 17 digits, yyyyMMddHHmmssSSS, with no server
     * offset. Calendar.MONTH is zero-based, hence the +1.
     */
    public static String getNowDateTimeForSyncProtocol()
    {
        int intYear,intMonth,intDay,intHour,intMin,intSecond,intMillisecond;
        String sYear,sMonth,sDay,sHour,sMin,sSecond;
        String retStr;

        Calendar cal = Calendar.getInstance();

        intYear = cal.get(Calendar.YEAR);
        intMonth = cal.get(Calendar.MONTH ) + 1;
        intDay = cal.get(Calendar.DAY_OF_MONTH);
        intHour = cal.get(Calendar.HOUR_OF_DAY);
        intMin = cal.get(Calendar.MINUTE);
        intSecond = cal.get(Calendar.SECOND);
        intMillisecond = cal.get(Calendar.MILLISECOND);

        sYear = "" + intYear;
        if(intMonth < 10){
            sMonth = "0" + intMonth;
        }else{
            sMonth = "" + intMonth;
        }

        if(intDay < 10){
            sDay = "0" + intDay;
        }else{
            sDay = "" + intDay;
        }

        if(intHour < 10){
            sHour = "0" + intHour;
        }else{
            sHour = "" + intHour;
        }

        if(intMin < 10){
            sMin = "0" + intMin;
        }else{
            sMin = "" + intMin;
        }

        if(intSecond < 10){
            sSecond = "0" + intSecond;
        }else{
            sSecond = "" + intSecond;
        }

        retStr = sYear + sMonth + sDay + sHour + sMin + sSecond;

        //밀리초 3자리로.
        if(intMillisecond > 99) {
            retStr += Integer.toString(intMillisecond);
        }
        else if(intMillisecond > 9 && intMillisecond < 100) {
            retStr += "0" + Integer.toString(intMillisecond);
        }
        else if(intMillisecond < 10) {
            retStr += "00" + Integer.toString(intMillisecond);
        }
        
        Log.d("AtSmart", TAG+" getNowDateTimeForSyncProtocol retStr:"+retStr);
        
        return retStr;
    }

    /**
     * Makes consecutive results differ. When nowStr equals the previous result, its last three
     * digits go up by one, and 999 wraps to 000: a repeated tail of 123 becomes 124. Only the
     * immediately previous result is remembered, so a third identical raw value after a bumped one
     * passes unchanged. In the 16-digit form from getNowDateTime these three digits span the last
     * seconds digit and the two fraction digits, so a tail of 599 becomes 600. nowStr must end in
     * three digits.
     */
    private static String neverSameDate(String nowStr){
		if(nowStr.equals(StringUtil.lastRoomDate)){
			String millis = nowStr.substring(nowStr.length() - 3, nowStr.length());
			String prefix = nowStr.substring(0, nowStr.length() - 3);
			int i = Integer.parseInt(millis);
			i += 1;
			if(i >= 1000)
				i = 0;
			nowStr = String.format("%s%03d", prefix, i);
		}
		StringUtil.lastRoomDate = nowStr;
		return nowStr;
	}

    /**
     * Current device local time as 14 digits, yyyyMMddHHmmss, with no fraction and no server
     * offset.
     */
    public static String getLocalDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = new Date();
        String 	rtn 	= format.format(d);

        Log.d("StringUtil", "getLocalDate rtn:" + rtn);
        
        return rtn;
    }

	/**
	 * Returns the current time corrected by BaseDefine's server interval and passed through
	 * neverSameDate. The sync branch adds the interval as seconds and yields 17 digits with a
	 * three-digit millisecond field. The other branch adds the interval straight to epoch
	 * milliseconds and yields 16 digits with a two-digit hundredths field.
	 */
	public static String getNowDateTime() {
		int intYear,intMonth,intDay,intHour,intMin,intSecond,intMillisecond;
		String sYear,sMonth,sDay,sHour,sMin,sSecond;
		String retStr;

        Calendar cal = Calendar.getInstance();

        // 로그인 시 서버 시간정보를 받아 서버시간과 맞는다.
        if (BaseDefine.getUseSyncServerTime()) {

            // 클라이언트 시간과 서버간의 시간 차를 가지고 온다.
            long interval = BaseDefine.getServerTimeInterval(BaseDefine.getContext());
            // The interval is cast to int seconds before the add.
            cal.add(Calendar.SECOND, (int) interval);
            Log.d("AtSmart", TAG+" getNowDateTime interval:"+interval);
            
            intYear = cal.get(Calendar.YEAR);
            intMonth = cal.get(Calendar.MONTH ) + 1;
            intDay = cal.get(Calendar.DAY_OF_MONTH);
            intHour = cal.get(Calendar.HOUR_OF_DAY);
            intMin = cal.get(Calendar.MINUTE);
            intSecond = cal.get(Calendar.SECOND);
            intMillisecond = cal.get(Calendar.MILLISECOND);

            sYear = "" + intYear;
			if (intMonth < 10) {
				sMonth = "0" + intMonth;
			} else {
				sMonth = "" + intMonth;
			}

            if (intDay < 10) {
				sDay = "0" + intDay;
			} else {
				sDay = "" + intDay;
			}

            if (intHour < 10) {
				sHour = "0" + intHour;
			} else {
				sHour = "" + intHour;
			}

            if (intMin < 10) {
				sMin = "0" + intMin;
			} else {
				sMin = "" + intMin;
			}

            if (intSecond < 10) {
				sSecond = "0" + intSecond;
			} else {
				sSecond = "" + intSecond;
			}

			retStr = sYear + sMonth + sDay + sHour + sMin + sSecond;

			//밀리초 3자리로.
			if (intMillisecond > 99) {
				retStr += Integer.toString(intMillisecond);
			} else if (intMillisecond > 9 && intMillisecond < 100) {
				retStr += "0" + Integer.toString(intMillisecond);
			} else if (intMillisecond < 10) {
				retStr += "00" + Integer.toString(intMillisecond);
			}
			
            Log.d("AtSmart", TAG+" getNowDateTime retStr:" + retStr);
			return neverSameDate(retStr);
		} else {
			if(dateFormat == null)
				dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");

            long interval = BaseDefine.getServerTimeInterval(BaseDefine.getContext());
            Date curDate = cal.getTime();
            long cur = curDate.getTime();
            cur += interval;
            // Replaces the millisecond part with hundredths, so SS prints exactly two digits: 987
            // ms becomes 98, and 5 ms becomes 0, printed as 00. Whole seconds are kept.
            curDate = new Date(cur - cur % 1000 + (cur % 1000) / 10);
			
			return neverSameDate(dateFormat.format(curDate));
		}
    }
	
	/**
	 * Converts only an 18-character value, made of 16 time digits and a two-character zone.
	 * Anything else is returned as given.
	 */
	public static String remoteTimeToLocal(String time) {
		if (time.length() == 18) {
			return adjustTimeZone(time);
		} else {
			return time;
		}
	}

	/**
	 * Appends the device zone to a 16-character value. Zones from -9 to 99 add two characters and
	 * give the 18 characters that remoteTimeToLocal accepts. Zones of -10 and below add three.
	 */
	public static String localTimeToRemote(String time) {
		if (time.length() == 16) {
			return time + getMyTimeZoneString();
		} else {
			return time;
		}
	}
	
	/**
	 * Builds a 16-digit local time whose last two digits come from preventMillisecond rather than
	 * the clock, so calls within the same second still differ. The counter gives 01 to 09, then 10
	 * to 99. From 100 on only its first two digits are used, so 123 gives 12 and 1000 gives 10,
	 * which can repeat earlier values.
	 */
	public static String getNowDateTimeWithoutTimeZone() {
		Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH ) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int millitSecond = cal.get(Calendar.MILLISECOND);
        
        String yearStr = year + "";
        String monthStr = (month < 10) ? "0" + month : month + "";
        String dayStr = (day < 10) ? "0" + day : day + "";
        String hourStr = (hour < 10) ? "0" + hour : hour + "";
        String minStr = (min < 10) ? "0" + min : min + "";
        String secStr = (sec < 10) ? "0" + sec : sec + "";
        
        String retval = yearStr + monthStr + dayStr + hourStr + minStr + secStr;
        
        ++preventMillisecond;
        if (preventMillisecond > 99) {
        	String millitSecondStr = Integer.toString(preventMillisecond);
        	retval += millitSecondStr.substring(0, 2);
        } else if ((preventMillisecond > 9) && (preventMillisecond < 100)) {
        	String millitSecondStr = Integer.toString(preventMillisecond);
        	retval += millitSecondStr;
        } else if (preventMillisecond < 10) {
        	String millitSecondStr = Integer.toString(preventMillisecond);
        	retval += "0" + millitSecondStr;
        }
        
        return retval;
    }
	
	// 0: 텍스트, 1: 이미지, 2: 동영상, 3: 음악, 4: txt, 5: 파일, 6: 엑셀, 7: 파워포인트, 8: 문서, 9: PDF, 17: 한글, 19: PTT, 20: 연락처
	public static short getChatType(String fileInfo) {
		
		if (fileInfo.startsWith("ptt://")) return 19;

		if (fileInfo.indexOf("ATTACH://") < 0 && fileInfo.indexOf("FILE://") < 0) return 0;
		if (fileInfo.endsWith("/multipleImages")) return 1;

		if (fileInfo.indexOf('.') < 0) return 5;

		int i = fileInfo.lastIndexOf('.');
		String extName = fileInfo.substring(i+1).toLowerCase();
		if (extName.equalsIgnoreCase("jpg") || extName.equalsIgnoreCase("jpeg") || extName.equalsIgnoreCase("gif")
				|| extName.equalsIgnoreCase("png") || extName.equalsIgnoreCase("bmp")) return 1; 
		else if (extName.equalsIgnoreCase("webp")) return 1;
		else if (extName.equalsIgnoreCase("mp4") || extName.equalsIgnoreCase("avi") || extName.equalsIgnoreCase("mpeg")
				|| extName.equalsIgnoreCase("mpg") || extName.equalsIgnoreCase("mov")) return 2;
		else if (extName.equalsIgnoreCase("mp3") || extName.equalsIgnoreCase("wav") || extName.equalsIgnoreCase("au")) return 3;
		else if (extName.equalsIgnoreCase("txt")) return 4;
		else if (extName.equalsIgnoreCase("doc") || extName.equalsIgnoreCase("docx")) return 8;
		else if(extName.equalsIgnoreCase("xls") || extName.equalsIgnoreCase("xlsx")) return 6;
		else if (extName.equalsIgnoreCase("ppt") || extName.equalsIgnoreCase("pptx")) return 7;
		else if (extName.equalsIgnoreCase("pdf")) return 9;
		else if (extName.equalsIgnoreCase("hwp") || extName.equalsIgnoreCase("x-hwp")) return 17;
		else if (extName.equalsIgnoreCase("vcf")  )return 20; // 명함
		
		return 5;
	}
	
	/**
	 * Maps the codes from getChatType to fixed labels. Codes 0, 19 and 20 have no case, so the
	 * input itself is returned for them.
	 */
	public static String getChatTypeString(String fileInfo) {
		short type = getChatType(fileInfo);
		Log.d("ChatTypeString", type + ":" + fileInfo);
		switch (type) {
		case 4:
			return "텍스트파일";
		case 1:
			return "사진";
		case 3:
			return "음악";
		case 2:
			return "영상";
		case 5:
			return "파일";
		case 7:
			return "파워포인트";
		case 8:
			return "문서파일";
		case 6:
			return "엑셀파일";
		case 9:
			return "PDF 파일";
		case 17:
			return "한글파일";
		}

		return fileInfo;
	}

	/**
	 * Works like getChatTypeString but appends " : " and the file name. Images return only their
	 * label. Codes without a label, such as plain text, return fileInfo unchanged.
	 */
	public static String getChatLastMessage(String fileInfo) {
		String txt = "";
		short type = getChatType(fileInfo);
		switch (type) {
		case 4:
			txt = "텍스트파일"; break;
		case 1:
			return "사진";
		case 3:
			txt = "음악"; break;
		case 2:
			txt = "영상"; break;
		case 5:
			txt = "파일"; break;
		case 7:
			txt = "파워포인트"; break;
		case 8:
			txt = "문서파일"; break;
		case 6:
			txt = "엑셀파일"; break;
		case 9:
			txt =  "PDF 파일"; break;
		case 17:
			txt =  "한글파일"; break;
		default: return fileInfo;
		}

		return txt + " : " + getFileName(fileInfo);
	}

	public static String getFileName(String fileInfo) {
		if (fileInfo.indexOf("/") <= 0) return fileInfo;
		int i = fileInfo.lastIndexOf('/');
		return fileInfo.substring(i+1);
	}

	/**
	 * Counts characters below 128 as one byte and every other UTF-16 unit as two, so ab followed
	 * by one Hangul syllable gives 4. A character outside the basic plane is two units and counts
	 * 4.
	 */
	public static int getByteLength(String msg) {
		int count = msg.length();
		char[] data = new char[count];
		int j = 0;
		for (int i = 0; i < count; i++) {
			data[i] = msg.charAt(i);
			if (data[i] < 128) j++;
			else j += 2;
		}
		return j;
	}
	
	public static String setDataType(String groupName, String dataFileName, String dataPath, String imFtpIp, String imFtpPort, boolean bucket) {
		String data;
		if(bucket) {
			data = "ATTACH://" + imFtpIp + ":" + imFtpPort + "/multipleImages";
		} else {
			if (dataFileName.indexOf('.') < 0) {
				data = "ATTACH://" + dataPath + "/" + dataFileName;
			} else {
				int i = dataFileName.lastIndexOf('.');
				String extName = dataFileName.substring(i+1);
				if (extName.equalsIgnoreCase("jpg") || extName.equalsIgnoreCase("jpeg") || extName.equalsIgnoreCase("gif")
						|| extName.equalsIgnoreCase("png") || extName.equalsIgnoreCase("bmp")) 
					data = "ATTACH://" + imFtpIp + ":" + imFtpPort + "/" + dataFileName; 
				else if(extName.equalsIgnoreCase("WEBP"))
					data = "ATTACH://" + imFtpIp + ":" + imFtpPort + "/" + dataFileName;
				else 
					data = "ATTACH://" + dataPath + "/" + dataFileName;
			}
		}
		return data;
	}


	/**
	 * Returns only the first character of the first space-separated word: Kim Manager gives K. An
	 * empty name gives an empty string. A leading space makes the first word empty, so the result
	 * is empty too.
	 */
	public static String getUserNameExclusionPos(String userName) {
		String[] tmpStr = userName.split(" ");
		if(tmpStr!=null&&tmpStr.length>1) userName = tmpStr[0];
		if(userName.length()>0) userName = userName.substring(0,1);

		return userName;
	}
	
	/**
	 * Returns non-empty input as given, whatever subUserCount is. Null or empty input gives an
	 * empty string.
	 */
	public static String getNickName(String SIPID, int subUserCount) {
		if (SIPID == null || SIPID.equals("")) {
			return "";
		}
		
		if(subUserCount > 0) {
			return SIPID;
		} else {
			return SIPID;
		}
	}
	
	/**
	 * Returns SIPID, or an empty string for null. context and subUserCount are not read.
	 */
	public static String getNick(Context context, String SIPID, int subUserCount) {
		if (SIPID == null ) {
			return "";
		}
		return SIPID;
	}

	//000011#축구팀 => 000011 추출.
	public static String getName(String name) {
		// Cuts at the first '#' only when it is not the first character, so #abc comes back whole.
		if(name.indexOf("#")>0)
			return name.substring(0,name.indexOf("#"));

		return name;
	}
	
	/**
	 * Returns the second '#' field or an empty string. split drops trailing empty fields, so a#
	 * gives an empty string, and a##c gives the empty second field.
	 */
	public static String getUserPosition(String name) {
		String[] tmpStr = name.split("#");
		if(tmpStr!=null&&tmpStr.length>1)
			return tmpStr[1];
		
		return "";
	}

	//000011#축구팀#팀 형태로 오면 '#' 기준으로 쪼갠다.
	public static String[] parseName(String name) {
		 // Splits on '#' and keeps every empty field, trailing ones included, so a## gives {a, "",
		 // ""} and an empty name gives one empty field. Null returns null.
		 if (name == null) {
			 return null;
	        } else {
	            ArrayList<String> userNamePosition = new ArrayList<String>();
	            String partName = "";
	            for (int i = 0; i < name.length(); i++) {
	                if (name.charAt(i) == '#') {
	                    userNamePosition.add(partName);
	                    partName = "";
	                } else {
	                    partName = partName + name.charAt(i);
	                }                        
	            }
	          
	            userNamePosition.add(partName);
	            String[] nStr = new String[userNamePosition.size()];
	            for (int i = 0; i < userNamePosition.size(); i++)
	            	nStr[i] = userNamePosition.get(i);
	            
	            return nStr;
	        }
	}
	
	/*
	 * 파트명(세 번째 항목)을 가져온다. 중간에 빈 값이 있어도 위의 함수로 위치를 유지한다.*/
	public static String getPartNameByUserId (String name) {
		 // parseName keeps positions, so a##Sales still yields Sales. A null name makes parseName
		 // return null, and the length check then throws NullPointerException.
		 String[] nStr = parseName(name);
		 if(nStr.length>2)
			 return nStr[2];
		 
		 return "";
	}
	
	public static String getNotifyTime(String dateStr) {
		// Reformats the first 12 digits as yyyy-MM-dd HH:mm. Shorter input is returned unchanged,
		// and digits after the minutes are ignored.
		if(dateStr.length() < 12) return dateStr;
		String dateStr1 = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8)
				+ " " + dateStr.substring(8, 10) + ":" + dateStr.substring(10, 12);
		return dateStr1;
	}
	
	/**
	 * Picks the unit by digit count and drops the last 0, 3 or 6 decimal digits, so it truncates
	 * by thousands rather than dividing by 1024. It then adds a comma every three digits from the
	 * right. Examples: 999 gives 999 Bytes, 123456 gives 123 KB, 1234567 gives 1 MB and 1234567890
	 * gives 1,234 MB.
	 */
	public static String getFileSizeText(long fSize) {
		String newNum = "";
		String fSizeStr = fSize + "";
		int gap = 0;
		int unit = 0;//  0=byte / 1 = kb / 2 = mb;
		if(fSizeStr.length() <= 3) unit = 0;
		else if(fSizeStr.length() <= 6) unit = 1;
		else unit = 2;
		
		int startIndex = 0;
		if(unit == 0) {
			startIndex = fSizeStr.length()-1;
		} else if(unit == 1) {
			startIndex = fSizeStr.length()-4;
		} else {
			startIndex = fSizeStr.length()-7;
		}

		// Walks the kept digits from right to left and puts a comma before each new group once
		// three digits have been placed.
		for(int i=startIndex; i>=0; i--) {
			if(gap%3 == 0 && newNum.length() > 0) {
				newNum = "," + newNum;
			}
			newNum = fSizeStr.charAt(i) + newNum;
			gap++;
		}
		
		if(unit == 0) {
			newNum += " Bytes";
		} else if(unit == 1) {
			newNum += " KB";
		} else {
			newNum += " MB";
		}
		
		return newNum;
	}
	
	/**
	 * String.split drops trailing empty pieces but keeps inner ones. So a,b, counts 2, a,,b counts
	 * 3 and an empty string counts 1, where getJoinersCount gives 2 for a,,b and 0 for the empty
	 * string.
	 */
	public static int getChatRoomCount(String joiners) {
		if(joiners == null) return 0;
		String[] nStr = joiners.split(",");
		return nStr.length;
	}
	
	/**
	 * Removing carriage returns first turns a CRLF pair into a single space.
	 */
	public static String getNoEnterStr(String msg) {
		msg = msg.replaceAll("\r", "");
		msg = msg.replaceAll("\n", " ");

		return msg;
	}
	
	/**
	 * Literal replace that rescans from the start after each replacement: replaceAll("aaa", "aa",
	 * "b") gives ba. old must be non-empty and new0 must not contain old, otherwise the loop never
	 * ends.
	 */
	public static String replaceAll(String src, String old, String new0) {
		while (true) {
			int i = src.indexOf(old);
			if (i < 0)
				break;
			else
				src = src.substring(0, i) + new0 + src.substring(i+old.length());
		}
		
		return src;
	}
	
	public static String getDateStr(Context context, String curDateStr) {
		// For a time on the device's current day, returns a 12-hour time with the localized am or
		// pm string. Otherwise returns yyyy.MM.dd followed by a space. Hour examples: 13 gives pm
		// 01, 12 gives pm 12 and 00 gives am 00. A parse failure is caught and the input is
		// returned, because curDateStr is assigned only after all numbers parse.
		if(curDateStr.length() < 12) return curDateStr;
		String dateStr1 = "";
		String dateStr2 = "";
		String dateStr3 = "";
		String dateStr4 = "";
		String dateStr5 = "";
		try {
			dateStr1 = curDateStr.substring(0, 4);
			dateStr2 = curDateStr.substring(4, 6);
			dateStr3 = curDateStr.substring(6, 8);
			dateStr4 = curDateStr.substring(8, 10);
			dateStr5 = curDateStr.substring(10, 12);
			
			Calendar c = Calendar.getInstance();
			if((c.get(Calendar.YEAR) == Integer.parseInt(dateStr1)) && ((c.get(Calendar.MONTH)+1) == Integer.parseInt(dateStr2))
					&& (c.get(Calendar.DATE) == Integer.parseInt(dateStr3))) {
				if(Integer.parseInt(dateStr4) > 12) {
					int tmp = Integer.parseInt(dateStr4) - 12;
					String tmpStr = "";
					if(tmp < 10) {
						tmpStr = context.getString(R.string.pm) + " 0" + tmp;
					} else {
						tmpStr = context.getString(R.string.pm) + " " + tmp;
					}
					curDateStr = tmpStr + ":" + dateStr5;
				} else if(Integer.parseInt(dateStr4) == 12) {
					curDateStr = context.getString(R.string.pm) + " " + "12:" + dateStr5;
				} else {
					int tmp = Integer.parseInt(dateStr4);
					String tmpStr = "";
					if(tmp < 10) {
						tmpStr = context.getString(R.string.am) + " 0" + tmp;
					} else {
						tmpStr = context.getString(R.string.am) + " " + tmp;
					}
					curDateStr = tmpStr + ":" + dateStr5;
				}
			} else {
				curDateStr = dateStr1 + "." + dateStr2 + "." + dateStr3 + " ";
			}
		} catch(Exception e) {}
		return curDateStr;
	}

	/**
	 * Joins like makeString but stops after four non-empty entries.
	 */
	public static String imageMakeString(String[] imgArr) {
		String newString = "";
		int imgCnt = 0;
		for (int i = 0; i < imgArr.length; i++) {
			if (imgArr[i].equals("")) {
				continue;
			}
			if (!newString.equals("")) {
				newString += ",";
			}  
			
			newString += imgArr[i];
			if(++imgCnt == 4) break;
		}
		return newString;
	}
	
	/**
	 * Starts from the own base id and own name, then looks for the first id in ids with the same
	 * base id. When one is found, it returns that full id, suffix included, and the name at the
	 * same index. Without a match, the base id and BaseDefine.getMyName() are returned. names
	 * needs an entry for every id up to the match.
	 */
	public static String[] getIdAndName(Context context, String ids, String names) {
		String[] idAndNames = new String[2];
		idAndNames[0] = BaseDefine.getMyId();
		idAndNames[1] = BaseDefine.getMyName();
		
		int gap = idAndNames[0].indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if(gap > 0) {
			idAndNames[0] = idAndNames[0].substring(0,gap);
		}
		
		String[] idArr = ids.split(",");
		String[] namesArr = names.split(",");
		for(int i=0; i<idArr.length; i++) {
			String tmpId = idArr[i];
			gap = tmpId.indexOf(BaseDefine.g_ConcurrentIdSeparator);
			if(gap > 0) {
				tmpId = tmpId.substring(0,gap);
			}
			
			if(tmpId.equals(idAndNames[0])) {
				idAndNames[0] = idArr[i];
				idAndNames[1] = namesArr[i];
				break;
			} 
		}
		return idAndNames;
	}
	
	public static int getJoinersCount(String joiners) {
		StringTokenizer st = new StringTokenizer(joiners, ",");
		int count = st.countTokens();
		return count;
	}
	
	/**
	 * ids must have a token for every name, since both tokenizers advance together. The returned
	 * names are sorted ascending.
	 */
	public static String getChatRoomName(Context contextMe, String names, String ids) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(names, ",");
		StringTokenizer st2 = new StringTokenizer(ids, ",");
		
		// num counts names. The own id is skipped only when there is more than one name, so a room
		// holding only oneself still shows a name. Names are trimmed, ids are not, and duplicate
		// names are kept.
		int num = getJoinersCount(names);
		
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			String id = st2.nextToken();
			name = name.trim();
			
			if(num > 1) {
				if(StringUtil.isMe(id)) continue;
			}
			
			boolean added = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).compareTo(name) > 0) {
					added = true;
					list.add(i, name);
					break;
				}
			}
			
			if (!added)
				list.add(name);
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(list.get(i));
		}
		
		return sb.toString();
	}
	
	/**
	 * count is the token count plus one. A names string with no tokens gives count 1 and shows
	 * names followed by the count and the people string in parentheses. Otherwise the result is
	 * the first name, the person_etc string and the count, so A,B shows A with a count of 3.
	 */
	public static String getParseJoinersName(Context contextMe, String names) {
		StringTokenizer st = new StringTokenizer(names, ",");
		int count = st.countTokens();
		count += 1;
		String retval = "";
		if(count == 1) {
			retval = names + " (" + count + contextMe.getString(R.string.people) + ")";
		} else if(count > 1) {
			// Appending a comma and then cutting at the last comma yields the token itself.
			String token = st.nextToken() + ",";
			retval = token.substring(0, token.lastIndexOf(",")) + " " + contextMe.getString(R.string.person_etc) + " (" +
					count + contextMe.getString(R.string.people) + ")";
		} else {
			retval = "";	
		}
	
		return retval;
	}

	public static String getLocaleTimeStr(Date date) {
		return localeTimeFormat.format(date);
	}
	
	/**
	 * Same 12-hour formatting as the current-day branch of getDateStr, but with fixed labels, no
	 * date check and no catch, so a non-numeric hour throws NumberFormatException.
	 */
	public static String getTimeStr(String curDateStr) {
		if(curDateStr.length() < 12) return curDateStr;
		
		String dateStr4 = curDateStr.substring(8, 10);
		String dateStr5 = curDateStr.substring(10, 12);
		
		if(Integer.parseInt(dateStr4) > 12) {
			int tmp = Integer.parseInt(dateStr4) - 12;
			String tmpStr = "";
			if(tmp < 10) {
				tmpStr = "오후 0" + tmp;
			} else {
				tmpStr = "오후 " + tmp;
			}
			curDateStr = tmpStr + ":" + dateStr5;
		} else if(Integer.parseInt(dateStr4) == 12) {
			curDateStr = "오후 " + "12:" + dateStr5;
		} else {
			int tmp = Integer.parseInt(dateStr4);
			String tmpStr = "";
			if(tmp < 10) {
				tmpStr = "오전 0" + tmp;
			} else {
				tmpStr = "오전 " + tmp;
			}
			curDateStr = tmpStr + ":" + dateStr5;
		}
		
		return curDateStr;
	}

	/**
	 * Returns whole seconds, not milliseconds, elapsed since msgTime parsed as yyyyMMddHHmmssSSS:
	 * a message sent 1500 ms ago gives 1. The current time is formatted and parsed back, which
	 * keeps it at millisecond precision. A time more than a second in the future, or one that
	 * fails to parse, leaves the default of 60.
	 */
	public static long getMilliSecondAfterSendMsg(String msgTime) {
		long milliSecond = 60; // 계산할 수 없을 때의 기본값.
		
		Date nowTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        
        try {
        	//현재시간을 string
        	SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        	String now_s = formatter2.format(nowTime);
        	//문자열식의 현재시간을 date타입으로.
        	nowTime = formatter2.parse(now_s);
        	
        	//전송됐을 시간.
        	Date sendTime = formatter.parse(msgTime);
        	long startTime = sendTime.getTime();
        	//현재 시간을 milli데이터 포함 millisecond
        	long endTime = nowTime.getTime();
        	long timeDiff = (endTime-startTime)/1000;
            Log.d("StringUtil", "[StringUtil] getMilliSecondAfterSendMsg 요청시간 : " + sendTime + ", 현재시간:" + nowTime + ", milliSecond:" + timeDiff);
            if(timeDiff > -1) milliSecond = timeDiff;
        } catch (Exception e) {}
        
        return milliSecond;
	}

	public static String getYMD(Context context, String curDateStr) {

		// Builds year, month and day from the first eight digits, with a localized label after
		// each. Input shorter than 12 characters is returned unchanged.
		if(curDateStr.length() < 12) return curDateStr;
		String dateStr1 = curDateStr.substring(0, 4);
		String dateStr2 = curDateStr.substring(4, 6);
		String dateStr3 = curDateStr.substring(6, 8);
		String dateStr = dateStr1 + context.getString(R.string.year) + dateStr2 + context.getString(R.string.month) + dateStr3 + context.getString(R.string.day);
		return dateStr;
	}

	/**
	 * Returns the part before the first separator. isMe and getOtherIds cut only when the index is
	 * above 0, but here a separator at index 0 leaves an empty string.
	 */
	public static String getConcurrentId(String userId) {
		String id = userId;
		int idx = id.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if(idx >= 0) {
			id = id.substring(0, idx);
		}
		
		return id;
	}
	
	/**
	 * Status values 1 to 5 each map to a string resource, and anything else maps to offline. For 2
	 * and 3 the resource depends on BaseDefine.SET_COMPANY, and those alternate strings are not
	 * trimmed.
	 */
	public static String getStatusString(Context context, int status) {
		String statusMsg = "";
		if(status == 1) {
			statusMsg = context.getString(R.string.online).trim();
		} else if(status == 2) {
			if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
				statusMsg = context.getString(R.string.status_set_vacation);
			} else statusMsg = context.getString(R.string.leftSeat).trim();
		} else if(status == 3) {
			if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
				statusMsg = context.getString(R.string.status_set_education);
			} else statusMsg = context.getString(R.string.busy).trim();
		} else if(status == 4) {
			statusMsg = context.getString(R.string.lineEngaged).trim();
		} else if(status == 5) {
			statusMsg = context.getString(R.string.meeting).trim();
		} else {
			statusMsg = context.getString(R.string.offline).trim();
		}
		
		return statusMsg;
	}
	
	/**
	 * Parses the first 14 digits as local yyyyMMddHHmmss. set() leaves the millisecond field at
	 * the current time's value. Null or shorter input returns the current time. The calendar is
	 * lenient, so month 13 rolls into the next year. Non-numeric digits throw
	 * NumberFormatException.
	 */
	public static Date getDateFromString(String timeStr) {
		Calendar cal = Calendar.getInstance();
		if(timeStr != null && timeStr.length() >= 14) {
			cal.set(Integer.parseInt(timeStr.substring(0,4)), Integer.parseInt(timeStr.substring(4,6)) - 1,
				Integer.parseInt(timeStr.substring(6,8)), Integer.parseInt(timeStr.substring(8,10)), Integer.parseInt(timeStr.substring(10,12)), Integer.parseInt(timeStr.substring(12,14)));
		}
		//yyyyMMddHHmmss
		return cal.getTime();
	}
	
	/**
	 * Returns the whole hours of the raw offset, truncated toward zero and ignoring daylight
	 * saving: +5:30 gives 5.
	 */
	public static int getMyTimeZone() {
 		TimeZone m_timeZone = TimeZone.getDefault();
        return m_timeZone.getRawOffset() / (60*60*1000);
	}

	/**
	 * Returns an empty string when BaseDefine.context is null. Otherwise returns the network's ISO
	 * country code, upper-cased when non-empty.
	 */
	public static String getCountryCode(){

		String countryCode = "";

		if(BaseDefine.context == null){
			return countryCode;
		}
		TelephonyManager manager  = (TelephonyManager)BaseDefine.context.getSystemService(Context.TELEPHONY_SERVICE);
		countryCode = manager.getNetworkCountryIso();//simCountryIso 없을때도 경우에 따라 가지고 옴.

		if(countryCode != null && !countryCode.isEmpty()){
			countryCode = countryCode.toUpperCase();
		}
		Log.d("CountryCode", "Code : " + countryCode);
		return countryCode;
	}


	/**
	 * Pads positive hours to two digits and leaves negative ones as they are: 9 gives 09, 12 gives
	 * 12, -5 gives -5 and -10 gives -10.
	 */
	public static String getMyTimeZoneString() {
		String timeZone = ""; 
		int zone = getMyTimeZone();
		if(zone < 0) {
			timeZone = zone + "";
		} else {
			if(zone < 10) {
				timeZone = "0" + zone;
			} else {
				timeZone = zone + "";
			}
		}
		return timeZone;
	}

	/**
	 * Splits the raw offset into hours and leftover minutes, both truncated toward zero. For -4:30
	 * the minutes come out as -30, and abs turns them into 30, giving (GMT-4:30). A zero offset
	 * prints (GMT0:00). An offset between -1:00 and 0 loses its minus sign, because hours is 0.
	 */
	public static String displayTimeZone(TimeZone tz) {
		long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
		long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours);
		// avoid -4:-30 issue
		minutes = Math.abs(minutes);
		String result = "";
		if (hours > 0) {
			result = String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID());
		} else {
			result = String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
		}
		return result;
	}
	//format 맞춘다. 진짜 현지 시간으로...
	public static String adjustTimeZone(Context context, String date, String type) {
		// Needs at least 16 characters: 14 time digits and two fraction digits. The time is read
		// as device local and shifted by the stored server interval in seconds. The two fraction
		// digits are copied to the result padded to three, so 45 becomes 045. The 17-digit string
		// then goes to getDateStr, getTimeStr or getNotifyTime according to type, or comes back as
		// is. A null type throws NullPointerException in the switch.
		if(date.length() < 16) return date;
		String tmpTime = date.substring(0, 14); //yyyyMMddHHmmss
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(tmpTime.substring(0,4)), Integer.parseInt(tmpTime.substring(4,6)) - 1,
			Integer.parseInt(tmpTime.substring(6,8)), Integer.parseInt(tmpTime.substring(8,10)), Integer.parseInt(tmpTime.substring(10,12)), Integer.parseInt(tmpTime.substring(12)));
		
		//로그인 시 서버시간하고 동기화함. 
		//값은 서버시간 - 보내는 시간.
		//getServerTimeIntervalSign로 양수/음수를 확인한다.
		//false면 서버 시간 - 보내는 시간이 음수라는뜻이다. 내시간이 서버시간 보다 이름. 그럼 + 처리.
		//true면 서버 시간 - 보내는 시간이 양수라는뜻이다. 내시간이 서버시간 보다 느림. 그럼 - 처리.
		long interval = BaseDefine.getServerTimeInterval(context);
		long intervalSign = BaseDefine.getServerTimeIntervalSign(context);

		// The sign handling makes the shift +|interval| seconds when intervalSign is above zero
		// and -|interval| otherwise. Examples: interval -30 with sign 1 is negated to +30,
		// interval 30 with sign 0 is negated to -30, and interval 30 with sign 1 stays +30.
		boolean calcType = false;
		if(intervalSign > 0) {

			calcType = interval < 0;
		} else {

			calcType = interval > 0;
		}

		//내시간이 서버시간보다 빠른경우 -처리. 음수로 뒤집어 준다.
		if(calcType) {
			interval *= -1;
		}

		//서버 시간이 내시간보다 느를때 ex) 서버시간(0시) - 내시간(1시) => -1 / 서버시간(0시) - 내시간(11시) => -11
		//서버 시간이 내시간보다 빠를때 ex) 서버시간(13시) - 내시간(1시) => 12 / 서버시간(9시) - 내시간(1시) => 8

		cal.add(Calendar.SECOND, (int)interval);
		int intYear, intMonth, intDay, intHour, intMin, intSecond, intMillisecond;
		String sYear, sMonth, sDay, sHour, sMin, sSecond;
		String retStr;
        intYear = cal.get(Calendar.YEAR);
        intMonth = cal.get(Calendar.MONTH ) + 1;
        intDay = cal.get(Calendar.DAY_OF_MONTH);
        intHour = cal.get(Calendar.HOUR_OF_DAY);
        intMin = cal.get(Calendar.MINUTE);
        intSecond = cal.get(Calendar.SECOND);
        intMillisecond = Integer.parseInt(date.substring(14, 16));

        sYear = "" + intYear;
		if (intMonth < 10) {
			sMonth = "0" + intMonth;
		} else {
			sMonth = "" + intMonth;
		}

        if (intDay < 10) {
			sDay = "0" + intDay;
		} else {
			sDay = "" + intDay;
		}

        if (intHour < 10) {
			sHour = "0" + intHour;
		} else {
			sHour = "" + intHour;
		}

        if (intMin < 10) {
			sMin = "0" + intMin;
		} else {
			sMin = "" + intMin;
		}

        if (intSecond < 10) {
			sSecond = "0" + intSecond;
		} else {
			sSecond = "" + intSecond;
		}

		retStr = sYear + sMonth + sDay + sHour + sMin + sSecond;

		//밀리초 3자리로.
		if (intMillisecond > 99) {
			retStr += Integer.toString(intMillisecond);
		} else if (intMillisecond > 9 && intMillisecond < 100) {
			retStr += "0" + Integer.toString(intMillisecond);
		} else if (intMillisecond < 10) {
			retStr += "00" + Integer.toString(intMillisecond);
		}

		switch(type) {
		case "date": return getDateStr(context, retStr);
		case "time": return getTimeStr(retStr);
		case "message": return getNotifyTime(retStr);
		default: return retStr;
		}
	}

	/**
	 * Shifts a yyyyMMddHHmm value by the server zone minus the device zone, in hours. With server
	 * 9 and device 0 the value moves 9 hours later. A parse failure returns the input unchanged.
	 */
	public static String adjustServerTimeZone(String date) {

		// Reads the server zone in hours from the talkConfig preferences, defaulting to 0.
		// BaseDefine.context must be set.
		int zone = BaseDefine.context.getSharedPreferences("talkConfig", 0).getInt("PREF_SERVER_TIME_ZONE", 0);
		int myZone = getMyTimeZone();
		int zoneGap = zone - myZone;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");//특정 날자로 포맷을 만든다.
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(date));
			cal.add(Calendar.HOUR, zoneGap);
			date = format.format(cal.getTime());
		} catch(Exception e) {}

		return date;
	}

	/**
	 * Converts an 18-character value (14 time digits, two fraction digits and a two-character
	 * server zone) into device time. It shifts by the device zone minus the server zone, in hours:
	 * server 09 on a device at 0 moves the time 9 hours earlier. The fraction digits become the
	 * millisecond field, 0 to 99, so SS prints them back as two digits and the result has 16
	 * digits. Any other length is returned unchanged.
	 */
	public static String adjustTimeZone(String date) {
		int timeZone = 0;
		String calTime = "";
		if(date.length() != 18) return date;
		
		timeZone = Integer.parseInt(date.substring(16));//서버 시간대
 		int myZone = getMyTimeZone();//내 디바이스 시간대 
		int zone = myZone - timeZone; //25 - 9 = 16 //9 - 25 = -16
		calTime = date.substring(0, 14); //yyyyMMddHHmmss
		
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(calTime.substring(0,4)), Integer.parseInt(calTime.substring(4,6)) - 1,
				Integer.parseInt(calTime.substring(6,8)), Integer.parseInt(calTime.substring(8,10)), Integer.parseInt(calTime.substring(10,12)), Integer.parseInt(calTime.substring(12)));
		
		cal.set(Calendar.MILLISECOND, Integer.parseInt(date.substring(14, 16)));
		cal.add(Calendar.HOUR, zone);

		if(dateFormat == null)
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
		
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Returns def on NumberFormatException, which Integer.parseInt also throws for null.
	 */
	public static int parseInt(String str, int def){
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return def;
		}		
	}
	
	/**
	 * Pads with zeros up to size, on the right when isBack is set and on the left otherwise: ("7",
	 * 3, false) gives 007. A string already at size or longer is returned unchanged.
	 */
	public static String FillZero(String str, int size, boolean isBack){
		int padCount = size - str.length();
		if(isBack) {
			for(int i=0; i<padCount; i++) str += "0";
		} else {
			for(int i=0; i<padCount; i++) str = "0"+ str;// 왼쪽에 붙이기
		}
		return str;
	}
	
	//방목록에서 사용자가 날짜 눌렀을때 검색창 보여주면서 얼럿에 날짜 보여줄때 쓰려고 만든 함수.
	public static String getYMDByRecentsSearch(String date) {
		
		// Requires at least 12 characters and returns yy.MM.dd from the digits at positions 2 to
		// 7.
		if(date.length() < 12) return date;
		
		String dateStr2 = date.substring(2, 4);
		String dateStr3 = date.substring(4, 6);
		String dateStr4 = date.substring(6, 8);

		return dateStr2 + "." + dateStr3 + "." + dateStr4;
	}
	
	/*
	 * 몇일전까지의 시간(string)을 가져온다.*/
	public static String getUnderDateString(int minusDate) {
		// Steps back minusDate days from now and formats the result as 14 local digits. A negative
		// value moves forward in time.
		Calendar calender = Calendar.getInstance();
		calender.add(Calendar.DATE, minusDate*-1);
		
		String retValue 	= "";
		String sYear, sMonth, sDay, sHour, sMin, sSecond;
		int intYear, intMonth, intDay, intHour, intMin, intSecond;
		
		intYear = calender.get(Calendar.YEAR);
		intMonth = calender.get(Calendar.MONTH ) + 1;
		intDay = calender.get(Calendar.DAY_OF_MONTH);
		intHour = calender.get(Calendar.HOUR_OF_DAY);
        intMin = calender.get(Calendar.MINUTE);
        intSecond = calender.get(Calendar.SECOND);
		
		sYear = "" + intYear;
        if (intMonth < 10) {
			sMonth = "0" + intMonth;
		} else {
			sMonth = "" + intMonth;
		}

        if (intDay < 10) {
			sDay = "0" + intDay;
		} else {
			sDay = "" + intDay;
		}

        if (intHour < 10) {
			sHour = "0" + intHour;
		} else {
			sHour = "" + intHour;
		}

        if (intMin < 10) {
			sMin = "0" + intMin;
		} else {
			sMin = "" + intMin;
		}

        if (intSecond < 10) {
			sSecond = "0" + intSecond;
		} else {
			sSecond = "" + intSecond;
		}
        
        retValue 	= sYear + sMonth + sDay + sHour + sMin + sSecond;
		return retValue;
	}

	/**
	 * Nests name under path in two-character folders taken from its first 2, 4, 6 and 8
	 * characters. Each level is added only when name is longer than that count, and then name
	 * itself is appended and every folder is created. Example: name abcdefghij under root gives
	 * root/ab/cd/ef/gh/abcdefghij, while abcd gives root/ab/abcd. A null name returns path without
	 * creating anything.
	 */
	public static String getFilePath(String name, String path){
		//폴더를 8자리까지 나눈다.

		if(name == null) return path;

		if(name.length() > 2) {
			path += File.separator;
			path += name.substring(0,2);
		}

		if(name.length() > 4) {
			path += File.separator;
			path += name.substring(2,4);
		}

		if(name.length() > 6) {
			path += File.separator;
			path += name.substring(4,6);
		}

		if(name.length() > 8) {
			path += File.separator;
			path += name.substring(6,8);
		}

		path += File.separator;
		path += name;
		new File(path).mkdirs();

		return path;
	}
}
