/*
 * Screen that shows the current and new version, downloads the update through UpdateDownloader and
 * hands the saved package to the system installer. The downloader calls back on its worker thread,
 * and each callback becomes a Message for a Handler on the main looper. That Handler moves the
 * ProgressBar, shows an AlertDialog on failure, or installs and finishes on completion. Before
 * installing, the package's name and signing certificates must match the installed app; otherwise
 * the file is deleted.
 */
package kr.co.zalsania.attalk.attalkapp.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.dialog.AlertDialog;

public class Updater extends MessengerActivity implements UpdateDownloader.UpdateDownloaderListener{
    private final String TAG = "UpdaterTAG";

    protected UpdateDownloader downloader;
    protected ProgressBar progress;

    protected TextView tvVersionOld;
    protected TextView tvVersionNew;

    /**
     * The what codes tell the four callbacks apart; arg1 carries the percent, and obj carries the
     * error text or the saved path.
     */
    private final int MSG_UPDATE_START = 1;
    private final int MSG_UPDATE_FAILED = 2;
    private final int MSG_UPDATE_PROGRESS = 3;
    private final int MSG_UPDATE_COMPLETE = 4;

    /**
     * The Handler is bound to the main looper so that worker-thread callbacks reach the views on
     * the only thread allowed to touch them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UPDATE_START) {
                progress.setProgress(0);
            } else if (msg.what == MSG_UPDATE_PROGRESS) {
                progress.setProgress(msg.arg1);
            } else if (msg.what == MSG_UPDATE_COMPLETE) {
                // The screen finishes right after install returns, whether or not the installer
                // was launched; the installer opens in a new task.
                setResult(Activity.RESULT_CANCELED);
                install((String) msg.obj);
                Updater.this.finish();
            } else if (msg.what == MSG_UPDATE_FAILED) {
                String errmsg = (String)msg.obj;
                // After a failure the screen stays open until OK is pressed in the dialog.
                AlertDialog updateAlert = new AlertDialog(Updater.this, errmsg, new AlertDialog.OnAlertDialogOkListener() {
                    @Override
                    public void onAlertDialogOk() {
                        setResult(Activity.RESULT_OK);
                        Updater.this.finish();
                    }
                });

                updateAlert.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        progress = findViewById(R.id.progress);
        progress.setMax(100);
        progress.setMin(0);
        progress.setProgress(0);

        // Without a "url" extra nothing downloads, and the screen only shows the two versions.
        String url = getIntent().getStringExtra("url");
        if(url != null){
            // The downloader starts at once, so callbacks can arrive before the version views are
            // set; the handler only touches progress, which is already initialized above.
            downloader = new UpdateDownloader(url, Updater.this, Updater.this);
        }

        tvVersionOld = findViewById(R.id.oldVersion);
        tvVersionNew = findViewById(R.id.newVersion);
        tvVersionOld.setText(BaseDefine.VERSION);
        // NEW_VERSION holds whatever UpdateCheckThread last stored, possibly an empty string.
        tvVersionNew.setText(BaseDefine.NEW_VERSION);
    }

    @Override
    public String getStatusColor() {
        return "#F8F8F8";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same color as getStatusColor with an explicit opaque alpha byte; false matches
        // isStatusBarTextWhite.
        AppUtil.setWindowStatusBar("#FFF8F8F8", false, this.getWindow());
    }

    protected void install(String file) {

        try {
            File apkFile = new File(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Log.d(TAG, "check updater install");

            // On a mismatch the file is deleted without any message to the user, and the handler
            // still finishes the screen.
            if (!hasInstalledAppSignature(apkFile)) {
                Log.d(TAG, "check updater install err: package or signature mismatch");
                apkFile.delete();
                return;
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws unless a provider with authority <packageName>.provider covers
            // the apk folder; the catch below only logs the error.
            intent.setData(FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile));
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("AtSmart", "check updater install err:" + ex.toString());
        }
    }

    private boolean hasInstalledAppSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            // A null result means the file could not be parsed as a package; the name check
            // rejects a package built for any other app.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Sets ignore order and duplicates, so both sides must hold the same certificates: an
            // archive signed with {A} fails against an installed app signed with {A, B}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any error, such as a missing package, counts as a mismatch.
            return false;
        }
    }

    @Override
    public void onUpdateFailed(String message) {
        // obtainMessage reuses a pooled Message that is already targeted at this handler.
        Message msg = handler.obtainMessage(MSG_UPDATE_FAILED);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUpdateDownloadStart() {
        handler.sendEmptyMessage(MSG_UPDATE_START);
    }

    @Override
    public void onUpdateDownloadPercent(int percent) {
        Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void onUpdateDownloadComplete(String saveFile) {
        Message msg = handler.obtainMessage(MSG_UPDATE_COMPLETE);
        msg.obj = saveFile;
        handler.sendMessage(msg);
    }
}
