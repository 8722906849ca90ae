package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.attalkapp.login.AccountView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/**
 * NameLoginDialog's link to the service. LOGIN (a NameItem) logs in with that account as the login
 * screen does (AccountView.LoginProcess, which hands the passport on to AtTalkService); the answer
 * the service side gives its screens (MSG_PASSPORT, MSG_NOPASSWORD, MSG_NOUSER) is passed to the
 * dialog's NameLoginReceiver under the names it listens for.
 */
public class NameLoginHandler extends Handler implements ServiceBindListener {

    public static final int LOGIN = 1;

    private final NameLoginDialog dialog;
    private ServiceBinder binder;
    private String loginId;

    public NameLoginHandler(NameLoginDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LOGIN) {
            loginId = ((NameItem) msg.obj).getUserId();
            AppConfig.log(dialog, "AtSmart", "[NameLoginDialog] login id:" + loginId, 0);
            if (binder == null) {
                // the login starts once the binder is connected (onServiceConnected)
                binder = new ServiceBinder(dialog, this, this);
                binder.addFilter(MessageDefine.MSG_PASSPORT);
                binder.addFilter(MessageDefine.MSG_NOPASSWORD);
                binder.addFilter(MessageDefine.MSG_NOUSER);
                binder.register();
            } else {
                onServiceConnected();
            }
            return;
        }
        String action = msg.what == MessageDefine.MSG_PASSPORT ? "am_msg_passport"
                : msg.what == MessageDefine.MSG_NOPASSWORD ? "am_msg_nopassword" : "am_msg_nouser";
        binder.unregister();
        binder = null;
        LocalBroadcastManager.getInstance(dialog.getApplicationContext()).sendBroadcast(new Intent(action));
    }

    @Override
    public void onServiceConnected() {
        final ServiceBinder login = binder;
        new Thread() {
            @Override
            public void run() {
                AccountView.LoginProcess(dialog, loginId, dialog.pass, false, login);
            }
        }.start();
    }

    @Override
    public void onServiceDisConnected() {
    }
}
