package kr.co.zalsania.atsmart.basic.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

/** In the start's graphics mode (Robolectric NATIVE), so the crop is drawn and saved for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /**
     * My photo, red with a blue middle, shown as wide as the crop box: saving writes the part inside the box over the
     * photo, a square as big as the box (screen 320 px, box 16 px inside) with the blue middle at its centre.
     */
    @Test
    public void savesThePartInTheCropBox() throws Exception {
        DatabaseReset.loginAs("tester1");
        File photo = new File(AppConfig.myPhotoPath);
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(300, 200, 600, 400, blue);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        PhotoEdit edit = Robolectric.buildActivity(PhotoEdit.class).setup().get();
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(288, saved.getWidth());
        assertEquals(288, saved.getHeight());
        assertTrue(Color.blue(saved.getPixel(144, 144)) > 200 && Color.red(saved.getPixel(144, 144)) < 60);
        assertTrue(Color.red(saved.getPixel(8, 8)) > 200 && Color.blue(saved.getPixel(8, 8)) < 60);
    }
}
