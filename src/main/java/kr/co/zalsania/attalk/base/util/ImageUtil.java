package kr.co.zalsania.attalk.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.zalsania.attalk.resource.ResourceDefine;

public class ImageUtil {
    private static final String TAG = "ImageUtilTAG";

    private static final int THUMBNAIL_MAX = 300;

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static boolean checkTypeImageFile(String fileName) {
        if (fileName == null)
            return false;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0)
            return false;
        String ext = fileName.substring(dot + 1).toLowerCase();
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext))
                return true;
        }
        return false;
    }

    /**
     * A JPEG whose EXIF says it is rotated is written back upright, so viewers that ignore EXIF
     * show it the same way. Other files are left as they are.
     */
    public static void checkOrientationImage(Context context, File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
            if (degrees == 0)
                return;

            Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (src == null)
                return;
            Matrix m = new Matrix();
            m.setRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            Log.d(TAG, "checkOrientationImage rotated " + degrees + ": " + file.getName());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static Size getImageSize(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        return new Size(Math.max(o.outWidth, 0), Math.max(o.outHeight, 0));
    }

    /**
     * Looks at the file's signature ("GIF87a" or "GIF89a"), not its name.
     */
    public static boolean isGifImage(File file) {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(head) != 6)
                return false;
        } catch (IOException e) {
            return false;
        }
        String sig = new String(head);
        return sig.equals("GIF87a") || sig.equals("GIF89a");
    }

    /**
     * The image scaled down so that its longer side is at most THUMBNAIL_MAX; null when the file
     * can't be decoded.
     */
    public static Bitmap makeThumbnailImage(String path) {
        Size size = getImageSize(new File(path));
        if (size.getWidth() == 0 || size.getHeight() == 0)
            return null;
        int longer = Math.max(size.getWidth(), size.getHeight());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        while (longer / (o.inSampleSize * 2) >= THUMBNAIL_MAX)
            o.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null)
            return null;
        float scale = Math.min(1f, (float) THUMBNAIL_MAX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale >= 1f)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Writes the bitmap as JPEG and returns {path, width, height}; null when it can't be written.
     */
    public static String[] saveResizeImageFile(Context context, Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("compress failed: " + file.getPath());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return new String[] { file.getPath(), String.valueOf(bitmap.getWidth()), String.valueOf(bitmap.getHeight()) };
    }

    public static Bitmap loadBitmapFromFileWithMaxWidth(String path, int maxWidth) {
        return ResourceDefine.getBitmapFromFileWithMaxWidth(path, maxWidth);
    }

    /**
     * Writes the bitmap as PNG to dirPath/fileName, creating the folder when needed.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
