package kr.co.zalsania.attalk.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void pickedUriIsCopiedUnderItsNameThenIntoAChatFolderAndRemovedWithIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media.test/files/report.pdf");
        byte[] data = "pdf body".getBytes();
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));

        File picked = FileUtil.from(context, uri);
        assertEquals("report.pdf", picked.getName());

        File chatFolder = new File(context.getFilesDir(), "talk/ROOM/chat1");
        File copy = new File(chatFolder, picked.getName());
        assertTrue(FileUtil.copy(picked, copy));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

        FileUtil.delete(chatFolder.getParentFile());
        assertFalse(chatFolder.getParentFile().exists());
    }
}
