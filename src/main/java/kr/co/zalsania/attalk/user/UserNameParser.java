/*
 * Splits a packed user name string through StringUtil.parseName and reads fixed slots of the
 * result: 0 name, 1 position, 2 part, 3 phone, 4 FMC, 5 mobile, 6 email, and later slots for
 * statuses and business. parseInfo turns those slots into display rows of label, key and value,
 * choosing rows by BaseDefine flags. getWorkStatusInfo adds a work-status row built from database
 * config. One shared instance is created on the first getInstance call.
 */
package kr.co.zalsania.attalk.user;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;

public class UserNameParser {
	public static UserNameParser nameParser = null;
	public static UserNameParser getInstance() {
		if (nameParser == null) {
			nameParser = new UserNameParser();
		}
		return nameParser;
	}
	
	/**
	 * Rows come in this order: work status, phone and FMC as set by SET_COMPANY, then mobile,
	 * email, part, business and office status. The work-status row is skipped for the user's own
	 * id, and its value is "" when no status is found.
	 */
	public ArrayList<String[]> parseInfo(String id, String userName){
		String[] nameSet = StringUtil.parseName(userName);
		
		ArrayList<String[]> infoSet = new ArrayList<String[]>();

		if(BaseDefine.useDiary&&!id.equals(BaseDefine.getMyId())) {
			String workStatus = getWorkStatusInfo(nameSet);
				if(workStatus!=null)
					infoSet.add(new String[]{"근무상태", "diary", workStatus});
				else
					infoSet.add(new String[]{"근무상태", "diary", ""});
		}

        // The 50 and 35 cases change the labels. The 35 case adds no phone row at all.
        switch (BaseDefine.SET_COMPANY){
            case 50:
                infoSet.add(new String[]{"행정전화", "phone", nameSet[3]});
                if (BaseDefine.getUseCustomNumber())
                    infoSet.add(new String[]{"FMC", "fmc", nameSet[4]});
                break;
            case 35:
                if (BaseDefine.getUseCustomNumber())
                    infoSet.add(new String[]{"사선", "fmc", nameSet[4]});
                break;
            default:
                infoSet.add(new String[]{"회사전화", "phone", nameSet[3]});
                if (BaseDefine.getUseCustomNumber())
                    infoSet.add(new String[]{"FMC", "fmc", nameSet[4]});
                break;
        }

		if (!BaseDefine.getMobileNumberHideInfo())
			infoSet.add(new String[] { "휴대전화", "mobile", nameSet[5] });
		if (!BaseDefine.getUseDetailHideEmail())
			infoSet.add(new String[] { "이메일", "email", nameSet[6] });
		infoSet.add(new String[] { "부서", "part", nameSet[2] });


		if(BaseDefine.getUseBusinessInfo())
            infoSet.add(new String[]{"담당업무", "business", nameSet.length > 10 ? nameSet[10] : ""});

        if(BaseDefine.getOfficeStatusReplacedNick()) {
			String officeStatus = BaseDefine.nameParseOfficeStatus(nameSet);
			if ((officeStatus != null) && !officeStatus.isEmpty())
				infoSet.add(new String[]{"근태", "office", officeStatus});
		}

		return infoSet;
	}
	
	/**
	 * The mobile-hide flag drops both number and email here, while parseInfo hides email under its
	 * own flag.
	 */
	public HashMap<String, String> parse(String name) {
		HashMap<String, String> userInfo = new HashMap<String, String>();
		String[] n = StringUtil.parseName(name);
		userInfo.put("name", n[0]);
		userInfo.put("part", n[2]);
		userInfo.put("position", n[1]);
		userInfo.put("fmc", n[4]);
		userInfo.put("phone", n[3]);

		if (!BaseDefine.getMobileNumberHideInfo()) {
			userInfo.put("number", n[5]);
			userInfo.put("email", n[6]);
		}

		return userInfo;
	}

	public String getName(String name) {
		String n[] = StringUtil.parseName(name);
		return n[0];
	}

    /**
     * Returns the name alone when useNameOnlyParse is set; otherwise the name and position joined
     * by one space.
     */
    public String getNamePosition(String name){
        String n[] = StringUtil.parseName(name);
        if(BaseDefine.useNameOnlyParse)
            return n[0];
        else
            return n[0]+" "+n[1];
    }

