package kr.co.zalsania.atsmart.basic.navigation.menu;

/**
 * One tab in ConfigNavigationMenu's grid: its key as the saved order names it (NCHAT, NBUDDY...),
 * its title and icon, and the flag it was added with.
 */
public class MenuItem2 {
    public String flag;
    public int icon;
    public String title;
    public String tabKey;

    public MenuItem2(String flag, int icon, String title, String tabKey) {
        this.flag = flag;
        this.icon = icon;
        this.title = title;
        this.tabKey = tabKey;
    }
}
