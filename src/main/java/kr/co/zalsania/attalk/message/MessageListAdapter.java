/*
 * Binds each message to a list row and keeps the selection set and the paging trigger for the
 * list. getView fills in the subject, sender, date, read icon and attachment icon. While
 * isSelectMode is set it swaps those icons for a checkbox, it tints the row, and it highlights
 * searchKey in both the subject and the sender. When the last row is bound, the adapter sends
 * MSG_ARRIVE_BOTTOM to the handler it was given, at most once per last position. addSelection and
 * clearSelection change selectedList and redraw, so the checkbox state in getView follows them.
 */
package kr.co.zalsania.attalk.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.control.RichTextView;
import kr.co.zalsania.attalk.service.MessageDefine;

class MessageListAdapter extends ArrayAdapter<MessageData>{
	private Context context;
	private final Handler m_Handler;
	private final String TAG = "MessageListAdapter";
	/**
	 * Position of the last row that already sent MSG_ARRIVE_BOTTOM. A value of -1 means none has
	 * been sent, so the next binding of the last row sends a request.
	 */
	private int currentRequestItemIndex = -1;
	private String searchKey = null;
	public boolean isSelectMode = false;
	/**
	 * Wrapped in a synchronized list. getView checks membership with contains, so matching relies
	 * on MessageData equality.
	 */
	public List<MessageData> selectedList;


    public MessageListAdapter(final Context context, int resource, ArrayList<MessageData> objects, Handler m_Handler) {
		 super(context, resource, objects);
		 this.context=context;
		 this.m_Handler = m_Handler;
		 this.selectedList = Collections.synchronizedList(new ArrayList<MessageData>());
    }

    /**
     * With changedStatus true the item toggles: remove succeeds for a selected item, otherwise the
     * item is added, and the list redraws either way. With false the item is only added if absent,
     * and the list redraws only when something changed, so repeated calls never duplicate it.
     */
    public void addSelection(MessageData messageData, boolean changedStatus)
	{
		Log.d("SelectedMessageList", "change : " + changedStatus);

		if(changedStatus) {
			if (!selectedList.remove(messageData)) {
				Log.d("SelectedMessageList", "Add");
				selectedList.add(messageData);
			}else{
				Log.d("SelectedMessageList", "Remove");
			}
			notifyDataSetChanged();
		}
		else {
			if (!selectedList.contains(messageData)) {
				selectedList.add(messageData);
				notifyDataSetChanged();
			}
		}
	}
	public void clearSelection()
	{
		selectedList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Not followed by a redraw here, so the new key takes effect the next time getView binds a
	 * row.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Lets the current last position request again. For example, with 20 rows, position 19 sends
	 * once. After growth to 40 rows, position 39 sends even without a reset, because the index
	 * differs.
	 */
	public void reset(){
		currentRequestItemIndex = -1;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
           View row = convertView;
              try{
            	  // Reuses convertView when one is given and inflates only for a new row.
            	  if(row == null ){
		        	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        	 row = inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.list_item_message, parent, false);
            	  }

        		  RichTextView subject = (RichTextView)row.findViewById(kr.co.zalsania.attalk.resource.R.id.message_subject);
        		  RichTextView sender = (RichTextView)row.findViewById(kr.co.zalsania.attalk.resource.R.id.message_sender);
        		  TextView date = (TextView)row.findViewById(kr.co.zalsania.attalk.resource.R.id.message_date);
        		  ImageView read = (ImageView)row.findViewById(kr.co.zalsania.attalk.resource.R.id.message_read);
                  ImageView file = (ImageView) row.findViewById(kr.co.zalsania.attalk.resource.R.id.message_file);
                  CheckBox checkBox = (CheckBox)row.findViewById(kr.co.zalsania.attalk.resource.R.id.checkbox);

        		  MessageData ui = getItem(position);
				  String subjectStr;

					// A null or empty subject shows the default title string and disables the
					// subject view.
					if(ui.subject == null || ui.subject.equals("")){
						subjectStr = getContext().getString(kr.co.zalsania.attalk.resource.R.string.default_title);
						subject.setEnabled(false);
					}else{
						subjectStr = ui.subject;
						subject.setEnabled(true);
						// If the subject contains U+221A anywhere, its first character is dropped.
						if(subjectStr.indexOf("\u221a") >= 0) subjectStr = ui.subject.substring(1);
					}
					subject.setSearchKey(searchKey, kr.co.zalsania.attalk.resource.R.color.message_search_key);
					sender.setSearchKey(searchKey, kr.co.zalsania.attalk.resource.R.color.message_search_key);
        		  subject.setText(subjectStr);
        		  sender.setText(ui.senderName);
					if (BaseDefine.getUseSyncServerTime()){
						date.setText(StringUtil.adjustTimeZone(getContext(), ui.date, "message"));
					}
					else{
						date.setText(StringUtil.getNotifyTime(ui.date));
					}
        		  
        			// A read value of "Y" shows the off icon, and any other value shows the on
        			// icon.
        			if(ui.read.equals("Y")){
        				read.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_list_message_off);
        			}else{
        				read.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_list_message_on);
        			}

					// The attachment icon turns on if cImage or attach is non-empty, or if the
					// content contains "/FILE:".
					if(ui.cImage.equals("") && ui.attach.equals("") && !ui.content.contains("/FILE:"))
					{
						file.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_list_file_off);
					}
					else
					{
						file.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_list_file_on);
					}

					// Paging trigger example: with getCount 30, position 29 differs from -1, so
					// the index becomes 29 and one message goes out. Binding row 29 again sends
					// nothing.
					if( position == getCount() - 1  && position != currentRequestItemIndex ) {
						currentRequestItemIndex = position;
						m_Handler.sendEmptyMessage(MessageDefine.MSG_ARRIVE_BOTTOM);
					}

					// Rows are recycled, so both branches set every visibility explicitly, and the
					// checkbox state is set from selectedList each time.
					if(isSelectMode == true){
						date.setVisibility(View.GONE);
						file.setVisibility(View.GONE);
						read.setVisibility(View.GONE);
						checkBox.setVisibility(View.VISIBLE);

						if(selectedList.contains(ui) == true) {
							checkBox.setChecked(true);
						}else{
							checkBox.setChecked(false);
						}
					}
					else{
						date.setVisibility(View.VISIBLE);
						file.setVisibility(View.VISIBLE);
						read.setVisibility(View.VISIBLE);
						checkBox.setVisibility(View.GONE);
					}

					// A value of "Y" greys all three texts. Otherwise each text gets its normal
					// color, and again both branches set the colors because rows are recycled.
					if(ui.coloect.equals("Y"))
		        	  {
						  subject.setTextColor(Color.parseColor("#d6d6d6"));
						  date.setTextColor(Color.parseColor("#d6d6d6"));
						  sender.setTextColor(Color.parseColor("#d6d6d6"));
					  }else{
						  subject.setTextColor(Color.parseColor("#000000"));
						  date.setTextColor(Color.parseColor("#AAAEB2"));
						  sender.setTextColor(Color.parseColor("#595959"));
					  }
        		  
              }catch(Exception e){
            	  // Any binding error is logged, and the row is returned as filled so far.
            	  Log.e(TAG, "getView", e);
              }
              
           return row;
}
}
