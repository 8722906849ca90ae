/*
 * Shows a screen for personal information settings, with a back icon, an underlined terms-of-use
 * link and a button that ends use of the service after a confirmation dialog. Confirming sends two
 * local broadcasts, msg_start_intro and msg_finish_talkviewer, then finishes; this class does
 * nothing else to end the service. The link opens PersonalView and passes personalType as the
 * personalTYPE extra.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

@SuppressLint("HandlerLeak")
public class ConfigPersonal extends BaseActivity implements View.OnClickListener {
    private TextView mainTitle = null;
    private TextView disableTitle = null;
    private TextView disableView = null;
    private TextView termsOfMsgView = null;
    private TextView termsOfUseView = null;
    private TextView dismissTitle = null;
    private SVGImageView closeButton = null;
    private Button dismissButton = null;
    Context context = null;
    /**
     * Passed unchanged to PersonalView; nothing in this class changes it from 1.
     */
    private String personalType = "1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE and ColorDrawable(0) is fully transparent, the same
        // settings the other config screens use by name; requestWindowFeature has to come before
        // setContentView.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.config_personal);
        context = this;
        log("[ConfigPersonal] ############ onCreate ############",0);
        try {
            closeButton                 = (SVGImageView) findViewById(R.id.personal_svg_close);
            closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
            closeButton.setOnClickListener(this);
            mainTitle                   = (TextView)findViewById(R.id.personal_main_title);
            mainTitle.setTypeface(AppConfig.getBoldTypeface());
            disableTitle                = (TextView)findViewById(R.id.tv_personal_disable_title);
            disableTitle.setTypeface(AppConfig.getMediumTypeface());
            dismissTitle               = (TextView)findViewById(R.id.tv_personal_dismiss_title);
            dismissTitle.setTypeface(AppConfig.getBoldTypeface());
            dismissButton               = (Button) findViewById(R.id.personal_dismiss);
            dismissButton.setOnClickListener(this);

            termsOfMsgView               = (TextView)findViewById(R.id.tv_personal_terms_of_msg);
            // The layout text contains a fixed product name, which is replaced with the app_name
            // string so the text shows this app's name; disableView gets the same replacement.
            termsOfMsgView.setText(termsOfMsgView.getText().toString().replace("WE VoIP Talk",getString(R.string.app_name)));
            termsOfMsgView.setTypeface(AppConfig.getRegularTypeface());

            disableView               = (TextView)findViewById(R.id.tv_personal_disable);
            disableView.setText(disableView.getText().toString().replace("WE VoIP Talk",getString(R.string.app_name)));
            disableView.setTypeface(AppConfig.getRegularTypeface());
            termsOfUseView = (TextView)findViewById(R.id.personal_terms_of_use);
            // Wrapping the current text in u tags and parsing it with Html.fromHtml underlines it,
            // so it reads as a link.
            termsOfUseView.setText(Html.fromHtml("<u>"+termsOfUseView.getText()+"</u>"));
            termsOfUseView.setOnClickListener(this);
            termsOfUseView.setTypeface(AppConfig.getMediumTypeface());
        } catch (Exception e) {
            logException(e);
        }
    }
    protected void onResume() {
        super.onResume();
    }
    public void onDestroy() {
        super.onDestroy();
    }
    public void onClick(View v) {
        try {
            if(v==closeButton){
                finish();
            }else if (v.getId() == R.id.personal_dismiss || v==dismissButton) {
                // The builder uses the activity context because a dialog needs an activity window;
                // setCancelable(false) means back or an outside touch cannot close it, only its
                // two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.app_name));
                builder.setMessage(getString(R.string.personal_disable_msg_check)).setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Both broadcasts are sent before finish, with msg_start_intro first.
                            Intent intent = new Intent("msg_start_intro");
                            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            Intent talkviewIntent = new Intent("msg_finish_talkviewer");
                            talkviewIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(talkviewIntent);
                            finish();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; no broadcast is sent and the
                                // screen stays open.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else if (v.getId() == R.id.personal_terms_of_use) {
                // Opens the terms screen; personalType goes along as a string extra.
                Intent intent = new Intent(context, PersonalView.class);
                intent.putExtra("personalTYPE", personalType);
                startActivity(intent);
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
        }
    };
}
