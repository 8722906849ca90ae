package kr.co.zalsania.atsmart.basic.subview;

import android.content.Context;

/**
 * One account in NameLoginDialog's list: the user id to log in with, the name and a line with the
 * part and position.
 */
public class NameItem {

    private String userId = "";
    private String userName = "";
    private String info = "";

    public NameItem(Context context) {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
