package kr.co.zalsania.atsmart.basic.view;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.model.ContactItem;

/**
 * The device's contacts as the app lists and searches them: one item per phone entry, read through
 * the contacts provider; refresh() reads them again after a contact was added.
 */
public class ContactSyncManager {
    private static ContactSyncManager instance = null;

    public boolean needsRefresh = true;
    public ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();

    public static synchronized ContactSyncManager getInstance() {
        if (instance == null) {
            instance = new ContactSyncManager();
        }
        return instance;
    }

    public void refresh() {
        if (!needsRefresh) {
            return;
        }
        needsRefresh = false;
        ArrayList<ContactItem> read = new ArrayList<ContactItem>();
        Cursor cur = AtSmartManager.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        if (cur != null) {
            while (cur.moveToNext()) {
                read.add(new ContactItem(cur.getString(0), cur.getString(1)));
            }
            cur.close();
        }
        contacts = read;
    }
}
