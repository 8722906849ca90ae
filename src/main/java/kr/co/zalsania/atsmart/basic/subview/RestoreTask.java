package kr.co.zalsania.atsmart.basic.subview;

import android.os.AsyncTask;

/** Runs ConfigRestoreData.restoreData off the main thread; it reports to the screen itself. */
public class RestoreTask extends AsyncTask<Void, Void, Void> {

    private final ConfigRestoreData screen;

    public RestoreTask(ConfigRestoreData screen) {
        this.screen = screen;
    }

    @Override
    protected Void doInBackground(Void... params) {
        screen.restoreData();
        return null;
    }
}
