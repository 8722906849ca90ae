/*
 * Shows a chat or message attachment as a converted document. onCreate builds the attachment's
 * server location from configuration or a built-in fallback, picks the conversion service address
 * the same way, and POSTs a form with the file id, path and watermark text to that service inside
 * a WebView. Configured addresses that contain the legacy host are replaced with current ones
 * before use. The close button finishes the activity, and onDestroy wipes the WebView's cookies,
 * history and cache before destroying it.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.File;
import java.net.URLEncoder;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.FileIdUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class LHDocumentConvertView extends BaseActivity implements View.OnClickListener {

    public String logTag = "AtSmart";

    public WebView webView;
    public ImageButton closeButton;

    /**
     * fileName comes from the intent; filePath is built in onCreate as the full attachment
     * location that is sent to the conversion service.
     */
    public String fileName = "";
    public String filePath = "";
    /**
     * Sent unchanged as the fileType form field, because nothing shown reassigns it.
     */
    public String fileType = "URL";

    public String requestType = "";

    /**
     * Holds the intent's id at first; for message requests it is later replaced by a file id
     * derived from the id and the file name.
     */
    public String msgId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_ducuemnt_convert);

        writeLog("[LHDocumentConvertView] ############ onCreate ############", 0);

        try{
            closeButton = (ImageButton)findViewById(R.id.view_document_convert_close);
            closeButton.setOnClickListener(this);

            // Only the exact value "chat" selects the chat branch; any other value takes the
            // message branch. Any exception raised here, including one from a missing extra, goes
            // to the catch below, so nothing is loaded.
            requestType = getIntent().getStringExtra("requestType");

            msgId = getIntent().getStringExtra("msgId");
            fileName = getIntent().getStringExtra("fileName");

            if(requestType.equals("chat")) {

                String chatFileServerUrl = AppConfig.getConfig(getApplicationContext(), "TRANSDOC_CHAT");
                // An absent or empty config value falls back to a built-in base. Because the
                // switch value is the constant 21, only the case 21 branch runs.
                if(chatFileServerUrl == null || chatFileServerUrl.equals("")) {
                    // 21 is the site code this build was made for
                    switch(21){
                        case 6: {
                            chatFileServerUrl = "http://172.18.1.24:18011/CHAT_GroupMessageAttachment/";
                        } break;
                        case 14: {
                            chatFileServerUrl = "http://203.0.113.11:18001/CHAT_GroupMessageAttachment/";
                        } break;
                        case 15: {
                            chatFileServerUrl = "http://203.0.113.12:18001/CHAT_GroupMessageAttachment/";
                        } break;
                        case 21: {
                            chatFileServerUrl = "http://mobile-msg.example:18001/CHAT_GroupMessageAttachment/";
                        } break;
                        default: { } break;
                    }
                } else {


                     // A configured value is kept unless it contains the legacy host. In that case
                     // the whole value, including any path it carried, is replaced with the
                     // current base.
                     switch(21){
                         case 21: {

                             if(chatFileServerUrl.indexOf("203.0.113.10") >= 0) {

                                 String replaceUrl = "http://mobile-msg.example:18001/CHAT_GroupMessageAttachment/";
                                 writeLog("[LHDocumentConvertView] Legacy CHAT_GroupMessageAttachment replace url:" + replaceUrl, 0);
                                 chatFileServerUrl = replaceUrl;
                             }
                         } break;
                         default: {
                         } break;
                     }

                }

                Log.d("AtSmart", "[LHDocumentConvertView] onCreate Document Convert Chat File Server Url:" + chatFileServerUrl);
                // The chat location is simply base plus id, so the base must end with a slash;
                // every built-in base does. For example, msgId "m1" gives "<base>m1".
                filePath = chatFileServerUrl + msgId;

            } else {
                String messageFileServerUrl = AppConfig.getConfig(getApplicationContext(), "TRANSDOC_MSG");
                if(messageFileServerUrl == null || messageFileServerUrl.equals("")) {
                    switch(21) {
                        case 6: {
                            messageFileServerUrl = "http://172.18.1.24:18011/MSG_GroupMessageAttachment/";
                        } break;
                        case 14: {
                            messageFileServerUrl = "http://203.0.113.11:18001/MSG_GroupMessageAttachment/";
                        } break;
                        case 15: {
                            messageFileServerUrl = "http://203.0.113.12:18001/MSG_GroupMessageAttachment/";
                        } break;
                        case 21: {
                            messageFileServerUrl = "http://mobile-msg.example:18001/MSG_GroupMessageAttachment/";
                        } break;
                        default: { } break;
                    }
                } else {

                    switch(21){
                        case 21: {
                            if(messageFileServerUrl.indexOf("203.0.113.10") >= 0) {
                                String replaceUrl = "http://mobile-msg.example:18001/MSG_GroupMessageAttachment/";
                                writeLog("[LHDocumentConvertView] Legacy MSG_GroupMessageAttachment replace url:" + replaceUrl, 0);
                                messageFileServerUrl = replaceUrl;
                            }
                        } break;
                        default: { } break;
                    }

                }

                Log.d("AtSmart", "[LHDocumentConvertView] onCreate Document Convert MSG File Server Url:" + messageFileServerUrl);
                // For example, msgId "m1" and fileName "a.pdf" give "<base>m1/a.pdf".
                filePath = messageFileServerUrl + msgId + "/" + fileName;
                // This runs after filePath is built so that the path still uses the raw id. The
                // fid sent later is derived from "m1_a.pdf" in the example above.
                msgId = FileIdUtil.toFileId(msgId + "_" + fileName);
            }

            String convertUrl = "";
            // Each case reads its own config key for the conversion service and falls back to a
            // built-in address when that key is empty.
            switch(21){
                case 6: {
                    convertUrl = AppConfig.getConfig(getApplicationContext(), "LH_DOC_CONVERT_URL");
                    if(convertUrl == null || convertUrl.equals("")) {
                        convertUrl = "http://intra-msg.example:8480/SynapDocViewServer/job";
                    }
                } break;
                case 15: {
                    convertUrl = AppConfig.getConfig(getApplicationContext(), "DOC_CONVERT_URL");
                    if(convertUrl == null || convertUrl.equals("")) {
                        convertUrl = "http://203.0.113.14:8080/SynapDocViewServer/job";
                    }
                } break;
                case 14:{
                    convertUrl = AppConfig.getConfig(getApplicationContext(), "SPORTS_DOC_CONVERT_URL");
                    if(convertUrl == null || convertUrl.equals("")) {
                        convertUrl = "http://203.0.113.13:8080/SynapDocViewServer/job";
                    }
                }break;
                case 21: {
                    convertUrl = AppConfig.getConfig(getApplicationContext(), "DOC_CONVERT_URL");
                    if(convertUrl == null || convertUrl.equals("")) {
                        convertUrl = "http://mobile-msg.example:8080/SynapDocViewServer/job";
                        // This break leaves the outer switch. A built-in default therefore skips
                        // the legacy-host check, which applies only to configured values.
                        break;
                    }

                    switch(21){
                        case 21: {
                            if(convertUrl.indexOf("203.0.113.10") >= 0) {
                                String replaceUrl = "http://mobile-msg.example:8080/SynapDocViewServer/job";
                                writeLog("[LHDocumentConvertView] Legacy SynapDocViewServer replace url:" + replaceUrl, 0);
                                convertUrl = replaceUrl;
                            }
                        } break;
                        default: { } break;

                    }
                } break;
                default: {
                } break;
            }

            writeLog("[LHDocumentConvertView] onCreate convertUrl:" + convertUrl
                + ", requestType:" + requestType
                + ", fileName:" + fileName
                + ", filePath:" + filePath
                + ", msgId:" + msgId
                + ", type:" + fileType, 0);


            String watermarkText = AppConfig.getWatermarkText(getApplicationContext());
            // Builds an application/x-www-form-urlencoded body. Each value is encoded, so slashes
            // and colons in filePath and any non-ASCII text in the watermark reach the server
            // intact.
            String postData = "fid=" + URLEncoder.encode(msgId, "UTF-8") +
                    "&filePath=" + URLEncoder.encode(filePath, "UTF-8") +
                    "&convertType=" + URLEncoder.encode("0", "UTF-8") +
                    "&fileType=" + URLEncoder.encode(fileType, "UTF-8") +
                    "&urlEncoding=" + URLEncoder.encode("UTF-8", "UTF-8") +
                    "&watermarkText=" + URLEncoder.encode(watermarkText, "UTF-8");

            // Wide viewport, overview mode and an initial scale of 1 make the converted page fit
            // the screen width first; the zoom settings let the user zoom in afterwards.
            webView = (WebView)findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setLoadsImagesAutomatically(true);


            webView.getSettings().setLoadsImagesAutomatically(true);

            // A plain WebViewClient keeps links and redirects from the conversion page inside this
            // WebView instead of handing them to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new DocumentChromeClient(this));
            webView.setInitialScale(1);

            webView.getSettings().setDatabaseEnabled(true);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webView.getSettings().setTextZoom(100);
            }

            webView.getSettings().setMinimumFontSize(1);
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                // older WebViews get an explicit database directory in the cache
                File databaseDirectory = new File( getCacheDir(), "webDb" );
                if( ! databaseDirectory.exists() ) {
                    databaseDirectory.mkdirs();
                }
                //noinspection deprecation
                webView.getSettings().setDatabasePath( databaseDirectory.getAbsolutePath() );
            }

            // Sends a POST to the conversion URL. getBytes is safe to use with the default charset
            // because URL-encoded output is pure ASCII.
            webView.postUrl(convertUrl, postData.getBytes());

        } catch(Exception e) {
            // Any setup failure is only logged. The activity stays open, showing whatever was
            // loaded before the failure.
            writeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by reference, so only the close button ends the activity; clicks from other
        // views are ignored.
        if (v == closeButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        try{
            writeLog("[LHDocumentConvertView] ############ onDestroy ############", 0);

            // This check is needed because webView stays null if onCreate threw before assigning
            // it.
            if(webView != null) {
                // CookieSyncManager must be created before getInstance is called. The cookie
                // removal drops any session cookies the conversion server set, so the next viewer
                // starts fresh.
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();

                // Clears history, then the cache including disk files (true), so converted pages
                // are not kept after the viewer closes.
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearView();

                webView.getSettings().setBuiltInZoomControls(false);
                webView.destroy();
                // Cleared so that no later code touches the destroyed WebView.
                webView = null;
            }
        } catch (Exception e) {
            writeException(e);
        }

        // Called outside the try so the superclass teardown still runs when cleanup throws.
        super.onDestroy();
    }
}
