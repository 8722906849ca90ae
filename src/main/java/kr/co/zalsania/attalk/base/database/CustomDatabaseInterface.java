package kr.co.zalsania.attalk.base.database;

import java.util.ArrayList;

/**
 * Alarm storage contract. Ids, dates, keys and values all pass as strings, and the select methods
 * return nested string lists.
 */
public interface CustomDatabaseInterface {
    public void insertAlarm(String type, String ownerId, String higId, String orgId, String content, String date, String room);

    public void deleteAlarm(String id);

    public void updateAlarm(String id, String key, String value);

    public void deleteAllNotify();

    public ArrayList<ArrayList<String>> selectAlarm(String orderby);

    public ArrayList<ArrayList<String>> selectAlarmByUnderDate(String date);

    public void deleteAlarmUnderDate(String date);

    public int selectAlarmInfo(String id, String field);

    public int selectUnreadAlarmCount();
}
