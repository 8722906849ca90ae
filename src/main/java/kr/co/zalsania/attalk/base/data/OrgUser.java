/*
 * Organization list entry of TYPE_USER holding id, high, name, nick, three icon codes and order.
 * The two shorter constructors leave birthDay and trophy at their default of N.
 */
package kr.co.zalsania.attalk.base.data;

public class OrgUser extends OrgItem {
    public String id;
    public String high;
    /**
     * Shadows OrgItem.name; each constructor passes the same value to the superclass.
     */
    public String name;
    public String nick;
    public int ucIcon;
    public int mobileIcon;
    public int icon;
    public String order;
    public String birthDay = "N";
    public String trophy = "N";

    public OrgUser(String id, String high, String name, int icon, String nick, int mobileIcon, int ucIcon) {
        // Delegates with the name reused as the order value.
        this(id, high, name, icon, nick, mobileIcon, ucIcon, name);
    }

    public OrgUser(String id, String high, String name, int icon, String nick, int mobileIcon, int ucIcon, String order) {
        super(TYPE_USER, name);
        this.id = id;
        this.high = high;
        this.name = name;
        this.icon = icon;
        this.nick = nick;
        this.mobileIcon = mobileIcon;
        this.ucIcon = ucIcon;
        this.order = order;
    }

    /**
     * Only this constructor overrides the N defaults of birthDay and trophy.
     */
    public OrgUser(String id, String high, String name, int icon, String nick, int mobileIcon, int ucIcon, String order, String birthDay, String trophy) {
        super(TYPE_USER, name);
        this.id = id;
        this.high = high;
        this.name = name;
        this.icon = icon;
        this.nick = nick;
        this.mobileIcon = mobileIcon;
        this.ucIcon = ucIcon;
        this.order = order;
        this.birthDay = birthDay;
        this.trophy = trophy;
    }
}
