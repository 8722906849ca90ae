/*
 * Lets the user reorder the navigation tabs by dragging them in a grid, and stores the new order.
 * loadMenu fills a MenuAdapter from the NAVIGATION_TAB_SORT config JSON, or from the enabled-tab
 * checks when nothing is saved, before the adapter is attached to the DragDropGridView. The shared
 * AppConfig.navigationEditing flag is cleared on create, flipped by the edit toggle and checked by
 * save. save writes the adapter's current order back as JSON and closes the screen. The label of
 * the configured first tab is re-read from NAVIGATION_FIRST_POS on every resume.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.navigation.menu.DragDropGridView;
import kr.co.zalsania.atsmart.basic.navigation.menu.DropListener;
import kr.co.zalsania.atsmart.basic.navigation.menu.MenuAdapter;
import kr.co.zalsania.atsmart.basic.navigation.menu.MenuItem2;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own five clickable views, so onClick tells them apart by
 * reference identity.
 */
public class ConfigNavigationMenu extends BaseActivity implements View.OnClickListener {
    private SVGImageView closeIcon = null;
    private SVGImageView firstIcon = null;
    private Button cancelButton = null;
    private Button saveButton = null;
    private TextView titleView = null;
    private TextView firstTabTitle = null;
    private TextView firstTabValue = null;
    private TextView orderTitle = null;
    private TextView orderEdit = null;
    private TextView dragTitle = null;
    /**
     * Made clickable in onCreate and visible only while edit mode is off; toggleEditMode hides it
     * when editing starts and shows it again when editing ends.
     */
    private LinearLayout dummyLayout = null;

    /**
     * Holds the MenuItem2 entries in on-screen order; save() serialises them position by position,
     * so the adapter's order is exactly the tab order that gets stored.
     */
    MenuAdapter adapter;
    private DragDropGridView gridView;

