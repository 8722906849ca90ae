/*
 * Stand-in for the scan engine of the V-Guard SDK (kr.co.sdk.vguard2.g), which RealtimeScanningService,
 * ProcListGetCompleteReceiver and the vguard scan classes call. The SDK can't be had. This engine lists what it is
 * asked to examine (installed apps, running apps, files in the download folder) and looks in each file for the
 * standard antivirus test signature, its only pattern; it reports the files that hold it. The engine is made only
 * under a valid licence, and this stand-in holds none: a(Context) always refuses it (d, the licence has expired), so
 * g.a() stays null. It contacts no server.
 */
package kr.co.sdk.vguard2;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class g {
    private static final String TAG = "VGuard";

    /** Targets of a(Context, int). */
    public static final int INSTALLED_APPS = 0x01;
    public static final int RUNNING_APPS = 0x02;
    public static final int DOWNLOADED_FILES = 0x04;

    /** The antivirus test file's signature, the engine's one pattern. */
    private static final byte[] PATTERN = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")
            .getBytes(StandardCharsets.US_ASCII);

    /** Watches the app has running: 0x01 the install watch, 0x02 the running-app alarm. */
    public static int f = 0;

    private static g instance;  // made only under a valid licence: never, here
    private volatile boolean scanning = false;

    /** The engine, null until a(Context) has made it. */
    public static g a() {
        return instance;
    }

    public static synchronized g a(Context context) throws TimeoutException, IOException, a_2, b, c, d, e {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new b("READ_PHONE_STATE not granted");
        }
        // the engine's licence is checked here; there is none to check against, so it is always refused
        throw new d("V-Guard licence refused");
    }

    /** True while a scan is running. */
    public boolean c() {
        return scanning;
    }

    /** The files the given targets name (INSTALLED_APPS, RUNNING_APPS, DOWNLOADED_FILES), one path a line. */
    public String a(Context context, int targets) {
        Set<String> paths = new LinkedHashSet<String>();
        PackageManager pm = context.getPackageManager();
        if ((targets & INSTALLED_APPS) != 0) {
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                if (app.sourceDir != null) paths.add(app.sourceDir);
            }
        }
        if ((targets & RUNNING_APPS) != 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pkgList == null) continue;
                    for (String pkg : process.pkgList) {
                        try {
                            String source = pm.getApplicationInfo(pkg, 0).sourceDir;
                            if (source != null) paths.add(source);
                        } catch (PackageManager.NameNotFoundException ex) {
                            Log.d(TAG, "no package " + pkg);
                        }
                    }
                }
            }
        }
        if ((targets & DOWNLOADED_FILES) != 0) {
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) paths.add(file.getPath());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(path);
        }
        return sb.toString();
    }

    /** Scans the files named one a line; returns those that hold the pattern, one a line ("" when none). */
    public String b(String paths) {
        scanning = true;
        StringBuilder found = new StringBuilder();
        try {
            if (paths == null) return "";
            for (String path : paths.split("\n")) {
                if (path.isEmpty()) continue;
                if (holdsPattern(new File(path))) {
                    if (found.length() > 0) found.append('\n');
                    found.append(path);
                }
            }
            Log.d(TAG, "scanned, found:" + found);
            return found.toString();
        } finally {
            scanning = false;
        }
    }

    private static boolean holdsPattern(File file) {
        if (!file.isFile()) return false;
        try (InputStream in = new FileInputStream(file)) {
            // each read is searched together with the tail of the one before, so a match across two reads is found
            byte[] buf = new byte[64 * 1024 + PATTERN.length];
            int kept = 0;
            int n;
            while ((n = in.read(buf, kept, buf.length - kept)) > 0) {
                int len = kept + n;
                for (int i = 0; i + PATTERN.length <= len; i++) {
                    int j = 0;
                    while (j < PATTERN.length && buf[i + j] == PATTERN[j]) j++;
                    if (j == PATTERN.length) return true;
                }
                kept = Math.min(len, PATTERN.length - 1);
                System.arraycopy(buf, len - kept, buf, 0, kept);
            }
        } catch (IOException ex) {
            Log.d(TAG, "can't read " + file + ": " + ex);
        }
        return false;
    }
}
