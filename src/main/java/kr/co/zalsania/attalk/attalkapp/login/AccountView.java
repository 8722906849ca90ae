/*
 * Runs the account screen in one of two modes, chosen by the intent's "logout" extra: with the
 * extra it shows the saved id read-only and logs out, without it it logs in. A login click runs
 * the static LoginProcess on a new thread; it opens a socket, sends the credentials, and when the
 * server closes the connection it turns the last reply into MSG_* messages that ServiceBinder
 * sends to the views. onMessage receives those codes, the same ones addFilters registers, and
 * either shows an alert or finishes with RESULT_OK. Logout clears the stored login preferences,
 * finishes with a "logout" action extra and announces MSG_LOGOUT. The static id and password
 * fields carry values between LoginProcess and its socket listener.
 */
package kr.co.zalsania.attalk.attalkapp.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.lock.LockManager;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.dialog.AlertDialog;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.custom.SoltaToProtocol;

public class AccountView extends MessengerActivityWithServiceBinder implements
        View.OnClickListener {
    protected static final String TAG = "AccountViewTAG";
    /**
     * True for login mode and false for logout mode; onCreate sets it from the "logout" extra, and
     * setContentView reads it, so the logout layout appears only when setContentView runs after
     * onCreate.
     */
    protected boolean isLogin = true;
    protected EditText idInput;
    protected EditText passwordInput;
    protected RelativeLayout login;
    protected LinearLayout passwordInputParent = null;
    protected TextView loginButtonText = null;
    protected CircleProgress indicator = null;
    /**
     * The id the user typed, kept when the server answers with a different id, so that a name
     * login can still store it as NameId.
     */
    protected static String tempId;
    /**
     * Static so the socket listener reads the current values when it builds each request; a
     * "Login" reply replaces finalId with the id the server returned.
     */
    protected static String finalId;
    protected static String finalPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLogin = !getIntent().getBooleanExtra("logout", false);
        Log.d(TAG, "onCreate : " + isLogin);
    }

    public void showIndicator() {
        // The null check stops a second spinner being stacked; hideIndicator clears the field so
        // the next call creates a new one.
        if (indicator == null) {
            Log.d(TAG, "ShowProgress");

            indicator =
                    CircleProgress.showDialog((ViewGroup) findViewById(R.id.account_top_frame));
        }
    }

    public void hideIndicator() {
        if (indicator != null) {
            indicator.dismiss();
            indicator = null;
        }
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    public String getStatusColor() {
        return "#FFF8F8F8";
    }

    @Override
    public void onMessage(Message msg) {
        // Every branch hides the spinner, so whatever reply arrives ends the waiting state.
        if (msg.what == MessageDefine.MSG_NOUSER) {
            onLoginFailed(getString(kr.co.zalsania.attalk.resource.R.string.account_auth_fail), false);
            hideIndicator();
        } else if (msg.what == MessageDefine.MSG_LOGOUT) {
            // LogoutProcess itself sends MSG_LOGOUT to the views: a screen already logged out and finishing stops here
            if (!isFinishing())
                LogoutProcess();
            hideIndicator();
        } else if (msg.what == MessageDefine.MSG_NOPASSWORD) {
            onLoginFailed(getString(kr.co.zalsania.attalk.resource.R.string.account_auth_fail), false);
            hideIndicator();
        } else if (msg.what == MessageDefine.MSG_NO_DEVICE) {
            // The alert text comes from the message itself; without a text the spinner is still
            // hidden but no alert appears.
            String nodeviceMsg = (String) msg.obj;
            if (nodeviceMsg != null) {
                onLoginFailed(nodeviceMsg, false);
            }
            hideIndicator();
        } else if( msg.what == MessageDefine.MSG_PASSPORT) {
            Log.d(TAG, "Passport!!");

            // The array order is fixed by LoginProcess: id at 0, password at 1, passport text at
            // 2.
            String[] passportInfo = (String[]) msg.obj;

            loginSuccess(passportInfo[0], passportInfo[1], passportInfo[2]);
            hideIndicator();
        } else if(msg.what == MessageDefine.MSG_PWD_FAIL) {
            Toast.makeText(getApplicationContext(), getString(R.string.password_change_fail), Toast.LENGTH_SHORT).show();
            hideIndicator();
        } else if(msg.what == MessageDefine.MSG_PWD_COMPLETE) {
            Toast.makeText(getApplicationContext(), getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
            hideIndicator();
        } else if (msg.what == MessageDefine.MSG_HIDE_PROGRESS) {
            hidePasswordLayout();
            hideIndicator();
        } else if(msg.what == MessageDefine.MSG_SHOW_PROGRESS) {
            showPasswordLayout();
            hideIndicator();
        }
    }

    /**
     * Does nothing here; onMessage calls it for MSG_HIDE_PROGRESS, so a subclass that overrides it
     * can react to that message.
     */
    protected void hidePasswordLayout() {
    }

    protected void showPasswordLayout() {
    }

    /**
     * Registers exactly the nine codes that onMessage branches on.
     */
    @Override
    public void addFilters() {
        addFilter(MessageDefine.MSG_NOUSER);
        addFilter(MessageDefine.MSG_NOPASSWORD);
        addFilter(MessageDefine.MSG_PASSPORT);
        addFilter(MessageDefine.MSG_NO_DEVICE);
        addFilter(MessageDefine.MSG_LOGOUT);
        addFilter(MessageDefine.MSG_PWD_COMPLETE);
        addFilter(MessageDefine.MSG_PWD_FAIL);
        addFilter(MessageDefine.MSG_HIDE_PROGRESS);
        addFilter(MessageDefine.MSG_SHOW_PROGRESS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        idInput = findViewById(R.id.idInput);
        passwordInput = findViewById(R.id.passwordInput);
        login = findViewById(R.id.login);
        // Each listener hides the keyboard only when focus leaves its field and does not move to
        // the other input, so switching between id and password keeps the keyboard open.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!passwordInput.hasFocus()) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }

        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!idInput.hasFocus()) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

            }
        });

        passwordInputParent = (LinearLayout)findViewById(R.id.account_three_pwd);
        loginButtonText = (TextView)findViewById(R.id.account_logintext);

        Log.d(TAG, "login : " + login);
        if (login != null) {
            login.setOnClickListener(this);
        }

        Log.d(TAG, "isLogin : " + isLogin);
        // In logout mode the password row is hidden and the id is filled and locked, so the only
        // check that onClick makes is that this stored id is not empty.
        if (!isLogin) {
            passwordInputParent.setVisibility(View.GONE);
            loginButtonText.setText(getString(R.string.ad_logout));
            String id;
            // A name login shows the stored NameId, which is the typed name, rather than the id
            // the server returned.
            if(BaseDefine.getNameLogin()) {
                id = BaseDefine.getEncodedPerference("LoginInfo", "NameId");
            } else {
                id = BaseDefine.getEncodedPerference("LoginInfo", "id");
            }
            idInput.setText(id);
            idInput.setEnabled(false);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick : " + v + " == " + login);
        // Only the login button is handled; the input checks run in order, so an empty id is
        // reported before an empty password.
        if (v.equals(login)) {
            String id = idInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            if (id.isEmpty()) {
                onLoginFailed(getString(kr.co.zalsania.attalk.resource.R.string.id_input_msg), false);
                return;
            }
            // A missing password is reported only in login mode, and the alert's true flag clears
            // just the password field.
            if (isLogin && password.isEmpty()) {
                onLoginFailed(getString(kr.co.zalsania.attalk.resource.R.string.pw_input_msg), true);
                return;
            }

            if (!isLogin) {
                // The RequestLogout message is sent before LogoutProcess sends its own message
                // through the service and clears the stored data.
                requestLogoutProcess();
                LogoutProcess();
            } else {
                loginProcess(idInput.getText().toString().trim(), passwordInput.getText()
                        .toString().trim());
            }

        }
    }

    protected void stopPtt() {
    }

    protected void loginProcess(final String id, final String password) {
        // The socket work runs off the UI thread; the result comes back only through ServiceBinder
        // messages to onMessage.
        Thread th = new Thread() {
            public void run() {
                LoginProcess(AccountView.this, id, password, false, binder);
            }
        };

        th.start();
    }

    protected void onLoginSuccess(String id, String password) {

        // RESULT_OK is -1; onLogoutSuccess uses 1, which is RESULT_FIRST_USER.
        setResult(RESULT_OK);
        finish();
    }

    protected void onLogoutSuccess() {
        setResult(1);
        finish();
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        // Back returns 1 in login mode and 0, which is RESULT_CANCELED, in logout mode.
        if (isLogin)
            setResult(1);
        else
            setResult(0);
        return true;
    }

    protected void onLoginFailed(String alertMessage, final boolean isPasswordFail) {
        new AlertDialog(this, alertMessage, new AlertDialog.OnAlertDialogOkListener() {

            public void onAlertDialogOk() {
                // A password error keeps the typed id and clears only the password; any other
                // error clears both fields and moves focus back to the id.
                if (isPasswordFail) {
                    passwordInput.setText("");
                    passwordInput.requestFocus();
                } else {
                    idInput.setText("");
                    passwordInput.setText("");
                    idInput.requestFocus();
                }
            }
        }).show();
    }

    /**
     * Used both by this screen and with isServiceLoginProcess true, where the credentials are
     * still stored but no MSG_* message is sent. The id and password are trimmed here, so a null
     * id or password throws before any socket is opened.
     */
    public static void LoginProcess(final Context context,
                                    final String id, String password, final boolean isServiceLoginProcess, final ServiceBinder binder) {
        finalId = id.trim();
        finalPassword = password.trim();
        AppUtil.logCaller("LoginProcessTAG");
        Log.d(TAG, "LoginProcess2");

        // Integer.parseInt throws NumberFormatException if the stored port is not a number. The
        // last argument passes a SoltaToProtocol only when that option is enabled, otherwise null.
        AtTalkServiceSocket atTalkServiceSocket =
                new AtTalkServiceSocket(BaseDefine.getServerIp(false),
                        Integer.parseInt(BaseDefine.getServerPort(false)),
                        new AtTalkServiceSocket.AtTalkServiceSocketListner() {
                            // Holds the last line the server sent; onDisconnect decides the
                            // outcome from this value alone.
                            protected String rcvMsg = "";

                            @Override
                            public void onConnect(AtTalkServiceSocket socket) {
                                String msg;
                                // A name login opens with a NameList request and a normal login
                                // with Login, each with the same tab-separated fields: id,
                                // password, device UUID, platform and a fixed "1".
                                if(BaseDefine.getNameLogin()) {
                                    msg = "NameList" + "\t" + finalId + "\t" + finalPassword + "\t"
                                            + BaseDefine.getUUID(context) + "\t"
                                            + "Android" + "\t" + "1";
                                } else {
                                    msg = "Login" + "\t" + finalId + "\t" + finalPassword + "\t"
                                            + BaseDefine.getUUID(context) + "\t"
                                            + "Android" + "\t" + "1";
                                }

                                socket.send(msg);
                            }

                            @Override
                            public void onReceive(String msg, AtTalkServiceSocket socket) {
                                Log.d(TAG, "RCV : " + msg);
                                // Any reply that does not start with "Login" closes the socket, so
                                // the final answer such as "NoUser" or "Passport..." is read only
                                // in onDisconnect.
                                rcvMsg = msg;
                                if (rcvMsg.startsWith("Login")) {
                                    String[] sp = rcvMsg.split("\t");
                                    if (sp != null) {
                                        tempId= finalId;
                                        // The server's reply carries the real id in its second tab
                                        // field, for example "Login\tabc" sets finalId to "abc"
                                        // and keeps the typed name in tempId; the retry is always
                                        // sent as Login, even after a NameList request.
                                        finalId = sp[1];
                                        String tempMsg =
                                                "Login" + "\t" + finalId + "\t" + finalPassword
                                                        + "\t" + BaseDefine.getUUID(context) + "\t"
                                                        + "Android" + "\t" + "1";

                                        Log.d(TAG, "RCV get. retry: "+ finalId);
                                        socket.send(tempMsg);
                                    } else {
                                        socket.close();
                                    }
                                } else {
                                    Log.d(TAG, "RCV get other, sc logout");
                                    socket.close();
                                }
                            }

                            @Override
                            public void onDisconnect(AtTalkServiceSocket socket) {
                                Log.d(TAG, "Disconnected, rcvMsg:" + rcvMsg);
                                // A last reply that matches none of these branches, including the
                                // initial empty string, sends no message.
                                if (rcvMsg.equals("NoUser")) {
                                    if (!isServiceLoginProcess) {
                                        ServiceBinder
                                                .sendMessageToViews(
                                                        MessageDefine.MSG_NOUSER, null, 0, 0);
                                    }
                                } else if (rcvMsg.equals("NoPassword")) {
                                    if (!isServiceLoginProcess) {
                                        ServiceBinder
                                                .sendMessageToViews(
                                                        MessageDefine.MSG_NOPASSWORD, null, 0, 0);
                                    }
                                } else if (rcvMsg.startsWith("Passport")) {
                                    Log.d(TAG, "RCV passport");

                                    // While the service refuses the passport (one-time password not yet checked), only the
                                    // screen hears of it: nothing is stored until the screen logs in again after the check.
                                    if (!isServiceLoginProcess && AtTalkService.customProtocol != null && !AtTalkService.customProtocol.Passport_Process()) {
                                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_PASSPORT, new String[] { finalId, finalPassword, rcvMsg.substring(9) }, 0, 0);
                                        return;
                                    }

                                    // After an accepted passport the id and password are saved
                                    // under LoginInfo and MyInfo2, the id under WalkieTalkieInfo,
                                    // and the in-memory id is set.
                                    BaseDefine.putEncodedPerference("LoginInfo", "id", finalId);
                                    BaseDefine.putEncodedPerference("LoginInfo", "password",
                                            finalPassword);
                                    if(BaseDefine.getNameLogin()) {
                                        BaseDefine.putEncodedPerference("LoginInfo", "NameId",
                                                tempId);
                                    }

                                    BaseDefine.putEncodedPerference("MyInfo2", "id", finalId);
                                    BaseDefine.putEncodedPerference("MyInfo2", "password",
                                            finalPassword);

                                    SharedPreferences shPrefWi =
                                            context.getSharedPreferences("WalkieTalkieInfo", 0);
                                    SharedPreferences.Editor editorWi = shPrefWi.edit();
                                    editorWi.putString("myId", finalId);
                                    editorWi.commit();
                                    BaseDefine.setMyId(finalId);

                                    // Only a screen-driven login tells the views and the service;
                                    // the service also receives the same array, but only when a
                                    // binder was passed in.
                                    if (!isServiceLoginProcess) {
                                        String[] info = new String[3];
                                        info[0] = finalId;
                                        info[1] = finalPassword;
                                        // substring(9) drops the first nine characters: the eight
                                        // of "Passport" plus the character after them.
                                        info[2] = rcvMsg.substring(9);
                                        ServiceBinder.sendMessageToViews(
                                                MessageDefine.MSG_PASSPORT, info, 0, 0);
                                        if (binder != null) {
                                            binder.sendMessageToService(
                                                    MessageDefine.MSG_PASSPORT, info, 0, 0);
                                            Log.d(TAG, "SendToService : PASSPORT");
                                        }
                                    }

                                    // If the main activity exists it is told about the login, and
                                    // LockManager may open the PIN input screen.
                                    if (MessengerMainActivity.messengerMainActivity != null) {
                                        MessengerMainActivity.messengerMainActivity.onLogin();
                                        LockManager.getInstance().onLogin(MessengerMainActivity.messengerMainActivity);
                                    }
                                }
                            }
                        }, BaseDefine.getUseSoltaTo(BaseDefine.context)?new SoltaToProtocol(BaseDefine.context):null);
    }

    /**
     * Sends only while the service is running; otherwise the request is skipped without notice.
     */
    protected void requestLogoutProcess() {
        if (AtTalkService.getInstance() != null) {
            String msg = "RequestLogout" + "\t" + BaseDefine.getMyId();
            AtTalkService.getInstance().send(msg);
            Log.d(TAG, "requestLogoutProcess");
        }
    }

    /**
     * Clears the stored login state locally whether or not the service is running; only the server
     * notice depends on it.
     */
    protected void LogoutProcess() {
        Log.d(TAG, "LogoutProcess");
        if (AtTalkService.getInstance() != null) {
            String msg = "MobileICN" + "\t" + BaseDefine.getMyId() + "\t0";
            AtTalkService.getInstance().send(msg);

        }

        SharedPreferences sharedPreferences = getSharedPreferences("MyInfo2", 0);
        Log.d("BaseId", "remove3");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("id");
        editor.commit();
        Log.d("BaseId", "remove4");

        // Removes the same LoginInfo keys the login path writes, plus MYID and MYNAME; NameId is
        // removed only in name-login mode.
        sharedPreferences = getSharedPreferences("LoginInfo", 0);
        editor = sharedPreferences.edit();
        editor.remove("id");
        editor.remove("password");
        editor.remove("MYID");
        editor.remove("MYNAME");
        if(BaseDefine.getNameLogin()){
            editor.remove("NameId");
        }

        editor.commit();

        sharedPreferences = getSharedPreferences("WalkieTalkieInfo", 0);
        editor = sharedPreferences.edit();
        editor.remove("myId");
        editor.commit();

        if (BaseDefine.isUsePtt())
            stopPtt();

        // The result carries action "logout" with RESULT_OK, so the caller can tell it apart from
        // a plain login success.
        AtTalkGroupNotification.getInstance(this).clearBadge();
        Intent i = new Intent();
        i.putExtra("action", "logout");
        setResult(RESULT_OK, i);
        // finish comes before the MSG_LOGOUT broadcast so that when this same activity receives
        // it, isFinishing is already true and onMessage does not run LogoutProcess again.
        finish();
        // Deleting the PIN settings means the next resume after logout does not show the lock
        // screen.
        LockManager.getInstance().onLogout();
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGOUT, null, 0, 0);
    }

    protected void loginSuccess(String id, String password, String passport) {
        Log.d(TAG, "loginSuccess1 id:" + id);
        // Fills the user's name before the shared success path runs.
        BaseDefine.setMyNameWithInfo();
        loginSuccess(id, password);
    }

    protected void loginSuccess(String id, String password) {
        // Trimmed again here because this overload can also be called directly, not only through
        // LoginProcess.
        id = id.trim();
        password = password.trim();
        Log.d(TAG, "loginSuccess2 id:" + id);
        onLoginSuccess(id, password);
    }

}
