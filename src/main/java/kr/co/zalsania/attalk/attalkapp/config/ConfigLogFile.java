/*
 * Implements a settings screen that turns file logging on or off and mails the log files from
 * external storage's smv folder. The toggle listener is the single place where the on/off state is
 * saved. It closes the shared ui_fh logger, deletes the files whose names start with "UI", and
 * writes the Y/N flag. Tapping the row flips the toggle and so runs the same listener. The email
 * actions require logging to be on, then attach each file in smv except lock files and open an
 * email chooser. On Android R and later, onCreate also asks for all-files access when it is not
 * granted.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;

public class ConfigLogFile extends MessengerActivity implements View.OnClickListener {
  private static final String TAG = "ConfigLogFile";
  private RelativeLayout filelayout, emaillayout;
  private ImageButton btnClose, btnSendMail;
  private TextView tvTitle, tvMessage, tvEmailMessage, tvSubTitle, tvVersionContent;
  private ToggleButton tBWriteLog;
  /**
   * Set just before onCreate restores a checked state, so the listener skips deleting logs for
   * that programmatic change.
   */
  private boolean init = false;
  private String appVersion;

  private static boolean isFileTransfer = false;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setBackgroundDrawable(
      new ColorDrawable(Color.TRANSPARENT));

    setContentView(R.layout.config_filelog);
    BaseDefine.LOG(this.getApplicationContext(), TAG, "[ConfigLogFile] ############ onCreate ############", 0);
    try {
      tvSubTitle = findViewById(R.id.config_filelog_sub_titles);
      tvVersionContent = findViewById(R.id.config_filelog_version_content);
      // Both literals are equal, so the first branch sets appVersion, e.g. app name "My App"
      // becomes "My_App_<VERSION>_YE14".
      if("SAMSUNG-SSP-Mobile".equals("SAMSUNG-SSP-Mobile")) {
        appVersion =  getString(R.string.app_name) + "_" + BaseDefine.VERSION + "_YE14";
        appVersion = appVersion.replace(" ", "_");
      } else if("SAMSUNG-SSP-Mobile".equals("SAMSUNG-SSP-Tablet")) {
        appVersion =  getString(R.string.app_name) + "_" + BaseDefine.VERSION + "_YE14" + "_TAB";
        appVersion = appVersion.replace(" ", "_");
      }
      tvVersionContent.setText(appVersion);
      tvTitle = (TextView) findViewById(R.id.config_filelog_title);
      tvMessage = (TextView) findViewById(R.id.config_filelog_msg);
      btnClose = findViewById(R.id.config_filelog_close);
      btnClose.setOnClickListener(this);

      this.filelayout = findViewById(R.id.config_filelog_layout);
      this.filelayout.setOnClickListener(this);

      this.emaillayout = findViewById(R.id.config_filelog_email_layout);
      this.emaillayout.setOnClickListener(this);
      // Version type 1 hides the email row, though its views still have click listeners.
      if(BaseDefine.whatIsVersion() == 1) {
        emaillayout.setVisibility(View.INVISIBLE);
      }

      tvEmailMessage = (TextView) findViewById(R.id.config_filelog_email_msg);
      // The template's hard-coded product name is replaced by this app's app_name.
      tvEmailMessage.setText(getString(R.string.config_filelog_upload_msg).replaceAll(
        "WE VoIP Talk", getString(R.string.app_name)));
      tvEmailMessage.setOnClickListener(this);
      btnSendMail = findViewById(R.id.config_filelog_email_send);
      btnSendMail.setOnClickListener(this);

      tBWriteLog = findViewById(R.id.config_filelog_toggle);
      tBWriteLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
          if (isChecked) {
            // The first checked event after onCreate clears init and returns, keeping the existing
            // logs and the stored flag.
            if (ConfigLogFile.this.init) {
              ConfigLogFile.this.init = false;
              return;
            }
            // The logger is closed and cleared before removeLogFile, so the files are not deleted
            // while ui_fh still holds one open.
            if (BaseDefine.ui_fh != null) {
              BaseDefine.ui_fh.close();
              BaseDefine.ui_fh = null;
              BaseDefine.LOG( getApplicationContext(), "ConfigLogFile", "[ConfigLogFile] file write log start ui_fh close", 0);
            }

            // Turning logging on starts from an empty set of UI log files.
            ConfigLogFile.this.removeLogFile();
            BaseDefine.LOG( getApplicationContext(), "ConfigLogFile", "[ConfigLogFile] file write log start===============================", 0);
            // The flag is stored both in Database "FileLogWrite" and in the "talkConfig"
            // preference "fileLog".
            Database.instance().updateConfig("FileLogWrite", "Y");
            try {
              SharedPreferences uiConfig = ConfigLogFile.this.getSharedPreferences("talkConfig", 0);
              SharedPreferences.Editor editor = uiConfig.edit();
              editor.putString("fileLog", "Y");
              editor.commit();
            } catch (Exception e) {
              e.printStackTrace();
            }
            BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] DB,SharedPreferences Data CHANGE -> Y", 0);
            Toast.makeText(ConfigLogFile.this, ConfigLogFile.this.getString(R.string.config_log_enable), Toast.LENGTH_SHORT).show();
          } else {
            BaseDefine.LOG( getApplicationContext(), "ConfigLogFile", "[ConfigLogFile] file write log Stop===============================", 0);

            // Here the flag is written as N before the logger is closed and its files are removed.
            Database.instance().updateConfig("FileLogWrite", "N");
            try {
              SharedPreferences uiConfig = ConfigLogFile.this.getSharedPreferences("talkConfig", 0);
              SharedPreferences.Editor editor = uiConfig.edit();
              editor.putString("fileLog", "N");
              editor.commit();
            } catch (Exception e) {
              e.printStackTrace();
            }
            BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] DB,SharedPreferences Data CHANGE -> N", 0);
            if (BaseDefine.ui_fh != null) {
              BaseDefine.ui_fh.close();
              BaseDefine.ui_fh = null;
              BaseDefine.LOG( getApplicationContext(), "ConfigLogFile", "[ConfigLogFile] file write log Stop ui_fh close", 0);
            }
            ConfigLogFile.this.removeLogFile();
            Toast.makeText(ConfigLogFile.this, ConfigLogFile.this.getString(R.string.config_log_disable), Toast.LENGTH_SHORT).show();
          }
        }

      });
      // Read as the loggers read it: the "fileLog" preference, then the Database value.
      String fileLog = getSharedPreferences("talkConfig", 0).getString("fileLog", "");
      if (fileLog.isEmpty()) fileLog = Database.instance().selectConfig("FileLogWrite");
      // selectConfig may return null, which counts as off.
      if ((fileLog != null) && (fileLog.equals("Y"))) {
        BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] onCreate file write log true", 0);
        // setChecked fires the listener only when the state changes. init makes that one call a
        // no-op.
        this.init = true;
        this.tBWriteLog.setChecked(true);
      } else {
        BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] onCreate file write log false", 0);
        this.tBWriteLog.setChecked(false);
      }

      // Resets the static transfer flag each time the screen is created.
      isFileTransfer = false;
    } catch (Exception e) {
      e.printStackTrace();
    }

    tvMessage.setText(this.getString(R.string.config_filelog_toggle_msg));
    tvEmailMessage.setText(this.getString(R.string.config_filelog_upload_msg).replaceAll(
      "WE VoIP Talk", getString(R.string.app_name)));

    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // All-files access exists only from Android R. Without it, a confirm dialog offers to open
    // that permission's settings page for this package.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (!Environment.isExternalStorageManager()) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "로그 기록을 위해서는 파일 생성 권한이 필요합니다.", new ConfirmDialog.OnConfirmDialogListener() {
          @Override
          public void OnConfirmResult(boolean result) {
            if (result) {
              Uri uri = Uri.parse("package:" + getPackageName());
              Log.d(TAG, "ApplicationName + " + uri.toString());
              Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
              // NEW_TASK is set so the settings screen opens in its own task.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            }
          }
        });
        confirmDialog.show();
      }
    }
  }

  /**
   * Opaque status bar color in ARGB hex.
   */
  public String getStatusColor() {
    return "#FF0045A7";
  }

  public void onClick(View v) {
    try {
      if (v == this.btnClose) {
        finish();
      } else if (v == this.filelayout) {
        // Flipping the toggle here runs onCheckedChanged, so the row and the toggle behave the
        // same.
        if (this.tBWriteLog.isChecked())
          this.tBWriteLog.setChecked(false);
        else {
          this.tBWriteLog.setChecked(true);
        }
      } else if ((v == this.emaillayout) || (v == this.tvEmailMessage) || (v == this.btnSendMail)) {
        // With logging off, the email row, text and button show filelog_disable instead of
        // sending.
        if (!this.tBWriteLog.isChecked()) {
          Toast.makeText(this, getString(R.string.filelog_disable), Toast.LENGTH_SHORT).show();
          return;
        }
        // The open log handle is closed before the files are read for attaching.
        if (BaseDefine.ui_fh != null) {
          BaseDefine.ui_fh.close();
          BaseDefine.ui_fh = null;
          BaseDefine.LOG(getApplicationContext(), "ConfigLogFile", "[ConfigLogFile] sendMail ui_fh close", 0);
        }
        // For version type 4 the handle is still closed but no mail is sent.
        if (BaseDefine.whatIsVersion() != 4) {
          sendMail();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void sendMail() {
    BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] ############ sendMail ############", 0);
    try {
      String strMessenger = "mailto:logs@vendor.example?subject=";
      // Companies 54 and 55 use the LOG_RECEIVE_EMAIL_BY_PSS config address when it is set and
      // non-empty, and a fixed fallback address otherwise. All others keep the default recipient.
      if (BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
        String pssEmail = Database.instance().selectConfig("LOG_RECEIVE_EMAIL_BY_PSS");
        if (pssEmail != null && !pssEmail.isEmpty()) {
          strMessenger = "mailto:" + pssEmail + "?subject=";
        } else {
          strMessenger = "mailto:security@agency.example?subject=";
        }
      }
      BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail Log file, addr:" + strMessenger, 0);
      // list is null when smv is missing or unreadable, which takes the log_file_not_exist branch
      // the same as an empty folder.
      String[] list = new File(Environment.getExternalStorageDirectory().getPath() + "/smv").list();
      if ((list != null) && (list.length > 0)) {
        BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail Log file exist", 0);
        // The subject ends with SET_COMPANY in parentheses, e.g. company 54 gives "<app name>
        // ...(54)".
        String msgHeader = getString(R.string.app_name) + " 로그 파일 첨부(" +  BaseDefine.SET_COMPANY + ")";
        String msgBody = getString(R.string.app_name) + "_" + BaseDefine.VERSION + ", BUILD DATE:YE14"
            + ", Id:" + BaseDefine.getMyId();

        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setData(Uri.parse(strMessenger + msgHeader + "&body=" + msgBody));
        // The SENDTO selector with a bare mailto: limits the chooser to email apps, while the
        // SEND_MULTIPLE intent carries the attachments.
        emailIntent.setSelector(selectorIntent);
        List uris = new ArrayList();
        for (int i = 0; i < list.length; i++) {
          String str = list[i];
          File fc = new File(Environment.getExternalStorageDirectory().getPath() + "/smv" + File.separator + str);
          // Lock files are skipped. Every other file is attached, not only those starting with
          // "UI".
          if (str.endsWith(".log.lck")) {
            BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail Log Other File continue", 0);
          } else {
            BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail Log file add attach list", 0);
            if (fc.exists()) {
              uris.add(Uri.fromFile(fc));
            }
          }
        }
        List urilist= new ArrayList();
        for (Uri item: (ArrayList<Uri>) uris) {
          File img = new File(item.getPath());
          Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", img);
          urilist.add(uri);
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) urilist);
        uris.clear();
        // If no app can handle the intent, only a debug log is written and the user sees nothing.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
          Log.d(TAG, "call email intent");
          startActivity(Intent.createChooser(emailIntent, getString(R.string.choice_email)));
        } else {
          Log.d(TAG, "call email intent null");
        }
      } else {
        BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail msg:" + getString(R.string.log_file_not_exist), 0);
        Toast.makeText(this, getString(R.string.log_file_not_exist), Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      Log.d(TAG, "call email intent error:" + e.toString());
    }

    BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] sendMail end", 0);
  }

  public void removeLogFile() {
    BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] ############ removeLogFile ############", 0);
    try {
      String path = Environment.getExternalStorageDirectory().getPath();
      String[] list = new File(path + "/smv").list();
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          String str = list[i];
          // Only names starting with "UI" are deleted, e.g. "UI_main.log" is removed and "app.log"
          // is kept.
          if (!str.startsWith("UI")) {
            BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] ############ removeLogFile ############ Other File continue", 0);
          } else {
            File fc = new File(path + "/smv" + File.separator + str);
            if (fc.exists()) {
              BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] Log file remove", 0);
              fc.delete();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    BaseDefine.LOG(getApplicationContext(), TAG, "[ConfigLogFile] removeLogFile end", 0);
  }

  public boolean isStatusBarTextWhite() {
    return false;
  }
}
