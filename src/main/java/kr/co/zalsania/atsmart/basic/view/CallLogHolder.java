package kr.co.zalsania.atsmart.basic.view;

import android.app.Activity;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.data.CallRecord;

/**
 * The calls of the number picked in the call log list, which CallLogDetailView shows. After a
 * change (a contact added, calls deleted) refresh() takes that number's calls from the list again,
 * once the list has read the call log anew (the list calls it when its read ends).
 */
public class CallLogHolder {
    private static CallLogHolder instance = null;

    public ArrayList<CallRecord> selectedRecords = null;
    public boolean needsRefresh = false;

    /** A screen waiting for the list's entry at pendingIndex until the list has read the call log. */
    private Activity pendingScreen = null;
    private int pendingIndex = 0;

    public static synchronized CallLogHolder getInstance() {
        if (instance == null) {
            instance = new CallLogHolder();
        }
        return instance;
    }

    /**
     * Takes the entry at index of the call log list as the selection, as the list does when its row
     * is picked. The list reads the call log anew first; refresh() then takes the entry and makes
     * the screen again to show it.
     */
    public void select(int index, Activity screen) {
        selectedRecords = null;
        pendingScreen = screen;
        pendingIndex = index;
        CallLogListView list = CallLogListView.getInstance();
        list.needsRefresh = true;
        list.refresh();
    }

    public void refresh() {
        CallLogListView list = CallLogListView.getInstance();
        if (pendingScreen != null && !list.loading) {
            Activity screen = pendingScreen;
            pendingScreen = null;
            selectedRecords = pendingIndex < list.items.size() ? list.items.get(pendingIndex) : null;
            if (selectedRecords != null && !screen.isFinishing() && !screen.isDestroyed()) {
                screen.recreate();
            }
            return;
        }
        if (!needsRefresh || list.loading || selectedRecords == null || selectedRecords.isEmpty()) {
            return;
        }
        needsRefresh = false;
        String number = selectedRecords.get(0).getPhoneNumber();
        ArrayList<CallRecord> records = new ArrayList<CallRecord>();
        for (ArrayList<CallRecord> item : list.items) {
            if (item.get(0).getPhoneNumber().equals(number)) {
                records = item;
            }
        }
        selectedRecords = records;
    }
}
