package kr.co.zalsania.atsmart.basic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.service.sso.SsoApiClient;

/**
 * SsoActivity's answers: the SSO client's result for the session id (the user's id, or the
 * reason it was refused), and 344, which closes the screen after an error has been shown.
 */
public class SsoHandler extends Handler {

    private final SsoActivity activity;

    public SsoHandler(SsoActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SsoApiClient.LOGIN_SUCCESS) {
            AppFonts.logMessage(activity, "AtSmart", "[SsoActivity] sso login id:" + msg.obj, 0);
            activity.startServiceMobile((String) msg.obj, "");
        } else if (msg.what == SsoApiClient.LOGIN_FAIL) {
            AppFonts.logMessage(activity, "AtSmart", "[SsoActivity] sso login fail:" + msg.obj, 0);
            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
            sendEmptyMessageDelayed(344, 1L * 2L * 1000L);
        } else if (msg.what == 344) {
            activity.finish();
        }
    }
}
