package kr.co.zalsania.atsmart.basic.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.ImageItem;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

    /**
     * Pictures in two folders of the media store: the gallery lists them (all pictures first, then the folder with
     * the newest picture), opens one, and two pictures picked there come back to the gallery's caller in the order
     * picked.
     */
    @Test
    public void picksTwoPicturesOfAFolder() throws Exception {
        DatabaseReset.loginAs("tester1");
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        picture("/sdcard/DCIM/Camera/a1.jpg", "Camera", 1000);
        picture("/sdcard/Pictures/Screenshots/s1.png", "Screenshots", 2000);
        picture("/sdcard/DCIM/Camera/a2.jpg", "Camera", 3000);

        GalleryView gallery = Robolectric.buildActivity(GalleryView.class).setup().get();
        ListView folders = gallery.findViewById(R.id.gallery_list);
        assertEquals(3, folders.getCount());
        assertEquals("전체 사진 (3)", row(folders, 0));
        assertEquals("Camera (2)", row(folders, 1));
        assertEquals("Screenshots (1)", row(folders, 2));

        folders.performItemClick(null, 1, 1);
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        GalleryDetailView folder = Robolectric.buildActivity(GalleryDetailView.class, open).setup().get();
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.gallery_detail_tv_title)).getText().toString());
        GridView grid = folder.findViewById(R.id.gridGallery);
        grid.performItemClick(null, 1, 1); // a1 (the newest, a2, comes first)
        grid.performItemClick(null, 0, 0);
        assertEquals("2/2", ((TextView) folder.findViewById(R.id.gallery_detail_tv_count)).getText().toString());
        folder.findViewById(R.id.gallery_detail_svg_send).performClick();
        assertTrue(folder.isFinishing());

        shadowOf(gallery).receiveResult(open, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(gallery).getResultIntent().getSerializableExtra("OBJECT");
        assertEquals(2, picked.size());
        assertEquals("/sdcard/DCIM/Camera/a1.jpg", picked.get(0).getPath());
        assertEquals("/sdcard/DCIM/Camera/a2.jpg", picked.get(1).getPath());
    }

    private static void picture(String path, String folder, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    /** The device's media store, which the host lacks: its pictures table, queried and filled as MediaStore's is. */
    public static class MediaStoreHost extends ContentProvider {
        private SQLiteDatabase pictures;

        @Override
        public boolean onCreate() {
            pictures = SQLiteDatabase.create(null);
            pictures.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return pictures.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, pictures.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
