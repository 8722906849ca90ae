package kr.co.zalsania.atsmart.basic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AppFonts;
import kr.co.zalsania.atsmart.basic.subview.LHDocumentConvertView;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.service.ServiceRun;
import stubserver.StubServer;

/** The document preview and the two web screens, with the addresses the server stand-in's configuration names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebScreensTest.WebEngine.class)
public class WebScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceRun run;

    @Before
    public void login() throws Exception {
        StubServer.shared();
        run = new ServiceRun("tester1");
        run.until(() -> !AppConfig.getConfig(app, "MAIL_URL").isEmpty());
    }

    @After
    public void logout() {
        run.controller.destroy();
    }

    /** A chat attachment on the server: the preview posts it to the conversion server and shows the page it makes. */
    @Test
    public void documentPreviewShowsTheConvertedAttachment() throws Exception {
        File minutes = new File(app.getCacheDir(), "minutes.txt");
        Files.write(minutes.toPath(), "3분기 회의록: 일정 확정".getBytes(StandardCharsets.UTF_8));
        String msgId = "doc" + System.nanoTime();
        assertTrue(AtTalkFileUploader.upload(minutes, "f1", msgId, null));

        Intent intent = new Intent().putExtra("requestType", "chat").putExtra("msgId", msgId).putExtra("fileName", "minutes.txt");
        LHDocumentConvertView preview = Robolectric.buildActivity(LHDocumentConvertView.class, intent).setup().get();
        WebEngine page = Shadow.extract(preview.webView);
        assertEquals(200, page.status);
        assertTrue(page.text, page.text.contains("3분기 회의록: 일정 확정"));
    }

    /** The groupware signs the device on and lists its files; a file the page offers goes to the download manager. */
    @Test
    public void groupwareSignsOnAndHandsDownloadsOn() throws Exception {
        WebGroupware screen = Robolectric.buildActivity(WebGroupware.class).setup().get();
        download(screen, screen.webView, "/groupware/notice.txt", "text/plain");
    }

    /**
     * The mail gate signs the device on (only with the Referer the screen sends); a file goes to the download manager
     * under its own name and type.
     */
    @Test
    public void mailSignsOnWithItsRefererAndHandsDownloadsOn() throws Exception {
        WebReferer screen = Robolectric.buildActivity(WebReferer.class).setup().get();
        download(screen, screen.webView, "/mail/invoice-2611.csv", "text/csv");
    }

    private void download(Activity screen, WebView webView, String file, String type) throws Exception {
        WebEngine page = Shadow.extract(webView);
        assertEquals(200, page.status);
        assertTrue(page.text, page.text.contains(AppFonts.getDeviceId(app) + " 님, 로그인되었습니다."));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page.text);
        assertTrue(link.find());
        String url = new URL(new URL(page.getLastLoadedUrl()), link.group(1)).toString();
        assertTrue(url, url.endsWith(file));

        // the user taps the link: the server sends the file as an attachment, which the engine hands to the screen
        page.tap(url);
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(file.substring(file.lastIndexOf('/') + 1), shadowOf(request).getTitle().toString());
        assertEquals(type, shadowOf(request).getMimeType().toString());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", webView.getSettings().getUserAgentString())));
        assertTrue(page.text, page.text.contains(AppFonts.getDeviceId(app) + " 님, 로그인되었습니다."));
    }

    /**
     * The host's web engine: a WebView fetches the page it is given (GET with its headers, or POST of its form) and
     * follows a tapped link the page client leaves to it; a response sent as an attachment goes to the download
     * listener, and the page stays.
     */
    @Implements(WebView.class)
    public static class WebEngine extends ShadowWebView {
        @RealObject
        WebView view;
        int status;
        String text = "";

        void tap(final String url) {
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                public boolean isForMainFrame() {
                    return true;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return true;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return Map.of("Referer", getLastLoadedUrl());
                }
            };
            if (!getWebViewClient().shouldOverrideUrlLoading(view, request)) {
                fetch(url, request.getRequestHeaders(), null);
            }
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            fetch(url, headers, null);
        }

        @Implementation
        protected void postUrl(String url, byte[] form) {
            super.loadUrl(url, null);
            fetch(url, null, form);
        }

        private void fetch(String url, Map<String, String> headers, byte[] form) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
                if (headers != null) {
                    headers.forEach(http::setRequestProperty);
                }
                if (form != null) {
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    http.getOutputStream().write(form);
                }
                String disposition = http.getHeaderField("Content-Disposition");
                if (form == null && disposition != null && disposition.startsWith("attachment")) {
                    getDownloadListener().onDownloadStart(url, view.getSettings().getUserAgentString(), disposition,
                            http.getContentType().split(";")[0], http.getContentLengthLong());
                    http.disconnect();
                    return;
                }
                status = http.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                    if (in != null) {
                        in.transferTo(body);
                    }
                }
                text = body.toString(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(url, e);
            }
        }
    }
}
