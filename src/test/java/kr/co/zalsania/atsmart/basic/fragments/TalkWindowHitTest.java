package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.AlbumDialog;
import kr.co.zalsania.attalk.talk.BackgroundDialog;
import kr.co.zalsania.attalk.talk.TalkAutoDeleteSelector;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.talk.TalkRoomData;
import kr.co.zalsania.attalk.talk.TalkRoomName;
import kr.co.zalsania.attalk.talk.sumview.SumViewActivity;
import kr.co.zalsania.attalk.talk.transfer.TransferSelectView;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.UserDetailActivity;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/**
 * The chat room from the main screen, as tester1, with tester2 on a session of its own (stubs/server/data.txt), in the
 * start's graphics mode (pictures decoded for real). It runs in a JVM of its own (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkWindowHitTest {
    private PeopleHost host;
    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        host = new PeopleHost("tester1", "pw1111");
        peer = new ChatPeer("tester2", "이서연");
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        host.close();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the folders of the test that first asked it for a Uri, and each test has folders of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private TalkWindowHit openRoomWithTester2() {
        host.startMain();
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, new String[] {"tester2", "이서연"}, UserActionManager.getType("talk"), 0);
        ShadowLooper.idleMainLooper();
        return host.next(host.main, TalkWindowHit.class);
    }

    private static TalkData row(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (content.equals(((TalkData) list.getAdapter().getItem(i)).talkContent))
                return (TalkData) list.getAdapter().getItem(i);
        return null;
    }

    private static View shown(ListView list, TalkData data) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == data)
                return list.getAdapter().getView(i, null, list);
        return null;
    }

    @Test
    public void textSentAndAnsweredWithReadCountsAndDateHeader() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        ListView list = room.findViewById(R.id.chatView);
        ((EditText) room.findViewById(R.id.chatInput)).setText("안녕하세요");
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peer.got("안녕하세요") != null);
        TalkData mine = row(list, "안녕하세요");
        TextView unread = shown(list, mine).findViewById(R.id.right_un_read_count);
        assertEquals("1", unread.getText().toString());

        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "반가워요");
        PeopleHost.await(() -> row(list, "반가워요") != null);
        assertEquals("반가워요", ((TextView) shown(list, row(list, "반가워요")).findViewById(R.id.left_contentView)).getText().toString());
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "[READ_COMPLETE]");
        PeopleHost.await(() -> shown(list, mine).findViewById(R.id.right_un_read_count).getVisibility() == View.GONE);
        assertEquals("system", ((TalkData) list.getAdapter().getItem(0)).talkerId);
    }

    private static void longPress(ListView list, TalkData data, PeopleHost host, String key) {
        View row = shown(list, data);
        int i = list.getAdapter().getCount() - 1;
        while (list.getAdapter().getItem(i) != data)
            i--;
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        host.menu(key);
    }

    @Test
    public void replyImportantCopySearchDeleteAndEmoticon() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        ListView list = room.findViewById(R.id.chatView);
        EditText input = room.findViewById(R.id.chatInput);
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "질문 있어요");
        PeopleHost.await(() -> row(list, "질문 있어요") != null);

        longPress(list, row(list, "질문 있어요"), host, "reply");
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_reply_layout).getVisibility());
        room.findViewById(R.id.btnImportant).performClick();
        input.setText("답변입니다");
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peer.lines.stream().anyMatch(l -> l.contains("[IMPORTANT]<REPLY ") && l.contains("!#%>답변입니다")));
        TalkData answer = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TalkData) list.getAdapter().getItem(i)).isReply)
                answer = (TalkData) list.getAdapter().getItem(i);
        assertEquals("질문 있어요", answer.replyToContent);
        assertEquals(View.VISIBLE, shown(list, answer).findViewById(R.id.mark_important).getVisibility());

        int company = BaseDefine.SET_COMPANY;
        BaseDefine.SET_COMPANY = BaseDefine.HIT; // a site that offers copying (PSS does not)
        longPress(list, row(list, "질문 있어요"), host, "copy");
        BaseDefine.SET_COMPANY = company;
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("질문 있어요", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        room.findViewById(R.id.chat_svg_search).performClick();
        ((EditText) room.findViewById(R.id.searchValue)).setText("답변");
        room.findViewById(R.id.btnSearch).performClick();
        assertEquals("1" + room.getString(R.string.chat_search_result_count), ((TextView) room.findViewById(R.id.searchResultCount)).getText().toString());
        room.findViewById(R.id.chat_svg_search_cancel).performClick();

        longPress(list, answer, host, "deleteAll");
        PeopleHost.await(() -> peer.got("[DELETE_CHAT]") != null);
        assertEquals(room.getString(R.string.delete_chat), row(list, room.getString(R.string.delete_chat)).talkContent);

        room.findViewById(R.id.btnEmoticon).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View screen = room.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View tab = ((ViewGroup) room.findViewById(R.id.emoticon_tab_menu_top)).getChildAt(2); // past "recent"
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        screen.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        GridView grid = room.findViewById(R.id.emoticon_list1);
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        String tag = ((TextView) room.findViewById(R.id.emoticon_preview_text)).getText().toString();
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peer.got(tag) != null);
    }

    private Intent started;

    private <T extends Activity> T fromMenu(TalkWindowHit room, String key, Class<T> type, boolean forResult) {
        room.findViewById(R.id.chat_svg_option).performClick();
        host.menu(key);
        do // the menu also asks the server for the peer's details, whose answer opens a profile (UserActionManager)
            started = forResult ? shadowOf(room).getNextStartedActivityForResult().intent : shadowOf(room).getNextStartedActivity();
        while (started.getComponent().getClassName().contains(UserDetailActivity.class.getSimpleName()));
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertNotNull("not in the manifest", room.getPackageManager().resolveActivity(started, 0));
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void roomMenuScreensAutoDeleteAndLeave() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "메뉴 보기");
        PeopleHost.await(() -> row(room.findViewById(R.id.chatView), "메뉴 보기") != null);
        assertNotNull(fromMenu(room, "sumview", SumViewActivity.class, false).findViewById(R.id.pager));
        assertNotNull(fromMenu(room, "album", AlbumDialog.class, false).findViewById(R.id.imagelist));
        GroupUserDialogHit members = fromMenu(room, "member", GroupUserDialogHit.class, true);
        assertEquals(2, ((ListView) members.findViewById(R.id.listView)).getAdapter().getCount());
        assertNotNull(fromMenu(room, "addUser", OrgUserRegisterActivity.class, true).findViewById(R.id.selected_list));
        assertNotNull(fromMenu(room, "roomName", TalkRoomName.class, false).findViewById(R.id.chatRoomName));
        assertNotNull(fromMenu(room, "background", BackgroundDialog.class, false).findViewById(R.id.background_btn_save));
        room.findViewById(R.id.chat_svg_option).performClick();
        assertNull(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewWithTag("bookmark")); // no message can be bookmarked

        TalkAutoDeleteSelector autoDelete = fromMenu(room, "autodelete", TalkAutoDeleteSelector.class, true);
        ((NumberPicker) autoDelete.findViewById(kr.co.zalsania.attalk.talk.R.id.hour)).setValue(2);
        autoDelete.findViewById(kr.co.zalsania.attalk.talk.R.id.submit).performClick();
        shadowOf(room).receiveResult(started, shadowOf(autoDelete).getResultCode(), shadowOf(autoDelete).getResultIntent());
        int minutes = ((NumberPicker) autoDelete.findViewById(kr.co.zalsania.attalk.talk.R.id.day)).getValue() * 1440 + 120;
        PeopleHost.await(() -> peer.got("[AUTO_DELETE_CHAT]" + minutes) != null);

        room.findViewById(R.id.chat_svg_option).performClick();
        host.menu("out");
        PeopleHost.dialogClick(R.id.chat_dialog_yes);
        assertTrue(room.isFinishing());
        assertEquals(0, Database.instance().selectChatRoomInfo("tester1_tester2").size());
        PeopleHost.await(() -> peer.got("[ROOM_CLOSE]") != null);
    }

    @Test
    public void messageForwardedToAnotherRoom() throws Exception {
        peer.says("GROUP_fw", "tester1,tester2,park", "김민수,이서연,박지훈", "모임방");
        TalkWindowHit room = openRoomWithTester2();
        ListView list = room.findViewById(R.id.chatView);
        ((EditText) room.findViewById(R.id.chatInput)).setText("전달할 말");
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peer.got("전달할 말") != null);
        peer.lines.clear();

        longPress(list, row(list, "전달할 말"), host, "transper");
        TransferSelectView transfer = Robolectric.buildActivity(TransferSelectView.class, shadowOf(room).getNextStartedActivity()).setup().get();
        ListView rooms = transfer.findViewById(R.id.talk_list);
        int i = 0;
        while (!((TalkRoomData) rooms.getAdapter().getItem(i)).roomId.equals("GROUP_fw"))
            i++;
        rooms.performItemClick(null, i, i);
        transfer.findViewById(R.id.btnOk).performClick();
        PeopleHost.await(() -> peer.got("전달할 말") != null);
        assertTrue(peer.got("전달할 말").split("\t")[6].startsWith("GROUP_fw\n"));
    }

    @Test
    public void fileAttachedThroughTheProxyAndMessageKeptForAnOfflinePeer() throws Exception {
        peer.close();
        TalkWindowHit room = openRoomWithTester2();
        File photo = new File(room.getCacheDir(), "photo.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        room.findViewById(R.id.attachFiles_folder_icon).performClick();
        Intent browse = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        shadowOf(room).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("PATH", photo.getPath()));

        peer = new ChatPeer("tester2", "이서연");
        PeopleHost.await(() -> peer.lines.stream().anyMatch(l -> l.startsWith("NOTIFY\t") && l.split("\t", -1)[5].equals("ATTACH://40:30/photo.png")));
    }

    @Test
    public void peersImageDownloadedThroughTheProxyThumbnailFirstThenFullInTheViewer() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        ListView list = room.findViewById(R.id.chatView);
        File sky = new File(room.getCacheDir(), "sky.jpg"), small = new File(room.getCacheDir(), "small");
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(sky));
        ImageUtil.saveResizeImageFile(room, ImageUtil.makeThumbnailImage(sky.getPath()), small);
        String chatId = "tester2_" + System.nanoTime(); // tester2's client uploads before it sends the chat
        AtTalkFileUploader.upload(new File[] {small}, new String[] {"small_" + chatId}, chatId, null);
        AtTalkFileUploader.upload(sky, chatId, chatId, null);
        peer.says(chatId, "tester1_tester2", "tester1,tester2", "김민수,이서연", "ATTACH://300:200/sky.jpg");
        PeopleHost.await(() -> row(list, "ATTACH://300:200/sky.jpg") != null);

        shown(list, row(list, "ATTACH://300:200/sky.jpg")); // drawing the bubble fetches its thumbnail
        File thumbnail = TalkData.getThumbnailFile(chatId, "tester1_tester2");
        PeopleHost.await(thumbnail::exists);
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(thumbnail.toPath()));
        FileImageView bubble = shown(list, row(list, "ATTACH://300:200/sky.jpg")).findViewById(R.id.left_imageView);
        assertEquals(thumbnail, bubble.getFile());

        bubble.performClick();
        FileImageView full = host.next(room, AlbumDialog.class).findViewById(R.id.imageview);
        PeopleHost.await(() -> full.getBitmap() != null);
        assertEquals(TalkData.getFile(chatId, "ATTACH://300:200/sky.jpg", "tester1_tester2"), full.getFile());
        assertArrayEquals(Files.readAllBytes(sky.toPath()), Files.readAllBytes(full.getFile().toPath()));
    }

    @Test
    public void peerWithoutAPhotoShownWithThePlaceholder() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        ImageView photo = room.findViewById(R.id.user_photo); // the sender of the newest chat
        Drawable before = photo.getDrawable();
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "사진 없어요"); // the server has no photo of tester2
        PeopleHost.await(() -> photo.getDrawable() != before && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
    }

    @Test
    public void pictureFromTheGalleryIsSent() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        Uri picked = Uri.parse("content://media.test/images/sea.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(room.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        room.findViewById(R.id.attachFiles_album_icon).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        PeopleHost.await(() -> peer.got("ATTACH://120:90/sea.png") != null);
    }

    @Test
    public void videoPickedAndPhotoTakenAreUploadedAndSent() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        Uri clip = Uri.parse("content://media.test/video/clip.mp4");
        shadowOf(room.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(new byte[5000]));
        room.findViewById(R.id.attachFiles_movie_icon).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(clip));
        PeopleHost.await(() -> peer.got("ATTACH://5000/clip.mp4") != null);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(room.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        room.findViewById(R.id.attachFiles_camera_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission(); // answered as the system does
        assertArrayEquals(new String[] {android.Manifest.permission.CAMERA}, asked.requestedPermissions);
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(room).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the FileProvider's "external_files" root (res/xml/filepaths)
        try (OutputStream photo = new FileOutputStream(new File(room.getExternalFilesDir(null), output.getPath().substring("/external_files/".length())))) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(room).receiveResult(capture, Activity.RESULT_OK, null);
        PeopleHost.await(() -> peer.lines.stream().anyMatch(l -> l.startsWith("NOTIFY\t") && l.split("\t", -1)[5].matches("ATTACH://300:200/\\d+\\.jpg")));
    }
}
