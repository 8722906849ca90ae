package kr.co.zalsania.attalk.resource.control;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    // 1x1 GIF, palette red/blue: a red frame shown 100 ms, then a blue one shown 200 ms.
    private static final int[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0,
            0x3B
    };

    @Test
    public void framesComeInOrderWithTheirDelaysAndReplay() throws Exception {
        byte[] bytes = new byte[GIF.length];
        for (int i = 0; i < GIF.length; i++) bytes[i] = (byte) GIF[i];
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(bytes)));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
    }
}
