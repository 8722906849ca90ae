package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;
import android.view.View;

/** The backup dialog's OK: the screen shows its progress and BackupTask runs. */
public class BackupConfirmListener implements DialogInterface.OnClickListener {

    private final ConfigRestoreData screen;

    public BackupConfirmListener(ConfigRestoreData screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.defaultLayout.setVisibility(View.GONE);
        screen.progressLayout.setVisibility(View.VISIBLE);
        screen.backupTask = new BackupTask(screen);
        screen.backupTask.execute();
    }
}
