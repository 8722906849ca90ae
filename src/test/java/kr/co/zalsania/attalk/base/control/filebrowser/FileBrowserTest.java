package kr.co.zalsania.attalk.base.control.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Test
    public void emptyFileIsRefusedAndAChosenFileComesBackAsPath() throws Exception {
        BaseDefine.context = RuntimeEnvironment.getApplication();
        ResourceDefine.context = BaseDefine.context;
        File root = Environment.getExternalStorageDirectory();
        new File(root, "docs").mkdirs();
        File report = new File(root, "docs/report.txt");
        Files.write(report.toPath(), "보고서".getBytes());
        new File(root, "empty.txt").createNewFile();

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        ListView list = browser.findViewById(R.id.file_browser_list);
        click(list, "empty.txt");
        browser.findViewById(R.id.file_browser_svg_ok).performClick();
        assertFalse(browser.isFinishing());

        click(list, "docs");
        assertEquals(root.getParentFile() != null ? 2 : 1, list.getAdapter().getCount());
        click(list, "report.txt");
        browser.findViewById(R.id.file_browser_svg_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(report.getCanonicalPath(), shadowOf(browser).getResultIntent().getStringExtra("PATH"));
    }

    private static void click(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((File) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
