package kr.co.zalsania.atsmart.basic.view;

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

    public static synchronized CallLogHolder getInstance() {
        if (instance == null) {
            instance = new CallLogHolder();
        }
        return instance;
    }

    public void refresh() {
        CallLogListView list = CallLogListView.getInstance();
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
