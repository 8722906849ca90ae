package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;
import android.view.View;

/** The restore dialog's OK: the screen shows its progress and RestoreTask runs. */
public class RestoreConfirmListener implements DialogInterface.OnClickListener {

    private final ConfigRestoreData screen;

    public RestoreConfirmListener(ConfigRestoreData screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.defaultLayout.setVisibility(View.GONE);
        screen.progressLayout.setVisibility(View.VISIBLE);
        screen.restoreTask = new RestoreTask(screen);
        screen.restoreTask.execute();
    }
}
