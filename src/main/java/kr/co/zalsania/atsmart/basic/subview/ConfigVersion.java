/*
 * Shows the app's version screen and lets the user ask for an update check. onCreate builds the
 * package version label and hides the FMC rows when FMC is disabled. A tap on the update row or
 * its message starts a thread that posts message 100 to a main-looper handler, which then calls
 * checkVersion on the UI thread. checkVersion either launches Updater with AppConfig.updateUrl or
 * shows a custom toast saying the installed version is current.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BackupConfirmListener;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.attalk.attalkapp.update.Updater;
import kr.co.zalsania.attalk.base.BaseDefine;

@SuppressLint("HandlerLeak")
public class ConfigVersion extends BaseActivity implements View.OnClickListener {

    private SVGImageView closeButton = null;
    private Context context = null;
    private String versionInfo = null;

    private String packageVersion = null;

    private TextView titleView;
    private TextView updateTitleView;
    private TextView updateMsgView;
    private TextView packageTitleView;
    private TextView packageMsgView;
    private TextView fmcTitleView;
    private TextView fmcMsgView;
    private RelativeLayout updateLayout;
    private RelativeLayout fmcVersionLayout;
    private LinearLayout fmcDivisionLayout;

    /**
     * Guards against stacking update threads from repeated taps; it is cleared by the worker
     * thread right after the message is queued, not when checkVersion finishes.
     */
    boolean updateCheckable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView, or
        // the framework throws.
        requestWindowFeature(1);
        // Color 0 is fully transparent ARGB, so the window draws no background of its own behind
        // the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.config_version);
        this.context = this;

        log("[ConfigVersion] ############ onCreate ############", 0);

        try {

            updateLayout = (RelativeLayout)findViewById(R.id.config_version_update_layout);
            updateLayout.setOnClickListener(this);

            fmcVersionLayout = (RelativeLayout)findViewById(R.id.config_fmc_version_layout);
            fmcDivisionLayout = (LinearLayout)findViewById(R.id.config_fmc_version_division_layout);

            // With FMC off, both the FMC row and its divider are hidden, so no empty separator is
            // left on screen.
            if (!AppConfig.isFmcEnabled()){
                fmcVersionLayout.setVisibility(View.GONE);
                fmcDivisionLayout.setVisibility(View.GONE);
            }

            this.closeButton = (SVGImageView) findViewById(R.id.config_version_svg_close);
            closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
            closeButton.setOnClickListener(this);

            this.titleView = (TextView)findViewById(R.id.config_version_title);
            this.updateTitleView = (TextView)findViewById(R.id.config_version_update_title);
            this.updateMsgView = (TextView)findViewById(R.id.config_version_update_msg);
            this.packageTitleView = (TextView)findViewById(R.id.config_version_package_title);
            this.packageMsgView = (TextView)findViewById(R.id.config_version_package_msg);
            this.fmcTitleView = (TextView)findViewById(R.id.config_version_fmc_title);
            this.fmcMsgView = (TextView)findViewById(R.id.config_version_fmc_msg);

            getString(R.string.fmc_version);

            updateMsgView.setOnClickListener(this);

            this.titleView.setTypeface(AppConfig.getTitleTypeface());
            this.updateTitleView.setTypeface(AppConfig.getTitleTypeface());
            this.updateMsgView.setTypeface(AppConfig.getRegularTypeface());
            this.packageTitleView.setTypeface(AppConfig.getTitleTypeface());
            this.packageMsgView.setTypeface(AppConfig.getRegularTypeface());
            this.fmcTitleView.setTypeface(AppConfig.getTitleTypeface());
            this.fmcMsgView.setTypeface(AppConfig.getRegularTypeface());

            // Example: app_name "My App" with VERSION "1.2.3" gives "My App_1.2.3_XI27".
            packageVersion = getString(R.string.app_name) + "_" + BaseDefine.VERSION + "_" + "XI27";
            // Runs after concatenation, so spaces from any part become underscores, e.g.
            // "My_App_1.2.3_XI27".
            packageVersion = packageVersion.replace(" ", "_");
            packageMsgView.setText(packageVersion);

            log("[ConfigVersion] onCreate PackageVersion:" + packageVersion, 0);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onClick(View arg0) {
        try {
            // Views are matched by identity against the references stored in onCreate, so only
            // these three views react.
            if (arg0 == closeButton) {
                finish();
            } else if (arg0 == updateMsgView || arg0 == updateLayout) {
                log("[ConfigVersion] onClick update isCheck:" + updateCheckable, 0);
                if (updateCheckable){
                    // Cleared before the thread starts, so a second tap that arrives while the
                    // thread is pending is ignored.
                    updateCheckable = false;
                    new Thread(new Runnable() {
                        public void run() {
                            Message msg = new Message();
                            msg.what = 100;
                            handler.sendMessage(msg);
                            // Set back on the worker thread once message 100 is queued, so another
                            // tap is accepted even before checkVersion has run.
                            updateCheckable = true;
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    // Runs the version check on the main thread, since it shows UI
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                checkVersion();
                break;
            }
        }
    };

    public void checkVersion() {
        try {
            log("[ConfigVersion] versionCheck App version:" + BaseDefine.VERSION + ", server version:" + BaseDefine.NEW_VERSION, 0);
            // Both conditions must hold: if the server version is newer but updateUrl is empty,
            // the user sees the "latest version" toast instead of the updater.
            if (AttachmentUtil.isNewerVersion(BaseDefine.VERSION, BaseDefine.NEW_VERSION) && !AppConfig.updateUrl.equals("")) {
                // The popup is closed only if the backup listener currently holds one, so it does
                // not stay over the updater screen.
                if (BackupConfirmListener.getInstance().popup != null)
                    BackupConfirmListener.getInstance().dismissPopup();
                Intent intent = new Intent(context, Updater.class);
                intent.putExtra("url", AppConfig.updateUrl);
                // CLEAR_TOP with SINGLE_TOP brings an existing Updater to the front with this
                // intent instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView text = (TextView) layout.findViewById(R.id.tv);
                text.setTypeface(AppConfig.getRegularTypeface());
                text.setText(getString(R.string.lastversion));

                Toast toast = new Toast(ConfigVersion.this);
                // The toast is pinned to the top edge, lowered by the app-wide offset for this
                // context, and not shown at the default bottom position.
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffsetY(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            // A failure while checking or showing the toast is only logged, so the tap gives no
            // feedback in that case.
            logException(e);
        }
    }
}
