package kr.co.zalsania.attalk.resource;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.zalsania.attalk.resource.util.ResourceUtil;

/**
 * Shared state and helpers of the resource layer: the context, tab codes, display sizes, the
 * "talkConfig" preferences, the photo cache and the server addresses taken from the string
 * resources.
 */
public class ResourceDefine {
    protected static final String TAG = "ResourceDefineTAG";

    public static final String PREF_NAME = "talkConfig";

    public static Context context = null;

    // Same codes as BasicDefine, so both sets name the same tabs.
    public static int TAB_BUDDYLIST         = 3;
    public static int TAB_ORGANIZATION      = 4;
    public static int TAB_TALK              = 5;
    public static int TAB_MESSAGE           = 6;
    public static int TAB_ALARM             = 13;

    public static int TAB_SHOW_COUNT        = 5;
    public static int TAB_MENU_COUNT        = 5;

    // 1 small, 2 medium, 3 large, 4 very large
    public static int CHAT_TEXT_SIZE        = 2;

    public static boolean useImageDownload  = false;

    public static String PRIVATE_SERVER_IP = "", PRIVATE_SERVER_PORT = "0";
    public static String PUBLIC_SERVER_IP = "", PUBLIC_SERVER_PORT = "0";
    public static String PRIVATE_PROXY_IP = "", PRIVATE_PROXY_PORT = "0";
    public static String PUBLIC_PROXY_IP = "", PUBLIC_PROXY_PORT = "0";

    public static int networkMode = 0;

    private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /**
     * Keeps the context and loads the server addresses from the string resources.
     */
    public static void setContext(Context _context) {
        context = _context;
        resetServerInfo("PRIVATE_SERVER_IP", context.getString(R.string.messengerserver_private_ip));
        resetServerInfo("PRIVATE_SERVER_PORT", context.getString(R.string.messengerserver_private_port));
        resetServerInfo("PUBLIC_SERVER_IP", context.getString(R.string.messengerserver_public_ip));
        resetServerInfo("PUBLIC_SERVER_PORT", context.getString(R.string.messengerserver_public_port));
        resetServerInfo("PRIVATE_PROXY_IP", context.getString(R.string.proxyserver_private_ip));
        resetServerInfo("PRIVATE_PROXY_PORT", context.getString(R.string.proxyserver_private_port));
        resetServerInfo("PUBLIC_PROXY_IP", context.getString(R.string.proxyserver_public_ip));
        resetServerInfo("PUBLIC_PROXY_PORT", context.getString(R.string.proxyserver_public_port));
    }

    public static void unInit() {
        context = null;
        synchronized (bitmaps) {
            bitmaps.clear();
        }
    }

    /**
     * Sets the address field whose name is given. Unknown names are logged and ignored.
     */
    public static void resetServerInfo(String name, String value) {
        switch (name) {
            case "PRIVATE_SERVER_IP":   PRIVATE_SERVER_IP = value;      break;
            case "PRIVATE_SERVER_PORT": PRIVATE_SERVER_PORT = value;    break;
            case "PUBLIC_SERVER_IP":    PUBLIC_SERVER_IP = value;       break;
            case "PUBLIC_SERVER_PORT":  PUBLIC_SERVER_PORT = value;     break;
            case "PRIVATE_PROXY_IP":    PRIVATE_PROXY_IP = value;       break;
            case "PRIVATE_PROXY_PORT":  PRIVATE_PROXY_PORT = value;     break;
            case "PUBLIC_PROXY_IP":     PUBLIC_PROXY_IP = value;        break;
            case "PUBLIC_PROXY_PORT":   PUBLIC_PROXY_PORT = value;      break;
            default:
                Log.d(TAG, "resetServerInfo unknown name:" + name);
                break;
        }
    }

    public static void setNetworkMode(int mode) {
        networkMode = mode;
    }

    public static int dipToPx(float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp, Context _context) {
        return (int) (dp * _context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int getDisplayWidth(Context _context) {
        return _context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context _context) {
        return _context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The y offset of a toast shown with Gravity.TOP: a third of the screen height.
     */
    public static int getDeviceScreenHeightByToast(Activity activity) {
        return getDisplayHeight(activity) / 3;
    }

    /**
     * Reads the chat text size from PREF_CHAT_TEXTSIZE. Without a stored value, or with one that
     * is not 1 to 4, CHAT_TEXT_SIZE stays as it is.
     */
    public static int getTextSize() {
        String value = getSharedPrefString(context, "PREF_CHAT_TEXTSIZE");
        try {
            int size = Integer.parseInt(value);
            if (size >= 1 && size <= 4)
                CHAT_TEXT_SIZE = size;
        } catch (NumberFormatException e) {
            Log.d(TAG, "getTextSize no value:" + value);
        }
        return CHAT_TEXT_SIZE;
    }

    public static String getSharedPrefString(Context _context, String key) {
        try {
            SharedPreferences pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return pref.getString(key, "");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    public static void setSharedPrefString(Context _context, String key, String value) {
        try {
            SharedPreferences pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(key, value).commit();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A missing or unreadable file reads as "".
     */
    public static String readFile(File file) {
        try {
            if (file.exists())
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    public static void writeFile(Context _context, File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Extracts the zip held in a raw resource into the app's external files folder under dirName.
     */
    public static void unzip(Context _context, int rawId, String dirName) {
        File root = new File(_context.getExternalFilesDir(null).getAbsolutePath(), dirName);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(_context.getResources().openRawResource(rawId))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // entries that would land outside the folder are skipped
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
                    continue;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = zin.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Photos are kept under the id without its concurrent-position suffix.
     */
    public static String getPhotoId(String userId) {
        if (userId == null)
            return null;
        return ResourceUtil.getConcurrentId(userId);
    }

    public static Bitmap getBitmap(String id) {
        if (id == null)
            return null;
        synchronized (bitmaps) {
            return bitmaps.get(getPhotoId(id));
        }
    }

    public static void setBitmap(String id, Bitmap bitmap) {
        synchronized (bitmaps) {
            bitmaps.put(getPhotoId(id), bitmap);
        }
    }

    /**
     * Saves the bitmap as a PNG in the gallery (Pictures/AtTalk). Returns false when there is no
     * bitmap or the gallery refuses the entry.
     */
    public static boolean saveImage(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null || name == null)
            return false;
        if (!name.toLowerCase().endsWith(".png"))
            name = name + ".png";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "AtTalk");

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null)
            return false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null)
                return false;
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static Bitmap getBitmapFromVectorDrawable(Context _context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);
        if (drawable == null)
            return null;
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the file, scaled down to maxWidth when it is wider. Returns null when it can't be
     * decoded.
     */
    public static Bitmap getBitmapFromFileWithMaxWidth(String path, int maxWidth) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0)
            return null;

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = 1;
        while (o.outWidth / (o2.inSampleSize * 2) >= maxWidth)
            o2.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o2);
        if (bitmap == null || bitmap.getWidth() <= maxWidth)
            return bitmap;

        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    public static void shake(Context _context, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.shake_7));
    }
}
