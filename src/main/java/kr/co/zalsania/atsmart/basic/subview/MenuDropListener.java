package kr.co.zalsania.atsmart.basic.subview;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.navigation.menu.DropListener;

/**
 * Puts the tab dragged in ConfigNavigationMenu's grid where it was dropped; the order is saved
 * only when the screen's save button is pressed.
 */
public class MenuDropListener implements DropListener {

    private final ConfigNavigationMenu menu;

    public MenuDropListener(ConfigNavigationMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onDrop(int from, int to) {
        AppConfig.log(menu, "AtSmart", "[ConfigNavigationMenu] onDrop from:" + from + ", to:" + to, 0);
        if (from != to) {
            menu.adapter.moveItem(from, to);
        }
    }
}
