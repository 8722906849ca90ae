package kr.co.zalsania.attalk.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.InputStream;

import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;

/**
 * Chooses the chat background: a colour from the palette or a picture from the album, saved for
 * every room, or for the room in extra ROOMID only. TalkWindow shows it again in onResume.
 */
public class BackgroundDialog extends MessengerActivity implements View.OnClickListener {
    private static final String TAG = "BackgroundDialog";
    private static final String[] COLORS = {
            "#FFFFFF", "#EDEDED", "#BDBDBD", "#FFF3C4", "#FFE0B2", "#FFCDD2",
            "#F8BBD0", "#E1BEE7", "#D1C4E9", "#C5CAE9", "#BBDEFB", "#B3E5FC",
            "#B2EBF2", "#B2DFDB", "#C8E6C9", "#DCEDC8", "#F0F4C3", "#D7CCC8"
    };
    private static final int[] COLOR_IDS = {
            R.id.background_color1, R.id.background_color2, R.id.background_color3, R.id.background_color4,
            R.id.background_color5, R.id.background_color6, R.id.background_color7, R.id.background_color8,
            R.id.background_color9, R.id.background_color10, R.id.background_color11, R.id.background_color12,
            R.id.background_color13, R.id.background_color14, R.id.background_color15, R.id.background_color16,
            R.id.background_color17, R.id.background_color18
    };

    private String roomId;
    private String selectedColor = null;
    private Uri selectedImage = null;
    private View preview;
    private View colorList;

    ActivityResultLauncher<Intent> albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                selectedImage = result.getData().getData();
                selectedColor = null;
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    preview.setBackground(Drawable.createFromStream(in, selectedImage.toString()));
                } catch (Exception e) {
                    Log.e(TAG, "preview", e);
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_dialog);
        roomId = getIntent().getStringExtra("ROOMID");

        preview = findViewById(R.id.background_preview_layout);
        colorList = findViewById(R.id.background_colorlist);
        Drawable image = TalkInfoUtil.getTalkBackgroundImage(roomId);
        if (image != null) {
            preview.setBackground(image);
        } else {
            preview.setBackgroundColor(TalkInfoUtil.getTalkBackgroundColor(roomId));
        }
        for (int i = 0; i < COLOR_IDS.length; i++) {
            View swatch = findViewById(COLOR_IDS[i]);
            swatch.setBackgroundColor(Color.parseColor(COLORS[i]));
            swatch.setOnClickListener(this);
        }
        findViewById(R.id.background_svg_close).setOnClickListener(this);
        findViewById(R.id.background_btn_color).setOnClickListener(this);
        findViewById(R.id.background_btn_album).setOnClickListener(this);
        findViewById(R.id.background_btn_save).setOnClickListener(this);
        // Without a room only the setting for every room can be saved.
        View individualSave = findViewById(R.id.background_btn_individual_save);
        individualSave.setOnClickListener(this);
        individualSave.setVisibility(roomId == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.background_svg_close) {
            finish();
        } else if (id == R.id.background_btn_color) {
            colorList.setVisibility(View.VISIBLE);
        } else if (id == R.id.background_btn_album) {
            colorList.setVisibility(View.GONE);
            MessengerActivity.setWaitForResult();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            albumLauncher.launch(intent);
        } else if (id == R.id.background_btn_save) {
            save(null);
        } else if (id == R.id.background_btn_individual_save) {
            save(roomId);
        } else {
            for (int i = 0; i < COLOR_IDS.length; i++) {
                if (id == COLOR_IDS[i]) {
                    selectedColor = COLORS[i];
                    selectedImage = null;
                    preview.setBackgroundColor(Color.parseColor(selectedColor));
                }
            }
        }
    }

    @Override
    public String getStatusColor() {
        return "#FFFFFFFF";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

    /**
     * A null room saves the setting for every room.
     */
    private void save(String room) {
        if (selectedImage != null) {
            TalkInfoUtil.setTalkBackgroundImage(room, selectedImage);
        } else if (selectedColor != null) {
            TalkInfoUtil.setTalkBackgroundColor(room, selectedColor);
        } else {
            Toast.makeText(this, getString(R.string.no_selected_item), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.save_complete), Toast.LENGTH_SHORT).show();
        finish();
    }
}
