package kr.co.zalsania.atsmart.basic.image;

import android.view.View;
import android.widget.AdapterView;

import kr.co.zalsania.atsmart.basic.data.PhotoItem;

/**
 * Picks or unpicks the tapped picture of GalleryDetailView and shows the new count. Each pick
 * gets the next number of picking, so the pictures are returned in the order they were picked.
 */
public class PhotoItemClickListener implements AdapterView.OnItemClickListener {

    private final GalleryDetailView detail;
    private int picks = 0;

    public PhotoItemClickListener(GalleryDetailView detail) {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoItem photo = detail.photos.get(position);
        photo.selected = !photo.selected;
        photo.order = photo.selected ? ++picks : 0;

        detail.adapter.notifyDataSetChanged();
        detail.updateCount(detail.adapter.getSelectedItems().size());
    }
}
