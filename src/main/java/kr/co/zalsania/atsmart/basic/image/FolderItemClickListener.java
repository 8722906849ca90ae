package kr.co.zalsania.atsmart.basic.image;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import kr.co.zalsania.atsmart.basic.data.FolderItem;

/**
 * Opens the tapped folder's pictures in GalleryDetailView (request 100, whose result GalleryView
 * passes on to its own caller). The folder name is the "FolderTitle" extra.
 */
public class FolderItemClickListener implements AdapterView.OnItemClickListener {

    private final GalleryView gallery;

    public FolderItemClickListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderItem item = gallery.items.get(position);
        Intent intent = new Intent(gallery, GalleryDetailView.class);
        intent.putExtra("FolderTitle", item.name);
        gallery.startActivityForResult(intent, 100);
    }
}
