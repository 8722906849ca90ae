package kr.co.zalsania.atsmart.basic.view;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

/**
 * The older generation's screens: a MessengerActivity (screen list, PIN lock on resume) with the
 * log helpers they call, each writing to the app log under "AtSmart".
 */
public abstract class BaseActivity extends MessengerActivity {

    public void writeLog(String message, int level) {
        AppConfig.log(this, "AtSmart", message, level);
    }

    public void log(String message, int level) {
        writeLog(message, level);
    }

    public void logMessage(String message, int level) {
        writeLog(message, level);
    }

    public void showMessage(String message, int level) {
        writeLog(message, level);
    }

    public void logException(Throwable e) {
        AppConfig.logException(this, e);
    }

    public void handleException(Throwable e) {
        logException(e);
    }

    public void writeException(Throwable e) {
        logException(e);
    }

    public void logError(Throwable e) {
        logException(e);
    }

    public void printException(Throwable e) {
        logException(e);
    }

    @Override
    public String getStatusColor() {
        return "#FFFFFFFF";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }
}
