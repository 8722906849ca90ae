/*
 * Lists media folders and relays a picked image selection back to its own caller. onCreate builds
 * an empty FolderItem list and gives it to FolderListAdapter. It then delegates loading to
 * FolderLoader and item clicks to FolderItemClickListener. updateItemCount later patches
 * per-folder counts into the same list and refreshes the adapter. A result with request code 100
 * and RESULT_OK has its OBJECT extra forwarded as this activity's own result.
 */
package kr.co.zalsania.atsmart.basic.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.FolderItem;
import kr.co.zalsania.atsmart.basic.data.ImageItem;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class GalleryView extends BaseActivity implements View.OnClickListener {

    static final String[] PROJECTION = new String[]{"bucket_display_name", "_data", "datetaken"};

    public ListView listView;
    public ArrayList<FolderItem> items;
    public FolderListAdapter adapter;
    public int selectedCount = 0;

    private SVGImageView closeButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        try {
            items = new ArrayList<>();
            items.clear();

            closeButton = (SVGImageView) findViewById(R.id.gallery_svg_close);
            closeButton.setImageResource(R.drawable.svg_ic_title_close_b);
            closeButton.setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.gallery_tv_title);
            titleView.setTypeface(AppConfig.getTitleTypeface());

            adapter = new FolderListAdapter(getApplicationContext(), items);
            listView = (ListView) findViewById(R.id.gallery_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new FolderItemClickListener(this));

            loadFolders();
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void loadFolders() {
        // runOnUiThread runs FolderLoader at once when called on the main thread, as from
        // onCreate; from any other thread it is posted to the main thread's queue.
        runOnUiThread(new FolderLoader(this));
    }

    /**
     * Sets count on every item whose name equals folderName, so duplicate names all get the same
     * value; a name with no match changes nothing but still refreshes the adapter.
     */
    public void updateItemCount(String folderName, int count) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(folderName)) {
                    items.get(i).count = count;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            try {
                // This local items shadows the field; the received list is placed into a fresh
                // Intent rather than returning data itself.
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("OBJECT");
                Intent intent = new Intent();
                intent.putExtra("OBJECT", items);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        }
    }
}
