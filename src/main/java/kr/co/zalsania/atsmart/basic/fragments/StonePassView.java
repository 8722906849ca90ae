/*
 * Checks a one-time password typed by the user against an authentication server and reports the
 * outcome to the caller through the activity result. The login click reads a stored token, fills a
 * Check with it and the typed OTP, and runs Check on a worker thread. Check sends a GET with both
 * values as query parameters and parses the JSON reply into its result and message fields. Back on
 * the UI thread the activity sets RESULT_OK on success, or RESULT_FIRST_USER with a "msg" extra on
 * failure, then leaves via onBackPressed; onCreate presets RESULT_CANCELED for any other way out.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kr.co.zalsania.atsmart.basic.CustomDefine;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

import org.json.JSONObject;

public class StonePassView extends MessengerActivity implements View.OnClickListener {
    protected static final String TAG = "StonePassTAG";

    protected Button btnLogin;
    protected Button btnBack;
    protected TextView tvOtp;

    /**
     * Keeps its inputs and outputs in fields. SetOtp and SetToken must be called before run, and
     * GetResult and GetMessage mean something only after run returns. result starts false, so an
     * exception or an empty reply reads as a failed check with a null message.
     */
    private class Check implements Runnable {
        private String otp;
        private String token;
        private String msg;
        private boolean result;

        public void SetOtp(String otp) {
            this.otp = otp;
        }
        public void SetToken(String token) {
            this.token = token;
        }
        public String GetMessage() {
            return msg;
        }
        public boolean GetResult() {
            return result;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;

            try {
                String bizName = "msgauth";
                // The endpoint is the configured base URL followed by "msgauth/auth.jsp".
                String urlTarget = CustomDefine.STONE_PASS_URL + bizName + "/auth.jsp";

                StringBuilder sb = new StringBuilder(8192);
                sb.append(urlTarget);
                sb.append("?token=").append(token);
                // The OTP is URL-encoded as UTF-8, so spaces or '&' cannot break the query; the
                // token is appended as stored.
                sb.append("&otp=").append(URLEncoder.encode(otp, "UTF-8"));

                URL url = new URL(sb.toString());

                if (sb.toString().startsWith("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    https.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });

                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, null);
                    https.setSSLSocketFactory(sc.getSocketFactory());

                    conn = https;

                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // Only the connection setup is limited, to 5000 ms. Failures throw, are logged,
                // and leave result false.
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String line;

                // Each non-empty line is parsed as a JSON object and overwrites result, so the
                // last line decides. For example, a false line with MESSAGE "x" followed by
                // {"RESULT":true} gives true, while msg keeps "x". A line without RESULT throws
                // and ends parsing with the value seen so far.
                while ((line = br.readLine()) != null) {
                    if (line.isEmpty())
                        continue;

                    JSONObject o = new JSONObject(line);
                    result = o.getBoolean("RESULT");
                    if (!result)
                        msg = o.getString("MESSAGE");
                }


                if(conn instanceof HttpURLConnection) {
                    conn.setInstanceFollowRedirects(false);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                // Each close has its own try, so one failing close does not skip the rest.
                try {
                    if (is != null)
                        is.close();
                } catch (Exception ignored) {
                }
                try {
                    if (isr != null)
                        isr.close();
                } catch (Exception ignored) {
                }

                try {
                    if (br != null)
                        br.close();
                } catch (Exception ignored) {
                }
                try {
                    if (conn != null)
                        conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stonepass);

        btnLogin = (Button)findViewById(R.id.login);
        btnBack = (Button)findViewById(R.id.back);
        btnLogin.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvOtp = (TextView)findViewById(R.id.otpInput);

        // Default result, kept when the user backs out or the check cannot start.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnLogin)) {
            try {
                // The token is read from the encoded preferences under STONE_PASS_TOKEN.
                String token = BaseDefine.getEncodedPerference("STONE_PASS_TOKEN", "STONE_PASS_TOKEN");
                Check check = new Check();
                check.SetOtp(tvOtp.getText().toString());
                check.SetToken(token);
                // the check runs off the UI thread, which sets its result once it has finished
                btnLogin.setEnabled(false);
                Thread checkThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // run() executes synchronously on this worker thread, so the check's
                        // fields are complete before the UI callback reads them.
                        check.run();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (check.GetResult()) {
                                    setResult(RESULT_OK);
                                } else {
                                    String msg = check.GetMessage();
                                    Intent data = new Intent();
                                    data.putExtra("msg", msg);
                                    // RESULT_FIRST_USER marks a rejected or failed check and
                                    // carries the server's MESSAGE, possibly null, under "msg".
                                    setResult(RESULT_FIRST_USER, data);
                                }
                                onBackPressed();
                            }
                        });
                    }
                });
                checkThread.start();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                // An exception before the thread starts leaves with the RESULT_CANCELED preset in
                // onCreate.
                onBackPressed();
            }
        } else if (v.equals(btnBack)) {
            onBackPressed();
        }
    }

    @Override
    public String getStatusColor() {
        // Opaque, near-white ARGB color for the status bar.
        return "#FFF8F8F8";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }
}
