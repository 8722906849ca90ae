/*
 * Opens a web page in a WebView by appending an encrypted query string to a login address, and
 * sends a fixed Referer header with that first load. onCreate puts the device id into
 * paramTemplate, encrypts the result with the static encryptAes (AES/ECB with PKCS5 padding,
 * Base64 without line breaks), URL-encodes it, and appends it to loginUrl, or to MAIL_URL from
 * AppConfig when that is set. Pending file callbacks are answered in onActivityResult, and back
 * presses walk the page history first.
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
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AppFonts;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.BaseDefine;

import net.extrus.exafe.xcapture2.xCapture;

public class WebReferer extends BaseActivity {
    public WebView webView = null;
    ValueCallback pendingFilesCallback;
    private ValueCallback pendingFileCallback;
    private String loginUrl = "http://mail.corp.example/mobile/mobileGate.ds?act=sso&keyenc=";
	/**
	 * Every "%s" becomes the device id, so only the id field of this query string changes from
	 * device to device.
	 */
	private String paramTemplate = "noPw=1&id=%s&domain=corp.example";
	String extraInfo;
    /**
     * Its bytes in the platform default charset become the AES key, so they must count 16, 24 or
     * 32 bytes.
     */
    public String secretKey ="YOUR_AES_KEY_16B";
    public byte[] iv = new byte[16];
    private String tempText = "";
    private String tempLabel = "";

    /**
     * Encrypts data with key in ECB mode, where each 16-byte block is encrypted on its own and no
     * IV is used. Both strings are turned into bytes with the platform default charset. Example:
     * the template without "%s" has 30 characters, so a 16-character id gives 46 bytes, padded to
     * 48, which Base64 writes as 64 characters.
     */
    public static String encryptAes(String data, String key) {
        byte[] encrypted = null;
        try {
            SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            encrypted = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(encrypted,Base64.NO_WRAP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("AtSmart", "[webReferer] onActivityResult request:" + requestCode + ", result:" + resultCode);

        // Request code 1 gets the single Uri and request code 2 gets the parsed Uri array. A
        // non-OK result answers only pendingFilesCallback, with null. Each callback is cleared
        // after use.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (this.pendingFileCallback == null) {
                    return;
                }

                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                this.pendingFileCallback.onReceiveValue(result);
                this.pendingFileCallback = null;
            } else if (requestCode == 2) {
                if (this.pendingFilesCallback == null) {
                    return;
                }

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
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.activity_referer_web);

        // With secure capture on, FLAG_SECURE keeps the window out of screenshots.
        if(BaseDefine.getUseSecureCapture() == true) {
            // fixed selector, so only the default branch runs
            switch (15) {
                case 21:
                    xCapture.xCaptureOnOff(getWindow(), true);
                    writeLog("[WebReferer] onCreate - xCapture.xCaptureOnOff set", 0);
                    break;
                default:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
            }
        }

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new RefererWebViewClient(this));
        webView.setWebChromeClient(new RefererChromeClient(this));


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

		webView.setDownloadListener(new RefererDownloadListener(this));
		
		// Headers passed to loadUrl apply only to that one request, so pages the user opens from
		// there are loaded without this Referer.
		Map<String, String> webRefererInfo = new HashMap<String, String>();
		webRefererInfo.put("Referer", "http://www.chatapp.example");

		// The device id is used as a regex replacement string, where '$' and '\' have special
		// meaning.
		paramTemplate = paramTemplate.replaceAll("%s", AppFonts.getDeviceId(getApplicationContext()));

		Log.d("AtSmart", "call webReferer paramInfo:" + paramTemplate);
		// secretKey is passed in as the AES key.
		String enc =encryptAes(paramTemplate, secretKey);
		String urlEnc = "";
		try {
            urlEnc = URLEncoder.encode(enc, "UTF-8");
			Log.d("AtSmart", "call webReferer enc:" + enc+", urlEnc:" + urlEnc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// the address the server's configuration names (CONFIG MAIL_URL), when it names one
		String configUrl = AppConfig.getConfig(getApplicationContext(), "MAIL_URL");
		// A null or empty MAIL_URL keeps the default address, and the encoded text is appended to
		// it directly.
		if (configUrl != null && !configUrl.equals("")) {
			loginUrl = configUrl;
		}
		String url = loginUrl + urlEnc;
		webView.loadUrl(url, webRefererInfo);
		Log.d("AtSmart", "call webReferer url:" + url);
    }

    @Override
    public void onDestroy() {
        // After this, webView is null, so nothing that runs after onDestroy may use it.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
