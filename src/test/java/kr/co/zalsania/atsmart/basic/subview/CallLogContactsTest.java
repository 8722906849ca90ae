package kr.co.zalsania.atsmart.basic.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.atsmart.basic.PhoneProviders;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.model.ContactItem;
import kr.co.zalsania.atsmart.basic.view.CallLogHolder;
import kr.co.zalsania.atsmart.basic.view.CallLogListView;
import kr.co.zalsania.atsmart.basic.view.ContactSyncManager;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import stubserver.StubServer;

/** The call log detail screen, a new contact and the contact search results, over the device's providers. */
@RunWith(RobolectricTestRunner.class)
public class CallLogContactsTest {
    private Application app;
    private final ArrayList<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        DatabaseReset.loginAs("tester1");
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** A call from a messenger user's number: the screen names the user the server has, and its buttons dial, write and add. */
    @Test
    public void detailOfAUsersNumberNamesTheUserAndItsActionsFire() throws Exception {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "010-1111-1002");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.DURATION, 65);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // started with the list's index alone: the screen shows that entry once the call log is read
        final ActivityController<CallLogDetailView> screen = Robolectric.buildActivity(CallLogDetailView.class,
                new Intent().putExtra("selectedItemArrayIndex", 0)).setup();
        screens.add(screen);
        final CallLogListView list = CallLogListView.getInstance();
        MainScreenRun.until(() -> !list.loading && CallLogHolder.getInstance().selectedRecords != null);
        shadowOf(Looper.getMainLooper()).idle();
        CallLogDetailView detail = screen.get();
        assertEquals("이서연", text(detail, R.id.keypad_addcontact_title));
        assertEquals("수신전화", text(detail, R.id.calllog_detail_title1));
        assertEquals("0시간 1분 5초", text(detail, R.id.calllog_detail_duration1));
        assertEquals("새 연락처", text(detail, R.id.calllog_detail_add_msg));

        detail.findViewById(R.id.calllog_detail_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01011111002", dial.getDataString());
        detail.findViewById(R.id.calllog_detail_sms).performClick();
        assertEquals("smsto:01011111002", shadowOf(app).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.calllog_detail_add_contact).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactAddView.class.getName(), add.getComponent().getClassName());
        assertEquals("01011111002", add.getStringExtra("number"));
        MainScreenRun.until(() -> !list.loading);
    }

    /** The number saved as a contact is read back through the contacts provider, and the search results list it. */
    @Test
    public void addedContactIsWrittenAndTheResultDialogListsIt() throws Exception {
        ContactAddView add = show(ContactAddView.class, new Intent().putExtra("number", "01011111002"));
        ((EditText) add.findViewById(R.id.contact_add_name)).setText("이서연");
        add.findViewById(R.id.contact_add_save).performClick();
        assertTrue(add.isFinishing());
        Cursor contact = app.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "01011111002"),
                new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null);
        assertTrue(contact.moveToFirst());
        assertEquals("이서연", contact.getString(0));
        contact.close();

        // what the contact search does with the synced contacts
        ArrayList<ContactItem> found = new ArrayList<ContactItem>();
        for (ContactItem item : ContactSyncManager.getInstance().contacts) {
            if (item.name.contains("서연")) {
                found.add(item);
            }
        }
        ContactResultDialog dialog = show(ContactResultDialog.class,
                new Intent().putExtra("result", found).putExtra("findStr", "서연"));
        ListView results = dialog.findViewById(R.id.lv_contact_resultlist);
        shadowOf(results).populateItems();
        assertEquals(1, results.getCount());
        assertEquals("이서연", ((TextView) results.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(results).performItemClick(0);
        assertEquals("01011111002", shadowOf(dialog).getResultIntent().getStringExtra("number"));
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(CallLogDetailView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
