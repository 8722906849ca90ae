package kr.co.zalsania.attalk.resource.control;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Frames of an animated GIF for FileImageView, decoded by Glide's GIF decoder. Frames are decoded
 * in order the first time they are asked for and kept, so the animation can be replayed.
 */
public class GifDecoder {
    public static final int STATUS_OK = StandardGifDecoder.STATUS_OK;

    private StandardGifDecoder decoder;
    private Bitmap[] frames = new Bitmap[0];
    private int decoded = 0;

    /**
     * Reads the whole stream. Returns STATUS_OK (0), or the decoder's error status.
     */
    public int read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) > 0) {
            bytes.write(buf, 0, read);
        }
        decoder = new StandardGifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) { return Bitmap.createBitmap(width, height, config); }
            public void release(Bitmap bitmap) { }
            public byte[] obtainByteArray(int size) { return new byte[size]; }
            public void release(byte[] bytes) { }
            public int[] obtainIntArray(int size) { return new int[size]; }
            public void release(int[] array) { }
        });
        int status = decoder.read(bytes.toByteArray());
        if (status == STATUS_OK) {
            frames = new Bitmap[decoder.getFrameCount()];
        }
        return status;
    }

    public int getFrameCount() {
        return frames.length;
    }

    /**
     * The time frame n stays on screen, in milliseconds.
     */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }

    public Bitmap getFrame(int n) {
        while (decoded <= n) {
            decoder.advance();
            frames[decoded++] = decoder.getNextFrame();
        }
        return frames[n];
    }
}
