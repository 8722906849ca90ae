/*
 * Shows an incoming-call overlay at the top of the screen and keeps the service in the foreground
 * while it runs. Each start command first removes any earlier overlay, then rebuilds the layout
 * params and view and attaches them through WindowManager. It then reads the "call_number" extra;
 * when a number is present it fills the number text, queues message 102 on timeoutHandler and
 * constructs a UserInfoThread with the number. openProxySocket connects to the configured proxy,
 * picking one host from a comma-separated list and reusing that choice on later calls.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.Socket;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.control.UserImageView;

public class AlwaysOnTopService extends Service implements View.OnClickListener {
    protected View popupView;
    private WindowManager windowManager;
    /**
     * Rebuilt by initWindowParams on each start command, before the view is added.
     */
    public  WindowManager.LayoutParams layoutParams;
    private ImageButton closeButton;
    /**
     * Replaced by the "call_number" extra on each start, and becomes null when that extra is
     * missing.
     */
    public String callNumber = "";
    public String callerName = "";
    TextView numberText;
    LinearLayout popupLayout = null;
    int popupHeight = 300;
    int popupMaxWidth=400;
    Bitmap userBitmap = null;
    Context context;
    /**
     * Bound to the main looper, so its messages run on the UI thread that owns the overlay view.
     */
    public Handler timeoutHandler = new TimeoutHandler(this, Looper.getMainLooper());
    UserImageView userImage;
    /**
     * Index into the comma-separated proxy host list; -1 means no host has been picked yet. Once
     * set, it changes only when it falls outside a shorter list.
     */
    private int proxyIndex = -1;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging uses the context from AtSmartManager rather than this service.
        context = AtSmartManager.getContext();
        AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onCreate",0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("am_msg_setid");

        // Registered as not exported, so only this app's broadcasts with the "am_msg_setid" action
        // reach setIdReceiver. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, setIdReceiver, new IntentFilter(intentFilter), ContextCompat.RECEIVER_NOT_EXPORTED);

        //오레오 시부터는 foreground 허용 필요
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Tapping the foreground notification opens LaunchActivity. FLAG_IMMUTABLE stops
            // whoever sends the PendingIntent from changing the wrapped intent.
            Intent notificationIntent = new Intent(this, LaunchActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            String channelID = "AtSmart8_call";

            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this on every create still leaves a single channel.
            NotificationChannel channel = new NotificationChannel(
                    channelID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification.Builder mBuilder =
                    new Notification.Builder(getBaseContext(), channelID);
            mBuilder.setChannelId(channelID);
            mBuilder.setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("전화 연결")
                    .setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            // A service launched with startForegroundService must call startForeground soon after,
            // or the system stops it with an error. onDestroy's stopForeground(true) removes this
            // notification.
            startForeground(1000, notification);

            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onCreate startForeground alert",0);
        }
        AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onCreate end",0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_REDELIVER_INTENT makes the system restart a killed service with the last
            // intent, so the popup can be rebuilt with the same number.
            final int startType = START_REDELIVER_INTENT;
            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand",0);
            // Any overlay from an earlier start is detached first. removePopup also nulls
            // windowManager, which is why it is fetched again just below.
            removePopup();
            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand removePopup",0);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // The popup spans the full display width.
            initWindowParams(windowManager.getDefaultDisplay().getWidth());
            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand initWindowParams",0);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the window manager, not a view hierarchy, becomes
            // its container.
            popupView = inflater.inflate(R.layout.call_popup_top, null);

            //팝업 View의 XML 리소스와 컨트롤 바인딩
            numberText = (TextView)popupView.findViewById(R.id.callPopup_number);
            closeButton = (ImageButton)popupView.findViewById(R.id.callPopup_btn_close);
            closeButton.setOnClickListener(this);
            userImage = (UserImageView) popupView.findViewById(R.id.callPopup_userImg);
            userImage.setScaleType(ImageView.ScaleType.FIT_XY);
            popupLayout = (LinearLayout)popupView.findViewById(R.id.callPopup_main);
            // The main section starts hidden; this method fills in only the number text.
            popupLayout.setVisibility(View.GONE);

            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand windowManager.addView - setExtra. call_number:" + callNumber,0);
            // The view is attached before the intent is read. With a null intent, the overlay is
            // added here and then removed at once by readCallNumber.
            windowManager.addView(popupView, layoutParams);

            //Intent 받아옴
            readCallNumber(intent);

            if(!TextUtils.isEmpty(callNumber)){
                AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand setText number:" + callNumber,0);
                numberText.setText(callNumber);

                String number = callNumber;
                AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand GetUserInfoThread start",0);

                // Message 102 reaches timeoutHandler 10000 ms (10 seconds) after this call unless
                // it is removed first.
                timeoutHandler.sendEmptyMessageDelayed(102, 10000);

                new UserInfoThread(this, context, number);
            }

            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onStartCommand end",0);
            return startType;
        }catch(Exception ex){
            AppConfig.log(context,ex);
        }
        // Reached only after an exception has been logged; the service still asks for redelivery.
        return START_REDELIVER_INTENT;
    }


    /**
     * Builds params for a full-width, content-height overlay that never takes focus, keeps the
     * screen on and shows over the lock screen. TYPE_SYSTEM_ALERT is used before Android O. From O
     * on, TYPE_APPLICATION_OVERLAY is used, because it is the overlay type apps may add there.
     */
    private void initWindowParams(int width){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            layoutParams = new WindowManager.LayoutParams(
                    width,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    // Display it on top of other application windows.
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    // Don't let it grab the input focus
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }else{
            layoutParams = new WindowManager.LayoutParams(
                    width,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }
        // verticalMargin is a fraction of the screen height, so 0.40f moves the popup about 40%
        // down from the top, for example near 800 px on a 2000 px tall display.
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        layoutParams.verticalMargin = 0.40f;
    }

    /**
     * A null intent closes the popup. Otherwise callNumber takes the extra, which is null when it
     * is absent.
     */
    private void readCallNumber(Intent intent){
        try{
            if(intent == null){
                removePopup();
            }
            else {
                callNumber = intent.getStringExtra("call_number");
                AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] setExtra call_number:" + callNumber,0);
            }
        }catch(Exception ex){
            AppConfig.log(context,ex);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onDestroy",0);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onDestroy stopForeground",0);
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        // Paired with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(setIdReceiver);

        if(userBitmap != null){
            // Dropping the reference lets the bitmap be garbage-collected.
            userBitmap = null;
        }
        removePopup();
        //동일한 인스턴스의 팝업이 여러게 있을 필요없으니 destory시점에 지워줍니다.
        AppConfig.log(context, "AtSmart", "[AlwaysOnTopService] onDestroy end",0);
    }
    //팝업윈도우 닫기
    public void removePopup(){
        try {
            // The view counts as attached only while both references are set. Nulling them after
            // removal makes later calls do nothing, and a failing removeView is only logged.
            if (popupView != null && windowManager != null) {
                windowManager.removeView(popupView);
                windowManager = null;
                popupView = null;
            }
        }catch(Exception ex){
            AppConfig.log(context,ex);
        }
    }

    @Override
    public void onClick(View view) {
        // Closing removes only the overlay; the service and its notification stay until the
        // service is stopped.
        if(view == closeButton){
            removePopup();
        }
    }

    /**
     * Opens a plain TCP socket to the configured proxy. The port string goes through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException rather than
     * IOException.
     */
    public Socket openProxySocket() throws IOException {
        ActivityHolder.check(false, "getProxySocket");
        String host = AppConfig.getProxyHost(context);
        String port = AppConfig.getProxyPort(context);
        host = pickProxyHost(host);

        return new Socket(host, Integer.parseInt(port));
    }

    /**
     * A host string without a comma is returned unchanged. For a list such as "h1,h2,h3", the
     * first call computes (int)(Math.random()*10) % 3; for example 7 % 3 = 1 gives "h2", and later
     * calls return the same entry. If the list becomes shorter than the saved index, the choice
     * restarts at entry 0.
     */
    private String pickProxyHost(String host) {
        if (host.indexOf(',') >= 0) {
            String[] hosts = host.split(",");

            if (proxyIndex >= 0) {
                if (proxyIndex >= hosts.length)
                    proxyIndex = 0;
                host = hosts[proxyIndex];
            } else {
                proxyIndex = ((int)(Math.random() * 10)) % hosts.length;
                host = hosts[proxyIndex];
            }
        }
        return host;
    }

    private BroadcastReceiver setIdReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
        }
    };
}
