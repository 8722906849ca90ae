/*
 * Runs a settings screen for the app's file logging: a toggle for writing logs to files, and an
 * action that mails the log files. onCreate reads the "FileLogWrite" config from ChatDatabase and
 * checks the toggle only when the value is "Y"; toggle changes go to a ToggleListener built with
 * this activity. Tapping the email row closes and clears the shared AppConfig.logFileHandler, then
 * posts message 263 to a MailHandler on the main looper one second later. sendLogMail builds a
 * multi-attachment email intent from the files in AtSmart/LOG on external storage, and
 * removeLogFiles deletes every file there.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ConfigLogFile extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView emailMessageView;
    private RelativeLayout logLayout;
    private RelativeLayout emailLayout;
    private ToggleButton logToggle;

    private SVGImageView closeButton = null;

    /**
     * Set true in onCreate when the stored flag is "Y"; otherwise it stays false.
     */
    boolean fileLogEnabled = false;
    /**
     * Bound to the main looper, so its messages run on the UI thread. It is given this activity,
     * and onClick posts to it after closing the log handler.
     */
    public Handler handler = new MailHandler(this, Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets only the layout's own panel show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.config_filelog);

        writeLog("[ConfigLogFile] ############ onCreate ############", 0);

        try {
            this.titleView = (TextView) this.findViewById(R.id.config_filelog_title);
            titleView.setTypeface(AppConfig.getTitleTypeface());
            this.messageView = (TextView) this.findViewById(R.id.config_filelog_msg);
            messageView.setTypeface(AppConfig.getTitleTypeface());

            this.titleView.setText(getString(R.string.config_log));

            closeButton = (SVGImageView) findViewById(R.id.config_filelog_svg_close);
            closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
            closeButton.setOnClickListener(this);

            logLayout = (RelativeLayout) findViewById(R.id.config_filelog_layout);
            logLayout.setOnClickListener(this);

            emailLayout = (RelativeLayout) findViewById(R.id.config_filelog_email_layout);
            emailLayout.setOnClickListener(this);

            emailMessageView = (TextView) this.findViewById(R.id.config_filelog_email_msg);
            emailMessageView.setTypeface(AppConfig.getTitleTypeface());

            logToggle = (ToggleButton) findViewById(R.id.config_filelog_toggle);
            logToggle.setTypeface(AppConfig.getTypeface());
            // The listener is attached before the stored state is applied below, so any state
            // change made by those setChecked calls also reaches it.
            logToggle.setOnCheckedChangeListener(new ToggleListener(this));

            // Anything other than exactly "Y", including null or an empty value, leaves logging
            // shown as off.
            String logWriteKey = ChatDatabase.getInstance(getApplicationContext()).getConfig("FileLogWrite");

            if (logWriteKey != null && (logWriteKey.equals("Y"))) {
                writeLog("[ConfigLogFile] onCreate file write log true", 0);
                fileLogEnabled = true;
                logToggle.setChecked(true);
            } else {
                writeLog("[ConfigLogFile] onCreate file write log false", 0);
                logToggle.setChecked(false);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == closeButton) {
                finish();
            } else if (v == logLayout) {
                if (logToggle.isChecked()) {
                    logToggle.setChecked(false);
                } else {
                    logToggle.setChecked(true);
                }
            } else if (v == emailLayout) {
                // The shared handler is closed and cleared before mailing. The null check makes a
                // repeated tap skip the close but still post another message.
                if (AppConfig.logFileHandler != null) {
                    AppConfig.logFileHandler.close();
                    AppConfig.logFileHandler = null;
                    writeLog("[ConfigLogFile] sendMail ui_fh close", 0);
                }

                if (handler != null) {
                    // The mail step runs through the handler one second after the close, not
                    // directly in this click.
                    handler.sendEmptyMessageDelayed(263, 1000);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Lists the LOG directory. A missing or empty directory shows a custom toast instead of an
     * email. Otherwise the subject and body carry the app name, version and user id, and each
     * listed file becomes an attachment if it still exists, unless it is a lock file.
     */
    public void sendLogMail() {
        writeLog("[ConfigLogFile] ############ sendMail ############", 0);

        try {

            File dir_log = new File(Environment.getExternalStorageDirectory().getPath() + "/AtSmart" + File.separator + "LOG");

            String[] fileNames = dir_log.list(); //폴더 내 파일 리스트

            // 로그파일 존재 유무판별
            if (fileNames != null && fileNames.length > 0) {
                writeLog("[ConfigLogFile] sendMail Log file exist", 0);
                String subject = getString(R.string.app_name) + " 로그 파일 첨부(" + 21 + ")";

                String body = getString(R.string.app_name) + "_" + AppConfig.appVersion + ", BUILD DATE:" + "XI27" + ", Id:"
                        + AppConfig.getUserId(getApplicationContext());

                // With a bare "mailto:" SENDTO selector, resolution is narrowed to email apps,
                // while the SEND_MULTIPLE intent carries the subject, body and attachments.
                Intent sendTo = new Intent(Intent.ACTION_SENDTO);
                sendTo.setData(Uri.parse("mailto:"));

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setData(Uri.parse("mailto:" + "applogs@mail.example" + "?subject=" + subject + "&body=" + body));
                intent.setSelector(sendTo);

                ArrayList<Uri> files = new ArrayList<Uri>();
                File file;

                //로그파일 정보 지정
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];

                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/AtSmart" + File.separator + "LOG" + File.separator + fileName);

                    writeLog("[ConfigLogFile] sendMail Log fileName:" + fileNames[i] + ", FilePath:" + file.getCanonicalPath() + ", exist:" + file.exists(), 0);

                    // Lock files are logged and skipped. For example, a directory holding app.log
                    // and app.log.lck attaches only app.log.
                    if (fileName.endsWith(".log.lck")) {
                        writeLog("[ConfigLogFile] sendMail Log lck Other File continue", 0);
                        continue;
                    }

                    writeLog("[ConfigLogFile] sendMail Log file add attach list", 0);

                    if (file.exists()) {
                        files.add(Uri.fromFile(file));
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                    ArrayList<Uri> arr = new ArrayList<Uri>();

                    for (Uri path : files) {
                        file = new File(path.getPath());
                        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), (getApplicationContext().getPackageName() + ".fileProvider"), file);
                        arr.add(fileUri);
                    }

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arr);

                    files.clear();
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }


                // When no app can handle the intent, the chooser is not shown and the user gets no
                // message.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, getString(R.string.choice_email)));
                }
            } else {
                writeLog("[ConfigLogFile] sendMail msg:" + getString(R.string.log_file_not_exist), 0);
                LayoutInflater inflater = getLayoutInflater();
                // Builds the custom toast view and shows it near the top of the screen, using the
                // app's vertical offset and the short duration.
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView textView = (TextView) layout.findViewById(R.id.tv);
                textView.setTypeface(AppConfig.getTypeface());
                textView.setText(getString(R.string.log_file_not_exist));

                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            logException(e);
        }

        writeLog("[ConfigLogFile] sendMail end", 0);
    }

    // 로그 파일 모두 삭제
    public void removeLogFiles() {
        // Deletes every entry in the LOG directory, including the .log.lck files that sendLogMail
        // skips. A missing directory yields a null list, and nothing is removed.
        writeLog("[ConfigLogFile] ############ removeLogFile ############", 0);

        try {
            File dir_log = new File(Environment.getExternalStorageDirectory().getPath() + "/AtSmart" + File.separator + "LOG");
            String[] fileNames = dir_log.list(); //폴더 내 파일 리스트

            // 로그파일 존재 유무판별
            if (fileNames != null) {
                File file = null;

                //로그파일 정보 지정
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/AtSmart" + File.separator + "LOG" + File.separator + fileName);

                    // Each entry's path is rebuilt from the directory path and its name, and only
                    // entries that still exist are logged and deleted.
                    if (file.exists()) {
                        writeLog("[ConfigLogFile] Log fileName:" + fileName + ", file remove", 0);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        writeLog("[ConfigLogFile] removeLogFile end", 0);
    }
}