	public String getPosition(String name){
		String n[] = StringUtil.parseName(name);
		return n[1];
	}
	
	public String getPart(String name) {
		String n[] = StringUtil.parseName(name);
		return n[2];
	}

	public String getPhoneNumber(String name) {
		String n[] = StringUtil.parseName(name);
		return n[3];
	}

	public String getFmcNumber(String name) {
		String n[] = StringUtil.parseName(name);
		return n[4];
	}

	public String getMobileNumber(String name) {
		String n[] = StringUtil.parseName(name);
		return n[5];
	}

	public String getEmail(String name) {
		String n[] = StringUtil.parseName(name);
		return n[6];
	}
	
	/**
	 * Slots 8, 15 and 16 fill statuses 0, 1 and 2. A missing or empty slot leaves 0, and a
	 * non-numeric value makes parseInt throw out of this method.
	 */
	public int[] getMobilePstnFmcStatus(String name){

        String n[] = StringUtil.parseName(name);
        Log.d("AtSmart","UserNameParser - getMobilePstnFmcStatus name:"+name);
        int[] statuses = new int[3];
        if(n.length > 8) if(!n[8].isEmpty()) statuses[0] = Integer.parseInt(n[8]);
        if(n.length > 15) if(!n[15].isEmpty()) statuses[1] = Integer.parseInt(n[15]);
        if(n.length > 16) if(!n[16].isEmpty()) statuses[2] = Integer.parseInt(n[16]);
        return statuses;
    }
	
	/**
	 * ymd needs at least eight characters. Characters 2-3, 4-5 and 6-7 are taken as a two-digit
	 * year, month and day, each followed by its localized unit string and joined by spaces.
	 */
	public String getYMD(Context context, String ymd) {
		String yy = ymd.substring(2, 4);
		String mm = ymd.substring(4, 6);
		String dd = ymd.substring(6, 8);
		
		String strYear = context.getString(R.string.year);
		String strMonth = context.getString(R.string.month);
		String strDay = context.getString(R.string.day);
		
		return yy+strYear+" "+mm+strMonth+" "+dd+strDay;
	}

    /**
     * Config gives the slot indexes for the work name and work time, and WORK_LIST as
     * comma-separated name:value pairs. The first pair whose name equals the user's work name
     * supplies the status text. The method returns null when there are fewer slots than the name
     * index, when either value is empty, or when nothing matches. Any exception, such as an
     * unparsable index or a time with no '/', is logged and also yields null.
     */
    public String getWorkStatusInfo(String[] n){
		try {
			String workname = Database.instance().selectConfig("WORK_NAME_INDEX");
			String worktime = Database.instance().selectConfig("WORKTIME_NAME_INDEX");
			String workinfo = Database.instance().selectConfig("WORK_LIST");

			int name_index = Integer.parseInt(workname);
			int time_index = Integer.parseInt(worktime);

			if (n.length < name_index)
				return null;

			String tmp_workname = workname;
			String tmp_worktime = worktime;

			if (n.length > name_index)
				tmp_workname = n[name_index];

			if (n.length > time_index)
				tmp_worktime = n[time_index];

			if (tmp_workname.isEmpty() || tmp_worktime.isEmpty())
				return null;

			String strWorkStatus = null;

			if (workinfo != null) {
				if (!workinfo.isEmpty()) {
					String[] infos = workinfo.split(",");
					if (infos != null) {
						for (String info : infos) {
							if (info.contains(":")) {
								String[] s = info.split(":");
								String wn = s[0];
								String wv = s[1];
								if (wn.equals(tmp_workname)) {
									strWorkStatus = wv;
									break;
								}
							}
						}
					}
				}
			}

			if (tmp_worktime != null && strWorkStatus != null) {
				// The time slot holds start and end separated by '/'. Dashes are removed before
				// getYMD, and the result reads "start ~ end status".
				String[] times = tmp_worktime.split("/");
				String startTime = times[0].replaceAll("-", "");
				String endTime = times[1].replaceAll("-", "");

				String startDate = getYMD(BaseDefine.getContext(), startTime);
				String endDate = getYMD(BaseDefine.getContext(), endTime);

				return startDate + " ~ " + endDate + " " + strWorkStatus;
			}

		}catch (Exception e){
			Log.e("UserNameParser", e.toString());
		}
        return null;
    }
}
