package kr.co.zalsania.attalk.talk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Size;

import java.io.File;

import kr.co.zalsania.attalk.base.BaseDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkDataTest {

    @Test
    public void attachmentsLiveInTheChatFolderUnderTheNameInTheirContent() {
        Context context = RuntimeEnvironment.getApplication();
        BaseDefine.context = context;
        File chat = new File(context.getExternalFilesDir(null), "talk/GROUP_1/me_20240301");
        assertEquals(new File(chat, "photo.jpg"), TalkData.getFile("me_20240301", "ATTACH://640:480/photo.jpg", "GROUP_1"));
        assertEquals(new File(chat, "thumbnail"), TalkData.getFile("me_20240301", "[RTF]ATTACH://12/note", "GROUP_1"));
        assertEquals(new File(chat, "thumbnail"), TalkData.getThumbnailFile("me_20240301", "GROUP_1"));
        assertEquals(new File("/sdcard/a.pdf"), TalkData.getFile("me_20240301", "FILE:///sdcard/a.pdf", "GROUP_1"));
    }

    @Test
    public void imageSizeComesFromTheContentHeader() {
        assertEquals(new Size(640, 480), TalkData.getImageSize("ATTACH://640:480/photo.jpg"));
        assertEquals(new Size(0, 0), TalkData.getImageSize("ATTACH://2048/report.pdf"));
    }
}
