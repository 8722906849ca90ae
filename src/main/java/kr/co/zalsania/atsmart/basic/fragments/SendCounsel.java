/*
 * Uploads the counsel record of one chat channel once the user has picked a counsel category, and
 * works as a dialog-style activity that returns RESULT_OK only when the server accepts the record.
 * onCreate reads channelCode, profId and studId from the launching intent, and onMenuSelected sets
 * counselType from the popup. onClick refuses to upload while counselType is still empty. The OK
 * button runs ClientThread on a worker thread, and the two share alertMsg: ClientThread leaves it
 * empty on success or fills it with the text to toast, and the UI-thread callback reads it only
 * after the upload has returned.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kr.co.zalsania.atsmart.basic.CustomDefine;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;

import org.json.JSONObject;

public class SendCounsel extends MessengerActivityWithServiceBinder implements View.OnClickListener, ServiceBindListener, ZalsaniaPopupMenuListener {

    /**
     * Label that opens the category popup and then shows the chosen category's text.
     */
    protected TextView tvSelectSub;

    protected String TAG = "SendCounselTAG";

    String channelCode;
    /**
     * Stays empty until a popup item is chosen, and the empty string is what blocks the OK button.
     */
    String counselType = "";
    String profId;
    String studId;

    private Button btnOk = null;
    private Button btnCancel = null;
    /**
     * Written by ClientThread on the worker thread and read on the UI thread after run returns;
     * empty means the save succeeded.
     */
    private String alertMsg = "";

    /**
     * Runnable that POSTs the counsel JSON and records the outcome in alertMsg. The OK handler's
     * worker thread calls run() directly, so it blocks that thread and not the UI.
     */
    private class ClientThread implements Runnable {

        @Override
        public void run() {

            // The target URL comes from the local config table, and its scheme picks the HTTPS or
            // the plain branch below.
            String strUrl = Database.instance().selectConfig("CONSULT_SAVE_URL");
            HttpURLConnection urlConnection = null;
            // a failure until the server accepts the record
            alertMsg = "상담내역 저장에 실패했습니다.";

            try {

                URL url = new URL(strUrl);

                if (strUrl.startsWith("https")) {

                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    // The verifier hands every check to the platform's default hostname verifier.
                    https.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });

                    // Null arguments make init use the default key managers, trust managers and
                    // random source, so only the protocol version is fixed, at TLS 1.2.
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, null);
                    https.setSSLSocketFactory(sc.getSocketFactory());

                    urlConnection = https;

                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }

                // Limits only the connection setup, to 5000 ms; a timeout throws and leaves the
                // failure message in alertMsg.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");

                // wait until a JWT token is available
                String jwt = BaseDefine.refJwtToken.get();
                // True whenever the token is null or empty, so the thread checks once a second and
                // blocks until another component publishes a token.
                while (jwt != null && jwt.equals("") || jwt == null) {
                    Thread.sleep(1000);
                    jwt = BaseDefine.refJwtToken.get();
                }

                String nowDateTime = StringUtil.getNowDateTime();
                // Content is read after the token wait; a null or empty result ends the upload
                // with the "no counsel history" message instead of the generic failure.
                String contents = Database.instance().SelectCounselContent(channelCode);
                if (contents == null || contents.equals("")) {
                    alertMsg = "상담내역이 없습니다.";
                    return;
                }

                urlConnection.setRequestProperty("User-Agent", "ZALSANIA/Android");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The raw token is sent as the Authorization value with no scheme prefix.
                urlConnection.setRequestProperty("Authorization", jwt);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channelCode", channelCode);
                jsonObject.put("contents", contents);
                jsonObject.put("profId", profId);
                jsonObject.put("studId", studId);
                jsonObject.put("consultType", counselType);
                // registDate is the device's current time from StringUtil.
                jsonObject.put("registDate", nowDateTime);

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                Log.d(TAG, "json : " + jsonObject.toString());

                // getOutputStream opens the connection to send the body, so the later connect()
                // finds it already connected.
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();

                urlConnection.connect();

                int retCode = urlConnection.getResponseCode();
                Log.d(TAG, "result : " + retCode);
                // Only exactly 200 clears the message, so a 201 or 204, for example, still reports
                // failure to the user.
                if (retCode == HttpURLConnection.HTTP_OK) {
                    alertMsg = "";
                }

                if(urlConnection instanceof HttpURLConnection) {
                    urlConnection.setInstanceFollowRedirects(false);
                }

            } catch (Exception e) {
                // Any exception, such as a malformed URL or a JSON error, is only logged, and
                // alertMsg keeps the failure text set at the start.
                Log.e(TAG, e.getMessage(), e);

            } finally {
                try {
                    // Disconnect runs on every path, including the early return for empty content.
                    if (urlConnection != null) urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void addFilters() {

    }

    @Override
    public String getStatusColor() {
        // Fully transparent ARGB, so the status bar shows whatever is behind this window.
        return "#00000000";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window with no title lets the layout float as a dialog, and outside taps
        // do not close it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setFinishOnTouchOutside(false);
        setContentView(R.layout.send_counsel);

        // Portrait is forced on every API level except 26 (Android O).
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // A missing extra stays null, and JSONObject.put with a null value removes the key, so
        // that field is left out of the upload body.
        channelCode = intent.getStringExtra("channelCode");
        profId = intent.getStringExtra("profId");
        studId = intent.getStringExtra("studId");

        tvSelectSub = (TextView)findViewById(R.id.select_counsel);
        tvSelectSub.setOnClickListener(this);

        btnOk = findViewById(R.id.saveSendCounsel);
        btnCancel = findViewById(R.id.cancelSendCounsel);

        btnOk.setTypeface(Font.getFontTypeMedium());
        btnCancel.setTypeface(Font.getFontTypeMedium());

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        try {
            if (v.equals(tvSelectSub)) {

                ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
                // Each map key becomes the popup item id and each value its label; onMenuSelected
                // receives the key back.
                for (Map.Entry<String, String> item : CustomDefine.mapCounsel.entrySet()) {
                    popupMenu.addMenu(item.getKey(), item.getValue(), false, false);
                }
                popupMenu.popupCenter(v);

            } else if (v.equals(btnOk)) {

                Intent intent = new Intent();

                // With no category selected, the dialog stays open, shows a toast and sets a
                // cancelled result.
                if (counselType.equals("")) {
                    Toast.makeText(getApplicationContext(), "상담분류를 선택해주세요.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED, intent);
                    return;
                }

                // the upload runs off the UI thread, which shows its result once it has finished
                btnOk.setEnabled(false);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // run() is called directly, so the upload finishes on this worker thread
                        // before the UI callback is posted.
                        new ClientThread().run();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty alertMsg, whether the generic failure or "no
                                // history", keeps the dialog open for another try.
                                if (!alertMsg.equals("")) {
                                    Toast.makeText(getApplicationContext(), alertMsg, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED, intent);
                                    btnOk.setEnabled(true);

                                } else {
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                });
                thread.start();

            } else if (v.equals(btnCancel)) {
                Intent intent = new Intent();
                // Cancel returns RESULT_CANCELED with an empty intent, whatever earlier attempts
                // did.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void onMenuSelected(String id) {
        // The id is a key of the counsel map and is sent as consultType in the upload.
        counselType = id;
        tvSelectSub.setText(CustomDefine.mapCounsel.get(id));
    }
}