    /**
     * Built with this activity at field initialisation and registered on the grid in onCreate,
     * after the adapter has been set.
     */
    private DropListener dropListener = new MenuDropListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.config_navigation_menu_set);
        writeLog("[ConfigNavitagionMenu] ############ onCreate ############", 0);
        // Static flag shared through AppConfig; it is reset here so every new instance opens out
        // of edit mode, because save() refuses to write while the flag is true.
        AppConfig.navigationEditing = false;

        dummyLayout = (LinearLayout) findViewById(R.id.config_navigation_dummy);
        dummyLayout.setClickable(true);

        closeIcon = (SVGImageView) findViewById(R.id.config_navigation_menu_svg_close);
        closeIcon.setImageResource(R.drawable.svg_ic_title_back_b);
        closeIcon.setOnClickListener(this);

        firstIcon = (SVGImageView) findViewById(R.id.config_navigation_menu_svg_first);
        firstIcon.setImageResource(R.drawable.svg_btn_newconnect_arrow);
        firstIcon.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.config_navigation_menu_cancel);
        cancelButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.config_navigation_menu_save);
        saveButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.config_navigation_menu_title);
        titleView.setTypeface(AppConfig.getTitleTypeface());

        firstTabTitle = (TextView) findViewById(R.id.config_navigation_menu_first_tab_title);
        firstTabTitle.setTypeface(AppConfig.getLabelTypeface());

        firstTabValue = (TextView) findViewById(R.id.config_navigation_menu_first_tab_value);
        firstTabValue.setTypeface(AppConfig.getLabelTypeface());

        orderTitle = (TextView) findViewById(R.id.config_navigation_menu_order_title);
        orderTitle.setTypeface(AppConfig.getLabelTypeface());

        orderEdit = (TextView) findViewById(R.id.config_navigation_menu_order_edit);
        orderEdit.setTypeface(AppConfig.getLabelTypeface());
        // Acts as the edit toggle: each tap flips edit mode through toggleEditMode.
        orderEdit.setOnClickListener(this);

        dragTitle = (TextView) findViewById(R.id.config_navigation_menu_drag_title);
        dragTitle.setTypeface(AppConfig.getTextTypeface());

        gridView = (DragDropGridView) findViewById(R.id.config_navigation_list);
        adapter = new MenuAdapter(this);

        // Filled before setAdapter so that the grid binds to an already populated adapter.
        loadMenu();

        gridView.setAdapter(adapter);
        gridView.setOnDropListener(dropListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, not only in onCreate, so a first-tab value changed while
        // another screen was on top shows up when this one returns.
        updateFirstTabValue();
    }

    /**
     * Maps the stored first-tab key to a label by prefix, and each branch except the config one
     * also requires its tab to be enabled. For example, "NCHAT" with chat enabled shows the chat
     * string; with chat disabled it matches none of the later prefixes and falls to the final
     * else, which clears the label.
     */
    private void updateFirstTabValue() {
        ChatDatabase chatDb = ChatDatabase.getInstance(getApplicationContext());
        String navPosTab = chatDb.getConfig("NAVIGATION_FIRST_POS");
        // A missing or empty setting shows a blank label and skips the prefix checks.
        if (navPosTab == null || navPosTab.equals("")) {
            firstTabValue.setText("");
            return;
        }
        if (navPosTab.startsWith("NKEYPAD") && AppConfig.isKeypadTabEnabled()) {
            firstTabValue.setText(getString(R.string.tab_dialer));
        } else if (navPosTab.startsWith("NCONTACT") && AppConfig.isContactsTabEnabled()) {
            firstTabValue.setText(getString(R.string.tab_contacts));
        } else if (navPosTab.startsWith("NBUDDY") && AppConfig.isBuddyTabEnabled()) {
            firstTabValue.setText(getString(R.string.buddy));
        } else if (navPosTab.startsWith("NORG") && AppConfig.isOrganizationTabEnabled()) {
            firstTabValue.setText(getString(R.string.organization));
        } else if (navPosTab.startsWith("NCHAT") && AppConfig.isChatTabEnabled()) {
            firstTabValue.setText(getString(R.string.chat));
        }else if (navPosTab.startsWith("NFAVORITE") && AppConfig.isFavoriteTabEnabled()) {
            firstTabValue.setText(getString(R.string.bookmark));
        } else if (navPosTab.startsWith("NCALLLOG") && AppConfig.isCallLogTabEnabled()) {
            firstTabValue.setText(getString(R.string.tab_calllog));
        } else if (navPosTab.startsWith("NMESSAGE") && AppConfig.isMessageTabEnabled()) {
            firstTabValue.setText(getString(R.string.tab_message));
        } else if (navPosTab.startsWith("NNOTIFY") && AppConfig.isNotifyTabEnabled()) {
            firstTabValue.setText(getString(R.string.tab_notification));
        } else if (navPosTab.startsWith("NCONFIG")) {
            firstTabValue.setText(getString(R.string.config));
        } else {
            firstTabValue.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // Close and cancel both finish without saving; clicks from any other view fall through and
        // do nothing.
        if (view == closeIcon) {
            finish();
        } else if (view == cancelButton) {
            finish();
        } else if (view == saveButton) {
            save();
        } else if (view == firstIcon) {
            openFirstTabSetting();
        } else if (view == orderEdit) {
            toggleEditMode();
        }

    }

    /**
     * Fills the adapter in one of two ways: a fixed default order when nothing is saved, or the
     * saved order followed by any enabled tabs the saved order left out.
     */
    private void loadMenu() {
        ChatDatabase chatDb = ChatDatabase.getInstance(getApplicationContext());
        String navTab = chatDb.getConfig("NAVIGATION_TAB_SORT");
        // No saved order: each enabled tab is added in a fixed sequence, from keypad through SNS.
        if (navTab == null || navTab.equals("")) {
            Log.d("AtSmart", "[ConfigNavigationMenu] empty loadMenu");
            if (AppConfig.isKeypadTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_keypad, getString(R.string.tab_dialer), "NKEYPAD");
            }
            if (AppConfig.isContactsTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_connect, getString(R.string.tab_contacts), "NCONTACT");
            }
            if (AppConfig.isBuddyTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_mylist, getString(R.string.buddy), "NBUDDY");
            }
            if (AppConfig.isOrganizationTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_grouplist, getString(R.string.organization), "NORG");
            }
            if (AppConfig.isChatTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_chat, getString(R.string.chat), "NCHAT");
            }
            if (AppConfig.isFavoriteTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_favorit, getString(R.string.bookmark), "NFAVORITE");
            }
            if (AppConfig.isCallLogTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_log, getString(R.string.tab_calllog), "NCALLLOG");
            }
            if (AppConfig.isMessageTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_message, getString(R.string.tab_message), "NMESSAGE");
            }
            if (AppConfig.isNotifyTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_setting_menu_noti, getString(R.string.tab_notification), "NNOTIFY");
            }
            if (AppConfig.isSnsTabEnabled()) {
                adapter.addItem("1", R.drawable.svg_ic_gnb_community_pre, getString(R.string.tab_sns_lx), "NSNS");
            }
            // The config entry is added unconditionally and last in the default order.
            adapter.addItem("1", R.drawable.svg_ic_setting_menu_setting, getString(R.string.config), "NCONFIG");
        } else {
            try {
                // Collected into an unordered HashMap first; the display order comes only from the
                // TreeMap below.
                Map<String, String> tabMap = new HashMap<>();

                // Text that is not valid JSON throws here, before any addItem call, so the adapter
                // stays empty and the error goes to the catch block.
                JSONObject navTabSort = new JSONObject(navTab);
                final Iterator<?> keys1 = navTabSort.keys();
                while (keys1.hasNext()) {
                    String key1 = keys1.next().toString();
                    String value1 = navTabSort.getString(key1);
                    tabMap.put(key1, value1);
                    Log.d("AtSmart", "[ConfigNavigationMenu] key1:" + key1 + ", value1:" + value1);
                }

                // Each flag records that a tab came from the saved order, so the appending pass
                // afterwards adds only the enabled tabs that are still missing.
                boolean keypadAdded = false;
                boolean contactAdded = false;
                boolean buddyAdded = false;
                boolean orgAdded = false;
                boolean chatAdded = false;
                boolean favoriteAdded = false;
                boolean callLogAdded = false;
                boolean messageAdded = false;
                boolean notifyAdded = false;
                boolean snsAdded = false;

                // Orders keys by length, then lexicographically, so the numeric string keys
                // written by save() come back in numeric order. For example, "2" sorts before
                // "10", whereas plain string order would put "10" before "2"; this matters once
                // there are eleven or more tabs.
                TreeMap<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                    }
                });
                map.putAll(tabMap);
                Set<?> keys2 = map.keySet();
                for (Iterator<?> iterator = keys2.iterator(); iterator.hasNext(); ) {
                    String key2 = iterator.next().toString();
                    String value2 = map.get(key2);
                    Log.d("AtSmart", "[ConfigNavigationMenu] has loadMenu key2:" + key2 + ", value2:" + value2);

                    // Each saved value is matched by prefix. A value for a disabled tab, or with
                    // an unknown prefix, adds nothing. A tab named twice in the saved order is
                    // added twice, because the flags only guard the appending pass.
                    if (value2.startsWith("NKEYPAD") && AppConfig.isKeypadTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_keypad, getString(R.string.tab_dialer), "NKEYPAD");
                        keypadAdded = true;
                    } else if (value2.startsWith("NCONTACT") && AppConfig.isContactsTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_connect, getString(R.string.tab_contacts), "NCONTACT");
                        contactAdded = true;
                    } else if (value2.startsWith("NBUDDY") && AppConfig.isBuddyTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_mylist, getString(R.string.buddy), "NBUDDY");
                        buddyAdded = true;
                    } else if (value2.startsWith("NORG") && AppConfig.isOrganizationTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_grouplist, getString(R.string.organization), "NORG");
                        orgAdded = true;
                    } else if (value2.startsWith("NCHAT") && AppConfig.isChatTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_chat, getString(R.string.chat), "NCHAT");
                        chatAdded = true;
                    }else if (value2.startsWith("NFAVORITE") && AppConfig.isFavoriteTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_favorit, getString(R.string.bookmark), "NFAVORITE");
                        favoriteAdded = true;
                    } else if (value2.startsWith("NCALLLOG") && AppConfig.isCallLogTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_log, getString(R.string.tab_calllog), "NCALLLOG");
                        callLogAdded = true;
                    } else if (value2.startsWith("NMESSAGE") && AppConfig.isMessageTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_message, getString(R.string.tab_message), "NMESSAGE");
                        messageAdded = true;
                    } else if (value2.startsWith("NNOTIFY") && AppConfig.isNotifyTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_noti, getString(R.string.tab_notification), "NNOTIFY");
                        notifyAdded = true;
                    } else if (value2.startsWith("NSNS") && AppConfig.isSnsTabEnabled()) {
                        adapter.addItem("1", R.drawable.svg_ic_gnb_community_pre, getString(R.string.tab_sns_lx), "NSNS");
                        snsAdded = true;
                    } else if (value2.startsWith("NCONFIG")) {
                        adapter.addItem("1", R.drawable.svg_ic_setting_menu_setting, getString(R.string.config), "NCONFIG");
                    }
                }

                // Append enabled tabs that are missing from the saved order
                if (keypadAdded == false && AppConfig.isKeypadTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_keypad, getString(R.string.tab_dialer), "NKEYPAD");
                }
                if (contactAdded == false && AppConfig.isContactsTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_connect, getString(R.string.tab_contacts), "NCONTACT");
                }
                if (buddyAdded == false && AppConfig.isBuddyTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_mylist, getString(R.string.buddy), "NBUDDY");
                }
                if (orgAdded == false && AppConfig.isOrganizationTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_grouplist, getString(R.string.organization), "NORG");
                }
                if (chatAdded == false && AppConfig.isChatTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_chat, getString(R.string.chat), "NCHAT");
                }
                if (favoriteAdded == false && AppConfig.isFavoriteTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_favorit, getString(R.string.bookmark), "NFAVORITE");
                }
                if (callLogAdded == false && AppConfig.isCallLogTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_log, getString(R.string.tab_calllog), "NCALLLOG");
                }
                if (messageAdded == false && AppConfig.isMessageTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_message, getString(R.string.tab_message), "NMESSAGE");
                }
                if (notifyAdded == false && AppConfig.isNotifyTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_setting_menu_noti, getString(R.string.tab_notification), "NNOTIFY");
                }
                if (snsAdded == false && AppConfig.isSnsTabEnabled()) {
                    adapter.addItem("1", R.drawable.svg_ic_gnb_community_pre, getString(R.string.tab_sns_lx), "NSNS");
                }
            } catch (Exception e) {
                AppConfig.handleException(getApplicationContext(), e);
            }
        }
    }

    /**
     * Persists the grid order unless edit mode is still on, then closes the screen.
     */
    private void save() {
        // While editing, only a toast is shown and the method returns: nothing is stored and the
        // screen stays open.
        if (AppConfig.navigationEditing) {
            LayoutInflater inflater = getLayoutInflater();
            View setLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) setLayout.findViewById(R.id.tv);
            text.setTypeface(AppConfig.getTextTypeface());
            text.setText(getString(R.string.config_nav_editing));

            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffsetY(this));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(setLayout);
            toast.show();

            return;
        }

        try {
            JSONObject jsonData = new JSONObject();
            // Each key is the item's position as a string, for example
            // {"0":"NKEYPAD","1":"NCHAT",...}. loadMenu's length-first comparator reads these keys
            // back in index order.
            for (int i = 0; i < adapter.getCount(); i++) {
                String key = Integer.toString(i);
                String tabKey = ((MenuItem2) adapter.getItem(i)).tabKey;
                AppConfig.writeLog(getApplicationContext(), "AtSmart", "[ConfigNavigationMenu] drag item result -> i:" + i + ", title:" + ((MenuItem2) adapter.getItem(i)).title, 0);
                jsonData.put(key, tabKey);
            }
            AppConfig.writeLog(getApplicationContext(), "AtSmart", "[ConfigNavigationMenu] drag item result->" + jsonData.toString(), 0);

            ChatDatabase chatDb = ChatDatabase.getInstance(getApplicationContext());
            // Overwrites the previous saved order with the full current list, then shows a
            // confirmation toast.
            chatDb.setConfig("NAVIGATION_TAB_SORT", jsonData.toString());

            LayoutInflater inflater = getLayoutInflater();
            View setLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) setLayout.findViewById(R.id.tv);
            text.setTypeface(AppConfig.getTextTypeface());
            text.setText(getString(R.string.config_nav_restart_desc));

            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffsetY(this));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(setLayout);
            toast.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached both after a successful save and after a JSON failure, but never in the
        // edit-mode case, which has already returned.
        finish();
    }

    private void openFirstTabSetting() {
        Intent set = new Intent(getBaseContext(), ConfigNavigationFirstTabSetting.class);
        // Started from the base context with FLAG_ACTIVITY_NEW_TASK; the first-tab label on this
        // screen refreshes in onResume when it returns to the front.
        set.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(set);
        return;
    }

    /**
     * Flips the shared edit flag and switches the toggle's text and the dummy layout's visibility
     * to match the new mode.
     */
    private void toggleEditMode() {
        AppConfig.navigationEditing = !AppConfig.navigationEditing;
        if (AppConfig.navigationEditing) {
            orderEdit.setText(getString(R.string.config_nav_edit_done));
            dummyLayout.setVisibility(View.GONE);

            if (adapter != null) {
                // Asks the grid to rebind its item views under the new mode.
                adapter.notifyDataSetChanged();
            }
        } else {
            orderEdit.setText(getString(R.string.edit));
            dummyLayout.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
