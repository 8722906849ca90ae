/*
 * Adapter that binds each bookmark to a row of the bookmark screen and turns taps on a row's
 * controls into state changes or handler messages. getView reapplies the item's check, edit-mode
 * and option-menu flags to the row and tags each clickable control with a BookmarkEventTag.
 * onClick reads that tag, flips the item's flag and the same row's views directly, and posts to
 * the owning activity's alertHandler for work that needs the whole list or the database.
 */
package kr.co.zalsania.attalk.talk.bookmark;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.talk.BookmarkData;

public class BookMarkItem extends ArrayAdapter<BookmarkData> implements View.OnClickListener {

    private Context context;
    /**
     * Owning activity: rows are inflated with its inflater, and click results are posted to its
     * alertHandler.
     */
    public TalkBookmarkView parent;
    private final String TAG = "BookMarkItem";
    public BookMarkItem(Context context, TalkBookmarkView parent) {
       // The layout id given here is not used for rows, because getView below inflates its own row
       // layout.
       super(context, android.R.layout.simple_list_item_1);
       this.parent = parent;
       this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookMarkItem.ViewHolder view;

        try {
            // A new row is inflated and its child views are cached in a ViewHolder kept as the
            // row's tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = this.parent.inflater.inflate(R.layout.bookmarkitem, null);
                view = new BookMarkItem.ViewHolder();
                view.title = (TextView) convertView.findViewById(R.id.bookmark_subject);
                view.date = (TextView) convertView.findViewById(R.id.bookmark_date);
                view.icon = (ImageView) convertView.findViewById(R.id.bookmark_svg_icon);
                view.check = (ImageView) convertView.findViewById(R.id.bookmark_svg_check);
                view.option = (ImageView) convertView.findViewById(R.id.bookmark_svg_item_option);
                view.layoutOption = (LinearLayout) convertView.findViewById(R.id.bookmark_item_option_dialog);
                view.btnRename = (Button) convertView.findViewById(R.id.bookmark_item_rename);
                view.btnDelete = (Button) convertView.findViewById(R.id.bookmark_item_delete);
                convertView.setTag(view);
            } else {
                view = (BookMarkItem.ViewHolder) convertView.getTag();
            }

            // Every visual state is set again from the item's flags on each call, since a recycled
            // row may still show the previous item's check mark or open menu.
            BookmarkData bookmarkData = getItem(position);
            String content = bookmarkData.customContent;
            String date = bookmarkData.date;
            boolean isMoreOption = bookmarkData.isMoreOption;
            boolean isCheck = bookmarkData.isCheck;
            boolean isParentEdit = bookmarkData.isParentEditMode;

            view.title.setText(content);
            view.title.setTypeface(Font.getFontTypeMedium());

            view.date.setText(StringUtil.getDateStr(getContext(), date));
            view.date.setTypeface(Font.getFontTypeRegular());

            view.icon.setImageResource(R.drawable.svg_btn_chat_bookmark);
            view.option.setImageResource(R.drawable.ic_title_more_b);

            // Each control's tag is replaced on every bind with the current item and row, so
            // onClick acts on the item shown now even after the row was recycled.
            view.option.setOnClickListener(this);
            view.option.setTag(new BookmarkEventTag(BookmarkEventTag.BOOKMARK_EDIT, bookmarkData, convertView)); // data용

            view.btnRename.setOnClickListener(this);
            view.btnRename.setTag(new BookmarkEventTag(BookmarkEventTag.BOOKMARK_RENAME, bookmarkData, convertView)); // data용

            view.btnDelete.setOnClickListener(this);
            view.btnDelete.setTag(new BookmarkEventTag(BookmarkEventTag.BOOKMARK_DELETE, bookmarkData, convertView)); // data용

            view.check.setOnClickListener(this);
            view.check.setTag(new BookmarkEventTag(BookmarkEventTag.BOOKMARK_CHECK, bookmarkData, convertView)); // data용

            if ( isCheck == true ) {
                view.check.setImageResource(R.drawable.svg_btn_component_chk_on);
            } else {
                view.check.setImageResource(R.drawable.svg_btn_component_chk_off);
            }

            if ( isParentEdit == true ) {
                view.check.setVisibility(View.VISIBLE);
            } else {
                view.check.setVisibility(View.GONE);
            }

            if ( isMoreOption == true ) {
                view.layoutOption.setVisibility(View.VISIBLE);
            } else {
                view.layoutOption.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            Log.e(TAG, "getView", e);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each branch updates both the item flag and the tagged row's views in place, so no
        // adapter refresh is needed for one row.
        BookmarkEventTag tag = (BookmarkEventTag)v.getTag();
        // Toggling a check mark asks the activity to recount checked items for the edit frame's
        // counter.
        if(tag.type == BookmarkEventTag.BOOKMARK_CHECK) {  // 수정모드
            ImageView check = (ImageView)tag.view.findViewById(R.id.bookmark_svg_check);
            tag.data.isCheck = !tag.data.isCheck;
            if(tag.data.isCheck == true) check.setImageResource(R.drawable.svg_btn_component_chk_on);
            else check.setImageResource(R.drawable.svg_btn_component_chk_off);
            parent.alertHandler.sendEmptyMessage(MessageDefine.MSG_SELECT_COUNT_BOOKMARK);

        } else if(tag.type == BookmarkEventTag.BOOKMARK_EDIT) {
            // The more button toggles this row's rename/delete menu, and the flag keeps the menu
            // open if the row is redrawn.
            LinearLayout option = (LinearLayout)tag.view.findViewById(R.id.bookmark_item_option_dialog);
            tag.data.isMoreOption = !tag.data.isMoreOption;
            if(tag.data.isMoreOption == true) option.setVisibility(View.VISIBLE);
            else option.setVisibility(View.GONE);
        } else if(tag.type == BookmarkEventTag.BOOKMARK_RENAME) { // 이름바꾸기 업데이트
            // Rename and delete both close the row menu first, then pass only the chat id, so the
            // activity looks the item up again by that id.
            LinearLayout option = (LinearLayout) tag.view.findViewById(R.id.bookmark_item_option_dialog);
            tag.data.isMoreOption = false;
            option.setVisibility(View.GONE);

            // The activity answers MSG_CALL_POPUP by opening the rename dialog for the matching
            // item.
            Message m = new Message();
            m.what = MessageDefine.MSG_CALL_POPUP;
            m.obj = tag.data.chatId;
            parent.alertHandler.sendMessage(m);
        } else if(tag.type == BookmarkEventTag.BOOKMARK_DELETE) { // 삭제
            LinearLayout option = (LinearLayout) tag.view.findViewById(R.id.bookmark_item_option_dialog);
            tag.data.isMoreOption = false;
            option.setVisibility(View.GONE);

            // The activity deletes the first bookmark with this chat id and reloads the list.
            Message m = new Message();
            m.what = MessageDefine.MSG_SINGLE_DELETE_BOOKMARK;
            m.obj = tag.data.chatId;
            parent.alertHandler.sendMessage(m);
        }
    }


    /**
     * Holds a row's child views so getView can skip repeated findViewById calls.
     */
    public class ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;
        ImageView option;
        LinearLayout layoutOption;
        ImageView check;
        Button btnRename;
        Button btnDelete;
    }
}
