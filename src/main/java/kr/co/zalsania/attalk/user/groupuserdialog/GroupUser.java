package kr.co.zalsania.attalk.user.groupuserdialog;

/**
 * One member row of the group user dialog: id, name, status icon, status text shown as the nick,
 * whether the member leads the group, and whether its toggle is checked.
 */
public class GroupUser {
    public String id;
    public String name;
    public int photo;
    public String nick;
    public boolean userLeader;
    public boolean isCheckUser = false;

    public GroupUser(String id, String name, int photo, String nick, boolean userLeader) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.nick = nick;
        this.userLeader = userLeader;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getPhoto() {
        return photo;
    }

    public boolean getUserLeader() {
        return userLeader;
    }

    public boolean getCheckUser() {
        return isCheckUser;
    }
}
