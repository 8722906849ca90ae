/*
 * Mutable record for one tree row. It is built with a type, id, high, name and order, then filled
 * through setters for icon codes, extra parameters, part user count, position, nickname, favorite
 * flag and office status. Its fields stay public, so callers may also write them directly.
 */
package kr.co.zalsania.attalk.base.data;

public class TreeItemData {
    /**
     * Starts as an empty string rather than null until setOfficeSatus is called.
     */
    public String officeSatus = "";
    public int itemType;
    public String order;
    public String id;
    public String high;
    public String name;
    public String userIcon;
    public String userMobileIcon;
    public String userUcIcon;
    public String addParam1;
    public String addParam2;
    public int partUserCount;
    public String userPosition;
    public String userNick;
    public int isFavorite;
    /**
     * False by default; nothing in this class sets it.
     */
    public boolean gotSub = false;

    public TreeItemData(int itemType, String id, String high, String name, String order) {
        this.itemType = itemType;
        this.id = id;
        this.high = high;
        this.name = name;
        this.order = order;
        // Starts at -1 until setFavorite supplies a value; the other fields not set here stay null
        // or zero.
        this.isFavorite = -1;
    }

    public void setIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setMobileIcon(String userMobileIcon) {
        this.userMobileIcon = userMobileIcon;
    }

    public void setUcIcon(String userUcIcon) {
        this.userUcIcon = userUcIcon;
    }

    public void setAddParam1(String addParam1) {
        this.addParam1 = addParam1;
    }

    public void setAddParam2(String addParam2) {
        this.addParam2 = addParam2;
    }

    public void setPartUserCount(int partUserCount) {
        this.partUserCount = partUserCount;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setOfficeSatus(String officeSatus) {
        this.officeSatus = officeSatus;
    }
}
