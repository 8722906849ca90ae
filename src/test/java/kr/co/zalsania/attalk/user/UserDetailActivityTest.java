package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import kr.co.zalsania.atsmart.basic.fragments.UserDetailActivityHit;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.user.buddylistadd.BuddylistSelectionActivity;
import kr.co.zalsania.attalk.user.photoview.PhotoViewActivity;

/** The profile screen opened from the buddy tab, against the server stand-in, as tester1. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The profile the service opens for the server's USER_DETAIL answer. */
    private UserDetailActivityHit profile() throws Exception {
        PeopleHost.await(() -> shadowOf(host.main).peekNextStartedActivity() != null);
        return host.next(host.main, UserDetailActivityHit.class);
    }

    private String[] detail(String id) throws Exception {
        return PeopleHost.ask(id, "USER_DETAIL\t" + id, "USER_DETAIL").stream().filter(l -> l.startsWith("USER_DETAIL")).findFirst().get().split("\t");
    }

    @Test
    public void ownNickAndStatusReachTheServer() throws Exception {
        BuddyView buddy = host.buddyTab(2);
        buddy.view.findViewById(R.id.my_info).performClick();
        UserDetailActivityHit me = profile();
        assertEquals("민수", ((TextView) me.findViewById(R.id.nick)).getText().toString()); // the nick the server holds
        me.findViewById(R.id.nick_panel).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nick_input)).setText("외근 중");
        PeopleHost.dialogClick(R.id.dialog_yes);
        assertEquals("외근 중", ((TextView) me.findViewById(R.id.nick)).getText().toString());
        me.findViewById(R.id.status_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.away).performClick();
        PeopleHost.dialogClick(R.id.dialog_yes);
        assertTrue(PeopleHost.answers("tester1", "USER_DETAIL\ttester1", "USER_DETAIL",
                l -> l.stream().anyMatch(d -> d.startsWith("USER_DETAIL\ttester1\t") && d.split("\t")[6].equals("외근 중") && d.split("\t")[9].equals("2"))));
    }

    @Test
    public void otherUsersProfileCallsTextsShowsPhotoAndJoinsAFolder() throws Exception {
        putPhoto("tester2");
        shadowOf(host.app).grantPermissions(Manifest.permission.SEND_SMS);
        BuddyView buddy = host.buddyTab(2);
        PeopleHost.click(buddy.buddyList, "동료");
        PeopleHost.click(buddy.buddyList, "이서연");
        UserDetailActivityHit other = profile();
        assertEquals("개발1팀", ((TextView) other.findViewById(R.id.userJob)).getText().toString());

        ListView rows = other.findViewById(R.id.userInfoList);
        row(rows, "회사전화").findViewById(R.id.secondButton).performClick();
        PeopleHost.await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-1234-1002", dial.getDataString());
        row(rows, "휴대전화").findViewById(R.id.firstButton).performClick();
        assertEquals("010-1111-1002", shadowOf(other).getNextStartedActivity().getStringExtra("address"));

        other.findViewById(R.id.userPhoto).performClick();
        PhotoViewActivity photo = host.next(other, PhotoViewActivity.class);
        View image = photo.findViewById(R.id.imageview);
        PeopleHost.await(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(24, image.getBackground().getIntrinsicWidth());

        // the menu button stays invisible as written; its click still opens the menu
        other.findViewById(R.id.menu).performClick();
        host.menu("addMyFolder");
        ShadowActivity.IntentForResult choose = shadowOf(other).getNextStartedActivityForResult();
        BuddylistSelectionActivity folders = host.build(choose.intent, BuddylistSelectionActivity.class);
        ListView tree = folders.findViewById(R.id.tree_folder);
        PeopleHost.click(tree, "영업");
        folders.findViewById(R.id.okTitle).performClick();
        other.getActivityResultRegistry().dispatchResult(choose.requestCode, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertTrue(PeopleHost.folders("tester1", l -> l.stream().anyMatch(f -> f.startsWith("MyFolder\ttester2\t4\t"))));
    }

    /** The info row with that title, as the profile's adapter draws it. */
    private View row(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if (((TextView) v.findViewById(R.id.title)).getText().toString().equals(title))
                return v;
        }
        throw new AssertionError("no row " + title);
    }

    /** Puts a user's photo on the server's file proxy (puts command) as the app's uploader does. */
    private static void putPhoto(String id) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (Socket s = new Socket("127.0.0.1", StubServer.shared().proxyPort)) {
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            out.write(("puts\t" + id + "\t" + png.size()).getBytes());
            out.flush();
            assertNotNull(in.read(new byte[16]) > 0 ? "ready" : null);
            out.write(png.toByteArray());
            out.flush();
            in.read(new byte[64]);
        }
    }
}
