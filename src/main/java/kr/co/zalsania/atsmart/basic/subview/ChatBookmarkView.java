/*
 * Shows the bookmarks saved for one chat room, identified by the "RoomId" intent extra.
 * refreshList reads the room's rows from ChatDatabase, wraps each in a BookmarkItem for the list
 * adapter and updates the count label. The option button shows and hides the option panel. The
 * check-all, delete, edit and delete-all controls do no work themselves: each posts its own
 * message code to a handler on the main looper. While edit mode is on, the back key leaves edit
 * mode and reloads the list instead of closing the screen.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.BookmarkItem;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ChatBookmarkView extends BaseActivity implements View.OnClickListener {

    public LayoutInflater layoutInflater;
    private SVGImageView closeButton;
    private SVGImageView optionButton;
    private TextView titleLabel;
    private ListView listView;
    BookmarkAdapter adapter;

    SVGImageView allCheckButton;
    private TextView checkAllTitle;
    private SVGImageView deleteButton;
    TextView checkCountTitle;

    LinearLayout optionLayout;
    RelativeLayout countFrame;
    RelativeLayout editFrame;

    private Button editButton;
    private Button deleteAllButton;

    TextView countTitle;

    /**
     * Toggled by the option button and cleared by exitEditMode; it mirrors whether optionLayout is
     * visible.
     */
    boolean optionVisible = false;
    /**
     * Read by onKeyDown to decide whether back leaves edit mode or goes to the default handling;
     * exitEditMode clears it.
     */
    boolean editMode = false;
    boolean checkedAll = false;



    /**
     * Stays null when the intent has no "RoomId" extra, and refreshList then loads nothing.
     */
    String roomId = null;

    /**
     * Created during field initialization with this activity and the main looper, so the messages
     * that onClick posts are handled on the UI thread.
     */
    public Handler handler = new BookmarkHandler(this, Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A color value of 0 is fully transparent, so the window paints no background of its own.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.activity_message_bookmark);

        if(getIntent() != null)
            roomId = getIntent().getStringExtra("RoomId");

        writeLog("[ChatBookmarkView] ############ onCreate ############ roomId:" + roomId, 0);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        optionLayout = (LinearLayout) findViewById(R.id.message_bookmark_option_layout);

        countFrame = (RelativeLayout) findViewById(R.id.message_bookmark_count_frame);
        editFrame = (RelativeLayout) findViewById(R.id.message_bookmark_edit_frame);

        checkAllTitle = (TextView) findViewById(R.id.message_bookmark_check_all_title);
        checkAllTitle.setTypeface(AppConfig.getRegularTypeface());
        checkCountTitle = (TextView) findViewById(R.id.message_bookmark_check_count_title);
        checkCountTitle.setTypeface(AppConfig.getRegularTypeface());


        allCheckButton = (SVGImageView) findViewById(R.id.message_bookmark_svg_all);
        allCheckButton.setImageResource(R.drawable.svg_btn_component_chk_off);
        allCheckButton.setOnClickListener(this);

        deleteButton = (SVGImageView) findViewById(R.id.message_bookmark_svg_del);
        deleteButton.setImageResource(R.drawable.svg_btn_edit_delete);
        deleteButton.setOnClickListener(this);

        closeButton = (SVGImageView) findViewById(R.id.message_bookmark_svg_close);
        closeButton.setImageResource(R.drawable.svg_ic_title_close_b);
        closeButton.setOnClickListener(this);

        optionButton = (SVGImageView) findViewById(R.id.message_bookmark_svg_option);
        optionButton.setImageResource(R.drawable.svg_ic_title_more_b);
        optionButton.setOnClickListener(this);

        editButton = (Button) findViewById(R.id.message_bookmark_edit);
        editButton.setOnClickListener(this);

        deleteAllButton = (Button) findViewById(R.id.message_bookmark_deleteAll);
        deleteAllButton.setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.message_bookmark_titleLabel);
        titleLabel.setTypeface(AppConfig.getTitleTypeface());
        // The adapter gets both the application context and this activity, so it can refer back to
        // the screen that owns it.
        adapter = new BookmarkAdapter(getApplicationContext(), ChatBookmarkView.this);
        listView = (ListView) findViewById(R.id.message_bookmark_list);
        listView.setAdapter(adapter);

        countTitle = (TextView) findViewById(R.id.message_bookmark_count_title);
        countTitle.setTypeface(AppConfig.getRegularTypeface());

        refreshList();
    }

    /**
     * Rebuilds the list from the database on each call, so it can run again after edits without
     * leaving duplicate rows. Any exception goes to handleException instead of ending the
     * activity.
     */
    public void refreshList() {
        try {
            // The adapter check also keeps a call before onCreate has built the views from
            // touching them.
            if(adapter != null && roomId != null) {
                adapter.clear();

                ArrayList<ArrayList<String>> resultlist = ChatDatabase.getInstance(getBaseContext()).getBookmarkList(roomId);
                if (resultlist != null && resultlist.size() > 0) {
                    for (ArrayList<String> list : resultlist) {
                        // Each row must hold at least five columns, which are passed in order to
                        // the BookmarkItem constructor.
                        adapter.add(new BookmarkItem(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4)));
                    }
                    adapter.notifyDataSetChanged();
                }

                // The label is the count followed by a suffix string, e.g. three rows give "3"
                // plus chat_bookmark_count; an empty list shows "0" with the same suffix.
                int size = adapter.getCount();
                if(size > 0) {
                    String countText = Integer.toString(size) + getString(R.string.chat_bookmark_count);
                    countTitle.setText(countText);
                }
                else {
                    countTitle.setText(0 + getString(R.string.chat_bookmark_count));
                }
            }

        }catch(Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == closeButton) {
            finish();
        }
        else if(v == optionButton) {
            // Flips the flag, then shows or hides the option panel to match it.
            optionVisible = optionVisible ? false : true;

            if(optionVisible) {
                optionLayout.setVisibility(View.VISIBLE);
            }
            else {
                optionLayout.setVisibility(View.GONE);
            }
        }
        else if(v == allCheckButton) {
            // The check-all, delete, edit and delete-all buttons each post their own code (8, 1,
            // 48 and 6) to the handler, which does the actual work.
            handler.sendEmptyMessage(8);
        }
        else if(v == deleteButton) {
            handler.sendEmptyMessage(1);
        }
        else if(v == editButton) {
            handler.sendEmptyMessage(48);
        }
        else if(v == deleteAllButton) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Puts the screen back into the plain list state: option panel and edit bar hidden, count bar
     * shown, selected count reset, check-all icon off.
     */
    final void exitEditMode() {
        optionVisible = false;
        editMode = false;

        optionLayout.setVisibility(View.GONE);
        editFrame.setVisibility(View.GONE);
        countFrame.setVisibility(View.VISIBLE);

        // The "%d" placeholder is replaced as plain text rather than formatted, so the resource
        // must contain that exact token for the zero to appear.
        String checkCountTitleText = getString(R.string.chat_bookmark_check_count_title).replace("%d", "0");
        checkCountTitle.setText(checkCountTitleText);

        allCheckButton.setImageResource(R.drawable.svg_btn_component_chk_off);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Only a back key-down in edit mode is consumed here; it leaves edit
                            // mode and reloads the list so that any deletions show.
                            if (editMode) {
                                exitEditMode();
                                refreshList();
                                return true;
                            }
                            else {
                                break;
                            }
                        default:
                            break;
                    }

                default: break;
            }
        }
        catch (Exception e) {
            handleException(e);
        }

        // Every other key, and back outside edit mode, goes to the default handling, which for
        // back closes the activity.
        return super.onKeyDown(keyCode, event);
    }
}
