/*
 * Declares the alarm storage operations an implementing database must provide: insert, update and
 * delete by id, clear all notifications, select rows as nested string lists, prune or fetch by a
 * date bound, and count.
 */
package kr.co.zalsania.attalk.base.database;

import java.util.ArrayList;

public interface CustomDatabaseInterface {
    public void insertAlarm(String msgId, String receiverId, String senderName, String receiveDate, String title, String content, String url);

    public void deleteAlarm(String id);

    public void updateAlarm(String id, String key, String value);

    public void deleteAllNotify();

    public ArrayList<ArrayList<String>> selectAlarm(String msgId);

    public ArrayList<ArrayList<String>> selectAlarmByUnderDate(String date);

    public void deleteAlarmUnderDate(String date);

    public int selectAlarmInfo(String msgId, String senderName);

    public int selectUnreadAlarmCount();
}
