/*
 * Implements a dialog-style screen where the user edits a job-info text and sends it to a
 * background service. onCreate wires the text box, a live character counter and the Save/Cancel
 * buttons. Save runs setData, which posts message 4102 to mHandler to show a progress dialog and
 * queue an 11-second timeout (4104), then sends the text to the service in one of two formats.
 * onMessage receives the service's result, cancels the timeout and posts 4103 to close the dialog.
 * All dialog show and hide steps go through mHandler on the main looper.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.dialog.CustomProgressDialog;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;

import org.json.JSONObject;

public class ConfigJobInfoSetting extends MessengerActivityWithServiceBinder implements View.OnClickListener {
  private EditText et = null;
  private Button btnOk = null;
  private Button btnCancel = null;
  /**
   * tvCountJobInfo shows the live length of et followed by the jobinfo_length suffix.
   */
  private TextView tvTitle,tvCountJobInfo = null;
  private CustomProgressDialog customProgressDialog = null;

  public void onDestroy() {
    // Drops any pending 4104 timeout so it cannot fire after the screen is gone.
    mHandler.removeCallbacksAndMessages(null);
    if (customProgressDialog != null && customProgressDialog.isShowing()) {
      customProgressDialog.dismiss();
    }
    customProgressDialog = null;
    super.onDestroy();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The title feature must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setBackgroundDrawable(
      new ColorDrawable(Color.TRANSPARENT));

    // Touches outside the window do not close the screen, so it can be left only through Save or
    // Cancel.
    setFinishOnTouchOutside(false);

    setContentView(R.layout.config_jobinfo);

    try {
      et = findViewById(R.id.edt_Jobinfo);
      et.requestFocus();
      // IME_FLAG_NO_FULLSCREEN keeps the dialog visible behind the keyboard instead of a
      // full-screen edit view.
      et.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);

      et.addTextChangedListener(new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          try {
            int length = s.toString().length();
            // At 1000 or more characters a toast is shown and the counter is left at its last
            // value. Nothing here blocks further input, so typing past 1000 shows the toast again
            // on each change.
            if (length >= 1000) {
              // The "length" placeholder in the string resource is replaced by 1000.
              String msg = getString(R.string.chatting_send_message_max_length).replace("length", String.valueOf(1000));
              Toast.makeText(ConfigJobInfoSetting.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            } else {
              tvCountJobInfo.setText(length + getString(R.string.jobinfo_length));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      btnOk = findViewById(R.id.saveJobInfo);
      btnCancel = findViewById(R.id.cancelJobInfo);
      btnOk.setOnClickListener(this);
      btnCancel.setOnClickListener(this);
      tvTitle = findViewById(R.id.jobinfo_custom_title);
      tvCountJobInfo = findViewById(R.id.countJobInfo);
      int length = et.getText().toString().length();
      // Shows the starting count of any text the layout already holds, so the counter is right
      // before the first edit.
      tvCountJobInfo.setText(length + getString(R.string.jobinfo_length));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getStatusColor() {
    return "#00000000";
  }

  public boolean isStatusBarTextWhite() {
    return false;
  }

  public void onMessage(Message msg) {
    if(msg.what == MessageDefine.MSG_INFO_SET_COMPLETE) {
      // A reply arrived, so the pending 11-second timeout is cancelled before the dialog is hidden
      // through 4103.
      mHandler.removeMessages(4104);
      mHandler.sendEmptyMessage(4103);
      Toast.makeText(getApplicationContext(), getString(R.string.jobinfo_change_success), Toast.LENGTH_SHORT).show();
      // Only success closes the screen. On failure the user stays and can edit and retry.
      this.finish();
    } else if(msg.what == MessageDefine.MSG_INFO_SET_FAIL) {
      mHandler.removeMessages(4104);
      mHandler.sendEmptyMessage(4103);
      Toast.makeText(getApplicationContext(), getString(R.string.jobinfo_change_fail), Toast.LENGTH_SHORT).show();
    }
  }

  public void addFilters() {
    addFilter(MessageDefine.MSG_INFO_SET_COMPLETE);
    addFilter(MessageDefine.MSG_INFO_SET_FAIL);
  }

  public void hideKeyboard() {
    try {
      // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
      InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onClick(View v) {
    try {
      if (btnOk == v) {
        // The keyboard is hidden before the progress dialog appears or the screen finishes.
        hideKeyboard();
        setData();
      } else if (btnCancel == v) {
        hideKeyboard();
        finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setData() {
    // Posting 4102 first means the progress dialog and its timeout exist before the request
    // leaves.
    mHandler.sendEmptyMessage(4102);
    try {
      // All '#' characters are removed, e.g. "dev#lead#" becomes "devlead".
      String status = et.getText().toString().replaceAll("#", "");
      String msg = "";
      // Companies 54 and 55 send a two-item list of UUID token and text. All others send a
      // tab-prefixed JSON string.
      if (BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
        List<String> jobInfoData = Arrays.asList(BaseDefine.getUUIDToken(), status);
        binder.sendMessageToService(MessageDefine.MSG_CHANGE_JOB_PSS, jobInfoData, 0,0);
      } else {
        JSONObject obj = new JSONObject();
        obj.put("ID", BaseDefine.getMyId());
        obj.put("NEWJOB", status);
        // Example payload: CHANGE_JOB, a tab, then {"ID":"<my id>","NEWJOB":"devlead"}.
        msg = "CHANGE_JOB\t" + obj.toString();
        binder.sendMessageToService(MessageDefine.MSG_CHANGE_JOB, msg, 0,0);
      }
    } catch (Exception e) {
      // If building or sending fails, the progress dialog stays up until the 4104 timeout closes
      // it and shows socket_fail_msg.
      return;
    }
  }

  /**
   * true creates, shows and dims a non-cancelable progress dialog and arms the timeout. false
   * dismisses it and drops the reference so a new one is built next time.
   */
  private void customDialog(boolean progress) {
    try {
      if (progress) {
        this.customProgressDialog = new CustomProgressDialog(this);
        this.customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.customProgressDialog.setCancelable(false);
        this.customProgressDialog.show();

        WindowManager.LayoutParams lpWindow = this.customProgressDialog.getWindow().getAttributes();
        lpWindow.dimAmount = 0.1F;
        this.customProgressDialog.getWindow().setAttributes(lpWindow);
        // FLAG_DIM_BEHIND makes dimAmount 0.1 take effect.
        this.customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // If no 4104 is removed within 11000 ms, the handler closes the dialog and reports a
        // socket failure.
        this.mHandler.sendEmptyMessageDelayed(4104, 11000L);
      } else {
        this.customProgressDialog.dismiss();
        this.customProgressDialog = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 4102: show progress, 4103: hide progress, 4104: no response from server in time
  public Handler mHandler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      try {
        if (msg.what == 4102) {
          // The check keeps a second 4102 from stacking another dialog over a visible one.
          if (ConfigJobInfoSetting.this.customProgressDialog == null || !ConfigJobInfoSetting.this.customProgressDialog.isShowing()) {
            ConfigJobInfoSetting.this.customDialog(true);
          }
        }else if (msg.what == 4103) {
          if (ConfigJobInfoSetting.this.customProgressDialog != null && ConfigJobInfoSetting.this.customProgressDialog.isShowing()) {
            ConfigJobInfoSetting.this.customDialog(false);
          }
        }else if (msg.what == 4104 && ConfigJobInfoSetting.this.customProgressDialog != null && ConfigJobInfoSetting.this.customProgressDialog.isShowing()) {
          ConfigJobInfoSetting.this.customDialog(false);
          Toast.makeText(ConfigJobInfoSetting.this.getApplicationContext(), ConfigJobInfoSetting.this.getString(R.string.socket_fail_msg), Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public InputFilter filterAlphaNum = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
      Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
      // The whole inserted chunk is rejected if any character is not a letter or digit. For a
      // deletion src is empty, and returning "" leaves the deletion as it is.
      if (!ps.matcher(src).matches()) {
        return "";
      }

      return null;
    }
  };
}
