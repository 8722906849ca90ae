/*
 * Opens a web page in a WebView and logs the user in by appending an encrypted device id to a
 * login address. onCreate puts the device id into paramTemplate, encrypts it with encryptAes
 * (AES/CBC with PKCS5 padding, Base64 without line breaks), URL-encodes it, and appends it to
 * loginUrl, or to GROUPWARE_URL from AppConfig when that is set. The web client, chrome client and
 * download listener are all given this activity. Results for the two pending file callbacks arrive
 * in onActivityResult. Back presses walk the page history before leaving the screen.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AppFonts;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.BaseDefine;

import net.extrus.exafe.xcapture2.xCapture;

public class WebGroupware extends BaseActivity {
    public WebView webView = null;
    /**
     * Answered with a Uri array for request code 2, or with null on a non-OK result, then cleared
     * so it is answered once.
     */
    ValueCallback pendingFilesCallback;
    /**
     * Answered only for request code 1, with the single picked Uri, then cleared.
     */
    private ValueCallback pendingFileCallback;
    /**
     * Default base address. The encoded parameter is appended to it as is, and a non-empty
     * GROUPWARE_URL replaces it.
     */
    private String loginUrl = "https://sm.corp.example:8443/login.jsp?enc_id=";
    private String paramTemplate = "%s";
    String extraInfo;
    /**
     * Its UTF-8 bytes become the AES key, so they must count 16, 24 or 32 bytes. Otherwise cipher
     * init throws and encryptAes returns an empty string.
     */
    public String secretKey ="YOUR_AES_KEY_16B";
    /**
     * CBC needs an IV of exactly one AES block, which is 16 bytes.
     */
    public byte[] iv = new byte[16];
    private String tempText = "";
    private String tempLabel = "";

    /**
     * Returns Base64 (NO_WRAP) of the AES/CBC ciphertext of targetStr's UTF-8 bytes. Any
     * exception, including a null targetStr, is printed and leaves the result empty, and onCreate
     * appends that empty result to the URL. doFinal resets the cipher, so the second call with the
     * same key, IV and input gives the same ciphertext as the logged one.
     */
    public String encryptAes(String targetStr) {
        String enStr = "";

        try {
            Log.d("---", "---");
            Log.w("//===========//", "================================================");
            Log.d("", "\n[A_Test_Java > getAES128encode() \ufffd\u07bc\u04b5\ufffd : aes128 \ufffd\ufffd\ufffd\u0170 \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u01fd\ufffd]");
            Log.d("", "\n[secretKey : ****]");
            Log.d("", "\n[encodeData : "+ targetStr +"]");
            Log.w("//===========//", "================================================");
            Log.d("---", "---");

            // Example: a 36-character ASCII id is 36 bytes, and PKCS5 pads it to 48. Base64 then
            // gives 64 characters.
            byte[] textBytes = targetStr.getBytes("UTF-8");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
            Log.d("---", "---");
            Log.w("//===========//", "================================================");
            Log.d("", "\n[A_Test_Java > getAES128encode() \ufffd\u07bc\u04b5\ufffd : aes128 \ufffd\ufffd\ufffd\u0170 \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd]");
            Log.d("", "\n[secretKey : ****]");
            Log.d("", "\n[\ufffd\ufffd\ufffd : "+ Base64.encodeToString(cipher.doFinal(textBytes), 0) +"]");
            Log.w("//===========//", "================================================");
            Log.d("---", "---");

            // NO_WRAP keeps line breaks out of the URL. The logged value above uses flags 0, which
            // wraps lines.
            return enStr = Base64.encodeToString(cipher.doFinal(textBytes),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enStr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("AtSmart", "[WebGrpupware] onActivityResult request:" + requestCode + ", result:" + resultCode);

        // Only a RESULT_OK is routed by request code. On any other result only
        // pendingFilesCallback is answered, with null, and pendingFileCallback stays set.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (this.pendingFileCallback == null) {
                    return;
                }

                // An intent with no data yields a null Uri, which is still delivered.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                this.pendingFileCallback.onReceiveValue(result);
                this.pendingFileCallback = null;
            } else if (requestCode == 2) {
                if (this.pendingFilesCallback == null) {
                    return;
                }

                // FileChooserParams.parseResult builds the Uri array from the result intent. This
                // API exists from Android 5.0 (API 21).
                pendingFilesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                pendingFilesCallback = null;
            }
        } else { // no file selected
            if (this.pendingFilesCallback != null) {
                pendingFilesCallback.onReceiveValue(null);
                pendingFilesCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.activity_groupware_web);

        // FLAG_SECURE keeps the window out of screenshots and out of non-secure displays.
        if(BaseDefine.getUseSecureCapture() == true) {
            // fixed selector, so only the default branch runs
            switch (15) {
                case 21:
                    xCapture.xCaptureOnOff(getWindow(), true);
                    writeLog("[WebGroupware] onCreate - xCapture.xCaptureOnOff set", 0);
                    break;
                default:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
            }
        }

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new GroupwareWebViewClient(this));
        webView.setWebChromeClient(new GroupwareChromeClient(this));


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        webView.setDownloadListener(new GroupwareDownloadListener(this));

		// The device id is used as a regex replacement string, where '$' and '\' have special
		// meaning.
		paramTemplate = paramTemplate.replaceAll("%s", AppFonts.getDeviceId(getApplicationContext()));

        Log.d("AtSmart", "call WebGrpupware paramInfo:" + paramTemplate);
        String enc = encryptAes(paramTemplate);
        String urlEnc = "";
        try {
            // Base64 may contain '+', '/' and '=', which are encoded as %2B, %2F and %3D so they
            // survive as a query value. UTF-8 is always supported, so the catch is not reached in
            // practice.
            urlEnc = URLEncoder.encode(enc, "UTF-8");
            Log.d("AtSmart", "call WebGrpupware enc:" + enc + ", urlEnc:" + urlEnc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // the address the server's configuration names (CONFIG GROUPWARE_URL), when it names one
        String configUrl = AppConfig.getConfig(getApplicationContext(), "GROUPWARE_URL");
        // A null or empty config value keeps the default address.
        if (configUrl != null && !configUrl.equals("")) {
            loginUrl = configUrl;
        }
        String url = loginUrl + urlEnc;

        webView.loadUrl(url);
        Log.d("AtSmart", "call WebGrpupware url:" + url);
    }

    @Override
    public void onDestroy() {
        // After this, webView is null, so anything that runs after onDestroy must not use it.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
