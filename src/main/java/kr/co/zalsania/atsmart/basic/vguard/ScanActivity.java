package kr.co.zalsania.atsmart.basic.vguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import kr.co.sdk.vguard2.g;
import kr.co.zalsania.atsmart.basic.R;

/**
 * The virus scan screen. With "list" it shows what the realtime scan found; otherwise it scans what
 * "OPTION" names (installed apps by default) and returns the infected files as "list" ("" when
 * none). Opened with "AbnomalExit" after the realtime service ended without a stop command, it
 * starts the running-app watch again once the scan is done.
 */
public class ScanActivity extends Activity implements View.OnClickListener {

    private TextView messageView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalsania_popup);
        messageView = (TextView) findViewById(R.id.tvUpdateMessage);
        okButton = (Button) findViewById(R.id.btnUpdateOk);
        okButton.setOnClickListener(this);

        String found = getIntent().getStringExtra("list");
        if (found != null) {
            showResult(found);
            return;
        }
        messageView.setText(R.string.vguard_virus_scan_progess_msg);
        final int option = getIntent().getIntExtra("OPTION", g.INSTALLED_APPS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    g engine = g.a(getApplicationContext());
                    result = engine.b(engine.a(getApplicationContext(), option));
                } catch (kr.co.sdk.vguard2.b e) {
                    error = getString(R.string.vguard_phone_permission_error_msg);
                } catch (TimeoutException e) {
                    error = getString(R.string.vguard_integrity_check_timeout_error_msg);
                } catch (IOException e) {
                    error = getString(R.string.vguard_pattern_files_restoring_error_msg);
                } catch (kr.co.sdk.vguard2.c e) {
                    error = getString(R.string.vguard_integrity_check_server_not_conn_error_msg);
                } catch (kr.co.sdk.vguard2.a_2 e) {
                    error = getString(R.string.vguard_not_network_error_msg);
                } catch (kr.co.sdk.vguard2.e e) {
                    error = getString(R.string.vguard_app_count_exceeded_error_msg);
                } catch (kr.co.sdk.vguard2.d e) {
                    error = getString(R.string.vguard_license_check_fail_msg);
                } catch (Exception e) {
                    error = e.toString();
                }
                final String list = result;
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            Log.e("VGuard", "[ScanActivity] scan failed:" + failure);
                            messageView.setText(failure);
                            return;
                        }
                        showResult(list);
                        if (getIntent().getStringExtra("AbnomalExit") != null) {
                            Intent service = new Intent(getApplicationContext(), RealtimeScanningService.class);
                            service.putExtra("VGUARD", "START_RUNAPP_SCAN");
                            startService(service);
                        }
                    }
                });
            }
        }).start();
    }

    private void showResult(String list) {
        if (list.isEmpty()) {
            messageView.setText(R.string.vguard_virus_scan_complated);
        } else {
            messageView.setText(getString(R.string.vguard_malicious_code_found_uninstall_msg) + "\n" + list);
        }
        Intent result = new Intent();
        result.putExtra("list", list);
        setResult(RESULT_OK, result);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            finish();
        }
    }
}
