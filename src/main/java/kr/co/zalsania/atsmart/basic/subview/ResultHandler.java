package kr.co.zalsania.atsmart.basic.subview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ConfigRestoreData's main-thread handler: what 24 a backup ended (arg1 0 written, 6 nothing to
 * write, else failed), 32 a restore ended (arg1 0 done, 1 failed). Either way the screen leaves its
 * progress and shows the backup information it now has.
 */
public class ResultHandler extends Handler {

    private final ConfigRestoreData screen;

    public ResultHandler(ConfigRestoreData screen, Looper looper) {
        super(looper);
        this.screen = screen;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 24 || msg.what == 32) {
            screen.writeLog("[ConfigRestoreData] result what:" + msg.what + ", arg1:" + msg.arg1, 0);
            screen.resetViews();
        }
    }
}
