package kr.co.zalsania.atsmart.basic.subview;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/** Writes the backup to Downloads/AtSmart.json, where ConfigRestoreData.restoreData reads it, and reports to the screen. */
public class BackupTask extends AsyncTask<Void, Void, Boolean> {

    private final ConfigRestoreData screen;

    public BackupTask(ConfigRestoreData screen) {
        this.screen = screen;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return screen.backupData(folder + File.separator + "AtSmart.json", "AtSmart");
    }

    @Override
    protected void onPostExecute(Boolean written) {
        screen.handler.obtainMessage(24, written ? 0 : 1, 0, screen).sendToTarget();
    }
}
