package kr.co.zalsania.attalk.attalkapp.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The download screen the update prompt opens, against a server stand-in offering a newer package. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final Signature OURS = new Signature("0a1b2c3d");
    private Application app;
    private StubServer server;
    private String url;
    private File saved;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File data = File.createTempFile("update", ".txt");
        Files.write(data.toPath(), ("package\t/attalk.apk\t" + app.getPackageName() + "\t2.0\n").getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new StubServer(port - 1, port, data.getPath()).start();
        url = "http://127.0.0.1:" + port + "/attalk.apk";
        saved = new File(app.getExternalFilesDir(null), "apk/" + app.getPackageName() + ".apk");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};
        // FileProvider keeps the folders of the first application it served; this test's application is new
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the package manager reads from the downloaded file: this app's name and the given signer. */
    private void downloadedPackageSignedBy(Signature signer) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionName = "2.0";
        archive.signatures = new Signature[] {signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive);
    }

    private Updater download() throws Exception {
        ActivityController<Updater> screen = Robolectric.buildActivity(Updater.class, new Intent(app, Updater.class).putExtra("url", url)).setup();
        screen.get().downloader.join(10000);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @Test
    public void downloadedPackageGoesToTheInstaller() throws Exception {
        downloadedPackageSignedBy(OURS);
        Updater updater = download();

        Intent install = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ZipFile apk = new ZipFile(saved)) {
            assertTrue(apk.getEntry("AndroidManifest.xml") != null);
        }
        assertTrue(updater.isFinishing());
    }

    @Test
    public void packageOfAnotherSignerIsDeletedAndNotInstalled() throws Exception {
        downloadedPackageSignedBy(new Signature("ffee"));
        Updater updater = download();

        assertNull(shadowOf(updater).getNextStartedActivity());
        assertFalse(saved.exists());
        assertTrue(updater.isFinishing());
    }
}
