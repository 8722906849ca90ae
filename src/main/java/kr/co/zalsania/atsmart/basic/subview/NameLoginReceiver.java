package kr.co.zalsania.atsmart.basic.subview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * The login answers NameLoginDialog listens for. With the passport the login is kept (the login
 * screen's id field shows the name typed, tempId) and the dialog closes; every other answer
 * refused the account, which is said and the list stays for another try.
 */
public class NameLoginReceiver extends BroadcastReceiver {

    private final NameLoginDialog dialog;

    public NameLoginReceiver(NameLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppConfig.log(context, "AtSmart", "[NameLoginDialog] onReceive:" + intent.getAction(), 0);
        if (intent.getAction().equals("am_msg_passport")) {
            if (BaseDefine.getNameLogin() && dialog.tempId != null) {
                BaseDefine.putEncodedPerference("LoginInfo", "NameId", dialog.tempId);
            }
            dialog.finish();
        } else {
            Toast.makeText(context, dialog.getString(kr.co.zalsania.attalk.resource.R.string.account_auth_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
