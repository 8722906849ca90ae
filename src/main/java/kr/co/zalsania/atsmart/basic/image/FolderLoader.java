package kr.co.zalsania.atsmart.basic.image;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.FolderItem;

/**
 * Fills the gallery's folder list from the media store: first the allPhoto folder (every
 * picture), then each picture folder in the order of its newest picture. The folders are listed
 * as they are met, then each gets its count through GalleryView.updateItemCount.
 */
public class FolderLoader implements Runnable {

    private final GalleryView gallery;

    public FolderLoader(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            cursor = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    GalleryView.PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            String allPhoto = gallery.getString(R.string.allPhoto);
            gallery.items.add(new FolderItem(allPhoto, 0));

            int total = 0;
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            if (cursor != null) {
                int nameCOL = cursor.getColumnIndex(GalleryView.PROJECTION[0]);
                while (cursor.moveToNext()) {
                    total++;
                    // A picture at the top of the storage has no folder: it is counted under
                    // allPhoto only.
                    String name = cursor.getString(nameCOL);
                    if (name == null) {
                        continue;
                    }
                    if (!counts.containsKey(name)) {
                        counts.put(name, 0);
                        gallery.items.add(new FolderItem(name, 0));
                    }
                    counts.put(name, counts.get(name) + 1);
                }
            }

            gallery.updateItemCount(allPhoto, total);
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                gallery.updateItemCount(count.getKey(), count.getValue());
            }
        } catch (Exception e) {
            gallery.handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
