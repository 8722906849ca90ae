/*
 * Activity showing personal-information consent text. It either asks the user to agree or, when
 * started with extra "personalTYPE" equal to "1", only shows the text with a close icon. Agreeing
 * starts MainActivity, while cancelling or going back in consent mode runs exit cleanup,
 * broadcasts "msg_service_stop" and closes 300 ms later through the handler's message 148.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class PersonalView extends BaseActivity implements View.OnClickListener {
    private Button agreeButton;
    private Button cancelButton;
    private Intent 				launchIntent;

    private WebView webView = null;
    private LinearLayout buttonLayout = null;
    private TextView contentText = null;

    private String personalType = "";
    private TextView titleText = null;

    private SVGImageView closeImage = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is released only when one exists; zoom controls are turned off before
        // destroy, and the field is cleared so a later call skips the block.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        contentText = (TextView)findViewById(R.id.personal_content);
        final String contentOrg = contentText.getText().toString();
        // Every occurrence of a fixed product phrase in the layout text is replaced with this
        // app's name; replaceAll reads the first argument as a regular expression.
        contentText.setText(contentOrg.replaceAll("WE VoIP Talk", getString(R.string.app_name)));

        contentText.setTypeface(AppConfig.getMainTypeface());
        titleText = (TextView)findViewById(R.id.personal_main_title);
        titleText.setTypeface(AppConfig.getTitleTypeface());
        buttonLayout = (LinearLayout)findViewById(R.id.personal_btn_layout);
        agreeButton = (Button)findViewById(R.id.personal_agree);
        cancelButton = (Button)findViewById(R.id.personal_cancel);


        closeImage = (SVGImageView)findViewById(R.id.personal_svg_close);
        closeImage.setImageResource(R.drawable.svg_ic_title_back_b);
        closeImage.setOnClickListener(this);

        agreeButton.setTypeface(AppConfig.getSubTypeface());
        cancelButton.setTypeface(AppConfig.getSubTypeface());
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        launchIntent = getIntent();
        personalType = launchIntent.getStringExtra("personalTYPE");
        // A null extra or any value but "1" keeps consent mode, with the agree and cancel buttons
        // visible and the close icon as laid out.
        if(personalType != null && personalType.equals("1")){
            buttonLayout.setVisibility(View.GONE);
            closeImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View paramView)
    {
        if (paramView.getId() == R.id.personal_agree)
        {
            Intent nextView = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(nextView);
            finish();
        }
        else if (paramView.getId() == R.id.personal_cancel)
        {
            // Unlike onBackPressed, cancel runs the cleanup without checking for an empty user id
            // and does not call clearUserState.
            if(AppConfig.isExitCleanupEnabled()){
                runExitCleanup();
            }
            Intent intent = new Intent("msg_service_stop");
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            // This stop request is a system broadcast through the context, while onBackPressed
            // sends the same action through LocalBroadcastManager, so a receiver registered with
            // only one mechanism sees only that path.
            sendBroadcast(intent);
            handler.sendEmptyMessageDelayed(148, 300);
        }else if(paramView == closeImage){
            finish();
        }
    }
    @Override
    public void onBackPressed() {

        if(AppConfig.getUserId(getApplicationContext()).equals("")){
            clearUserState();
        }
        if(AppConfig.getUserId(getApplicationContext()).equals("")){
            if(AppConfig.isExitCleanupEnabled()){
                runExitCleanup();
            }
        }

        // In view-only mode back just closes; in consent mode it also broadcasts the stop request
        // and schedules message 148 after 300 ms.
        if(personalType != null && personalType.equals("1")){
            finish();
        }else {
            Intent intent = new Intent("msg_service_stop");
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            handler.sendEmptyMessageDelayed(148, 300);
        }
        // Default back handling still runs afterwards in both modes, so the activity finishes now
        // and the delayed message calls finish again.
        super.onBackPressed();
    }

    /**
     * Main-looper handler whose only case, 148, finishes the activity; cancel and back in consent
     * mode use it for the delayed close.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 148:
                    finish();
                    break;
            }
        }
    };
}
