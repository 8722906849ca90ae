package kr.co.zalsania.attalk.user.search;

/**
 * One user row of a search result: id, upper part id, the '#'-separated name field, status icon,
 * nickname and mobile icon.
 */
public class OrgUserSearchResultData {
    public String id;
    public String high;
    public String name;
    public int icon;
    public String nickName;
    public int mobileIcon;

    public OrgUserSearchResultData(String id, String high, String name, int icon, String nickName, int mobileIcon) {
        this.id = id;
        this.high = high;
        this.name = name;
        this.icon = icon;
        this.nickName = nickName;
        this.mobileIcon = mobileIcon;
    }
}
