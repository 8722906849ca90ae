/*
 * Downloads a user's picture over the proxy socket layer and hands a decoded Bitmap to a listener.
 * The constructor builds host, port and path from a stored picture URL template, or from the proxy
 * address when none is stored, and starts the thread only when both host and path were found. run
 * holds one lock shared by every instance, so downloads go one at a time. It sends a hand-built
 * HTTP GET, strips the response header and collects Content-Length body bytes, with receive sizes
 * paced by ProxyBandwidthManager. It then decodes the image, optionally downsampled and cut to a
 * rounded square by getRoundedCornerBitmap; listener callbacks run on this worker thread.
 */
package kr.co.zalsania.attalk.base.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class AtTalkPhotoDownloader extends Thread {
    public String userId;
    private AtTalkPhotoDownloaderListener listener;
    private final String TAG = "AtTalkPhotoTAG";

    /**
     * Shared by every downloader instance and created lazily in getLock, so at most one run body
     * executes at a time.
     */
    private static Object lock;

    /**
     * Upper bound in pixels used to pick the decode sample size in round-corner mode.
     */
    private static int IMAGE_MAX_SIZE = 400;

    public interface AtTalkPhotoDownloaderListener {
        public void onDownloadSuccess(Bitmap bmp);
        public void onDownloadFail();
    }

    /**
     * True selects the downsampled, cropped and rounded decode path; the two-argument constructor
     * passes true.
     */
    private boolean roundCorner;

    /**
     * Filled by parsePictureURL; ip stays null when the host part has no ':' port, and then the
     * thread is never started.
     */
    protected String ip = null;
    protected int port;
    protected String uri = null;
    protected boolean isSSL = false;

    public AtTalkPhotoDownloader(String userId, AtTalkPhotoDownloaderListener listener)
    {
        this(userId, true, listener);
    }
    public AtTalkPhotoDownloader(String userId, boolean roundCorner, AtTalkPhotoDownloaderListener listener)
    {
        this.userId = userId;
        this.listener = listener;
        this.roundCorner = roundCorner;
        Log.d(TAG, "Download : " + userId);
        // parsePictureURL must run before the check below; when ip or uri is null no thread runs
        // and neither listener method is ever called.
        parsePictureURL();
        if(ip != null && uri != null)
        {
            start();
        }
    }

    /**
     * Synchronized on the class so two threads arriving first cannot create two different lock
     * objects.
     */
    private static synchronized Object getLock() {
        if(lock == null) {
            lock = new Object();
        }
        return lock;
    }

    private void parsePictureURL()
    {
        String address = "http://" + BaseDefine.getProxyIp() +":" + BaseDefine.getProxyPort() +"/<USER_ID>";
        String url = ResourceDefine.getSharedPrefString(BaseDefine.context, "OTHER_PICTURE_URL");
        if(url == null || url.isEmpty() == true)
        {
            url = address;
        }
        if(url.startsWith("https://") == true)
        {
            isSSL = true;
        }
        url = url.replace("<USER_ID>", userId);
        // pos > 0 means a scheme such as http: came before the slashes; everything up to and
        // including them is dropped.
        int pos = url.indexOf("//");
        if(pos > 0)
        {
            url = url.substring(pos+2);
        }
        // Anything from the first space on is discarded.
        pos = url.indexOf(" ");
        if(pos > 0)
        {
            url = url.substring(0, pos);
        }

        // The path starts at the first slash after the host and goes into the request line
        // unchanged.
        uri = url.substring(url.indexOf('/'));
        String s1 = url.substring(0, url.indexOf('/'));
        pos = s1.indexOf(':');
        if(pos > 0)
        {
            ip = s1.substring(0, pos );
            port = Integer.parseInt(s1.substring(pos+1));
        }
    }

    @Override
    public void run() {
        // The whole transfer and decode happen while the shared lock is held.
        synchronized(getLock())
        {
            AtTalkProxySocket socket = null;
            int length;
            ByteArrayOutputStream ouputStream = null;
            ByteArrayInputStream inputStream = null;

            byte[] pack = new byte[81920];
            try {
                // Either the global download setting or an https template selects the SSL socket;
                // otherwise the JNI socket is used.
                if(BaseDefine.useSSLProxyForDownload() == true)
                {
                    socket = new ProxySSLSocket(BaseDefine.context, 81920);
                }
                else if(isSSL)
                {
                    socket = new ProxySSLSocket(BaseDefine.context, 81920);
                }
                else
                {
                    socket = new JNISocket(BaseDefine.context, 81920);
                }
                Log.d("ProxyInfo", ip + ":" + port);
                // If connect fails, onDownloadFail is called before returning from the try below.
                if(socket.connect(ip, port))
                {
                    // The Host header carries only the host name, without the port.
                    String pictureCall = "GET " + uri +" HTTP/1.1\r\n";
                    pictureCall += "Host: " + ip + "\r\n";
                    pictureCall += "Accept: image/gif, image/jpeg, image/jpg, image/png, */*\r\n";
                    pictureCall += "Accept-Language: en-us\r\n";
                    pictureCall += "Accept-Encoding: gzip, deflate\r\n";
                    pictureCall += "User-Agent: AtTalk1.0\r\n\r\n";
                    socket.send(pictureCall);
                    ouputStream = new ByteArrayOutputStream();
                    // The first receive asks for the full buffer; later sizes come from
                    // ProxyBandwidthManager.
                    length = 81920;
                    long recvTotalSize = 0;
                    long totalSize = 0;
                    boolean header = true;
                    StringBuilder headerBuffer = new StringBuilder();
                    while(true)
                    {
                        int realLen = socket.receive(pack, 0, length);
                        // A zero or negative count ends the loop, so a closed connection stops
                        // reading even before Content-Length bytes arrive.
                        if(realLen <= 0)
                        {
                            break;
                        }
                        if(header)
                        {
                            int prevLen = headerBuffer.length();
                            // Header text accumulates across receives until the blank line that
                            // ends it appears.
                            headerBuffer.append(new String(pack, 0, realLen, "EUC-KR"));
                            int pos = headerBuffer.indexOf("\r\n\r\n");
                            if(pos > 0)
                            {
                                // Content-Length is read as the text after the 15-character label
                                // up to the next CRLF, trimmed and parsed as a long.
                                int startLenght = headerBuffer.indexOf("Content-Length:");
                                String s1 = headerBuffer.substring(startLenght + 15);
                                String s2 = s1.substring(0, s1.indexOf("\r\n")).trim();
                                long contentLength = Long.parseLong(s2);
                                totalSize = contentLength;
                                recvTotalSize = 0;
                                // Converts the header end from a position in the accumulated text
                                // to an offset in this chunk: with prevLen 1000 and the blank line
                                // at 1010, bodyStart is 1010 + 4 - 1000 = 14, so pack bytes from
                                // 14 on are body.
                                int bodyStart = pos + 4 - prevLen;
                                if(realLen > bodyStart)
                                {
                                    recvTotalSize = realLen - bodyStart;
                                    if(recvTotalSize > 0)
                                    {
                                        ouputStream.write(pack, bodyStart, realLen - bodyStart);
                                        // A whole body that arrived with the header ends the loop
                                        // here.
                                        if(recvTotalSize >= totalSize)
                                        {
                                            break;
                                        }
                                    }
                                }
                                header = false;
                            }
                        }
                        else if(realLen > 0)
                        {
                            // Only chunks received after the header phase are reported to
                            // ProxyBandwidthManager.
                            ProxyBandwidthManager.setRecvSize(realLen);
                            recvTotalSize += realLen;
                            ouputStream.write(pack, 0, realLen);
                            if(recvTotalSize >= totalSize)
                                break;

                        }
                        length = ProxyBandwidthManager.getAvailableRecvSize(81920);
                        // A zero allowance makes the thread poll every millisecond until some
                        // receive budget is available.
                        while(length == 0)
                        {
                            sleep(1);
                            length = ProxyBandwidthManager.getAvailableRecvSize(81920);
                        }
                    }
                    ouputStream.flush();
                    byte[] buffer = ouputStream.toByteArray();
                    // Bodies under 256 bytes count as failure without any decode attempt.
                    if (buffer.length >= 256) {
                        inputStream = new ByteArrayInputStream(ouputStream.toByteArray());
                    } else {
                        listener.onDownloadFail();
                        return;
                    }
                    if(roundCorner == false) {
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, null);
                        if(bmp != null)
                        {
                            listener.onDownloadSuccess(bmp);
                        }
                        else
                        {
                            listener.onDownloadFail();
                        }
                        return;
                    }
                    else
                    {
                        // The first pass decodes only the bounds, so the sample size is chosen
                        // before any pixels are allocated.
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, o);
                        float scale = 1;
                        // Scale is the larger of width/400 and height/400. For 1600x1200 it is 4,
                        // and 1200/4 = 300 stays under the limit; for 500x1000 it is 1.25, then
                        // 1000/1.25 = 800 raises it to 2.5, truncated to 2.
                        if (o.outWidth > IMAGE_MAX_SIZE) {
                            scale = (float) o.outWidth / (float) IMAGE_MAX_SIZE;
                        }
                        if (o.outHeight / scale > IMAGE_MAX_SIZE) {
                            scale = (float) o.outHeight / (float) IMAGE_MAX_SIZE;
                        }
                        try {
                            inputStream.close();
                        }catch(Exception e) {}
                        // The bounds pass consumed the stream, so a fresh one is built from the
                        // collected bytes.
                        inputStream = new ByteArrayInputStream(ouputStream.toByteArray());
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        // BitmapFactory rounds inSampleSize down to a power of two, so the decoded
                        // bitmap can still exceed 400 pixels.
                        o2.inSampleSize = (int) scale;
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, o2);
                        if(bmp != null)
                        {
                            // The square side is the smaller original dimension from the bounds
                            // pass, not from the sampled bitmap; a 1600x1200 source decoded at
                            // 400x300 gives a 1200-pixel square.
                            if(o.outWidth > o.outHeight)
                            {
                                bmp = getRoundedCornerBitmap(bmp, o.outHeight);
                            }
                            else
                            {
                                bmp = getRoundedCornerBitmap(bmp, o.outWidth);
                            }
                            listener.onDownloadSuccess(bmp);
                        }
                        else
                        {
                            listener.onDownloadFail();
                        }
                        return;
                    }
                }
                // Reached when connect returned false.
                listener.onDownloadFail();
                return;
            }
            catch(Exception e)
            {
                Log.e(TAG, "Download", e);
                listener.onDownloadFail();
            }
            finally {
                // Runs after each return above as well, so the socket and both streams are closed
                // on every path.
                if(socket != null)
                {
                    try {
                        socket.close();
                    }catch(Exception e) {}

                }
                if(ouputStream != null)
                {
                    try {
                        ouputStream.close();
                    }catch(Exception e) {}
                }
                if(inputStream != null)
                {
                    try {
                        inputStream.close();
                    }catch(Exception e) {}
                }
            }
        }
    }

    /**
     * Builds a square ARGB_8888 bitmap whose side is pixels. It paints an opaque mask, then draws
     * the center-cropped input through it, so only pixels inside the mask remain and the rest
     * stays transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap input, int pixels) {

        Bitmap output = Bitmap.createBitmap(pixels,
                pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        int w = input.getWidth();
        int h = input.getHeight();
        float ratio = (float) h / (float) w;
        // crop the source so that it fills the square target, centered
        float partitionX = 0;
        float partitionY = 0;
        if (ratio * canvas.getWidth() < canvas.getHeight()) {
            float scale = (float) canvas.getHeight() / (float) h;
            // For a 400x300 input drawn into 1200 pixels, h < w, so scale is 1200/300 = 4 and
            // partitionX is (1600 - 1200) / 4 / 2 = 50. The source rect is then (50,0,350,300),
            // the middle 300x300 square.
            partitionX = (w * scale - canvas.getWidth()) / scale / 2f;
        } else {
            float scale = (float) canvas.getWidth() / (float) w;
            partitionY = (h * scale - canvas.getHeight()) / scale / 2f;
        }

        final Rect rect = new Rect((int) partitionX, (int) partitionY, w - (int) partitionX,
                h - (int) partitionY);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The corner radii equal the full side; radii larger than half the side are scaled down to
        // fit, so the mask comes out as a circle.
        canvas.drawRoundRect(new RectF(0,0,pixels,pixels), pixels, pixels, paint);

        // SRC_IN keeps the bitmap's pixels only where the mask drawn above is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, new Rect(0, 0, pixels, pixels), paint);

        return output;
    }

}
