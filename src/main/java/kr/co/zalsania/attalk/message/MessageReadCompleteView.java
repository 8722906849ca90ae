/*
 * Shows who has read the message named by the "msgId" intent extra. onCreate loads the read rows
 * from the database as (id, name, date) lists. It then parses the message's recipient string,
 * appends recipients that have no read row with an empty date, and writes a summary count line.
 * ReadCompleteAdapter turns each entry into a row with a photo, a name, and either a formatted
 * read time or a not-received label. The close button finishes the activity.
 */
package kr.co.zalsania.attalk.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;

public class MessageReadCompleteView extends MessengerActivityWithServiceBinder implements View.OnClickListener {
    public final String TAG = "MessageReadCompleteView";

    protected ImageButton btnClose;
    protected ListView receiverList;
    protected TextView total_info;
    /**
     * Read rows from the database, each a list where index 0 is the user id, 1 the name and 2 the
     * read date. It is kept after receiveAr is built so that the recipient loop can match ids
     * against it.
     */
    private ArrayList<ArrayList<String>> result = null;
    /**
     * List backing the adapter: readers come first, followed by recipients without a read row.
     */
    private ArrayList<ReadCompleteInfo> receiveAr;

    /**
     * One row of the list. readDate is empty for a recipient with no read row.
     */
    private class ReadCompleteInfo{
        public String userId;
        public String userName;
        public String readDate;
        public ReadCompleteInfo(String userId, String userName, String readDate)
        {
            this.userId = userId;
            this.userName = userName;
            this.readDate = readDate;
        }
    }

    protected class ReadCompleteAdapter extends ArrayAdapter<ReadCompleteInfo> {

        public ReadCompleteAdapter(Context context, ArrayList<ReadCompleteInfo> receiveAr) {
            super(context, kr.co.zalsania.attalk.resource.R.layout.list_item_receiver_info, receiveAr);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.list_item_receiver_info, parent, false);
            }
            ReadCompleteInfo userinfo = getItem(position);

            UserImageView user_photo = (UserImageView)convertView.findViewById(kr.co.zalsania.attalk.resource.R.id.user_photo);
            TextView user_name = (TextView)convertView.findViewById(kr.co.zalsania.attalk.resource.R.id.user_name);
            TextView read_date = (TextView)convertView.findViewById(kr.co.zalsania.attalk.resource.R.id.read_date);
            user_photo.setUserId(userinfo.userId, userinfo.userName);
            user_name.setText(userinfo.userName);
            if(read_date != null){
                // An empty readDate, as set for recipients with no read row, shows the
                // not-received label instead of a time.
                if(userinfo.readDate.isEmpty()){
                    read_date.setText(MessageReadCompleteView.this.getResources().getString(kr.co.zalsania.attalk.resource.R.string.notreceived));
                }else{
                    read_date.setText(StringUtil.getNotifyTime(userinfo.readDate));
                }
            }else{
                read_date.setText(MessageReadCompleteView.this.getResources().getString(kr.co.zalsania.attalk.resource.R.string.notreceived));
            }

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(kr.co.zalsania.attalk.resource.R.layout.activity_message_read_complete);

        String msgId = getIntent().getStringExtra("msgId");
        result = Database.instance().getMessageReadComplete(msgId);

        receiverList = (ListView)findViewById(kr.co.zalsania.attalk.resource.R.id.receiver_info);

        // Read rows are added in database order, before any unread recipient.
        receiveAr = new ArrayList<ReadCompleteInfo>();
        for(int i = 0 ; i < result.size() ; i++)
        {
            ArrayList<String> tmp = result.get(i);


            Log.d("AtSmart", "messagereadcompleteview add id:" + tmp.get(0) + ", name:" + tmp.get(1) + ", date:" + tmp.get(2));

            ReadCompleteInfo item = new ReadCompleteInfo(tmp.get(0), tmp.get(1), tmp.get(2));//id, name, date
            receiveAr.add(item);
        }

        // The adapter is given receiveAr itself, so entries appended to it later in the recipient
        // loop also show in the list.
        ReadCompleteAdapter menu_adapter = new ReadCompleteAdapter(this, receiveAr);
        receiverList.setAdapter(menu_adapter);

        btnClose = (ImageButton)findViewById(kr.co.zalsania.attalk.resource.R.id.btnClose);
        btnClose.setOnClickListener(this);

        total_info = (TextView)findViewById(kr.co.zalsania.attalk.resource.R.id.total_info);
        // Column 9 of the first message row holds the recipient string, and column 4 holds a type
        // value checked below.
        ArrayList<ArrayList<String>> messageResults = Database.instance().selectMessageData(msgId);
        if(messageResults.size() > 0) {
            String receiver_org = messageResults.get(0).get(9);
            // Recipients are "/"-separated "id\name" pairs, and pieces without a backslash are
            // skipped. For example, "a\A/{GROUP}g\G/c\C" with only a in result gives folder_cnt 1
            // and real_user_cnt 2, and appends c with an empty date.
            String[] receivers = receiver_org.split("/");
            int real_user_cnt = 0;
            int folder_cnt = 0;
            for(int i = 0 ; i < receivers.length ; i++) {
                if (receivers[i].contains("\\")) {
                    Log.d("AtSmart", "messagereadcompleteview receiver:" + receivers[i]);
                    String userId = receivers[i].substring(0, receivers[i].indexOf('\\'));
                    String userName = receivers[i].substring(receivers[i].indexOf('\\')+1);
                    // Ids starting with "{GROUP}" count as groups and are never added as rows.
                    if (userId.startsWith("{GROUP}")) {
                        folder_cnt++;
                    } else {
                        real_user_cnt++;
                        boolean completed = false;
                        // Linear scan of result for each recipient. completed only records whether
                        // the id has a read row.
                        for(int j = 0 ; j < result.size() ; j++)
                        {
                            if(userId.equals(result.get(j).get(0)))
                            {
                                completed = true;
                            }
                        }
                        if(!completed)
                        {
                            ReadCompleteInfo item = new ReadCompleteInfo(userId, userName, "");//id, name, date
                            receiveAr.add(item);
                        }
                    }
                }
            }
            // When column 4 equals "M", one is subtracted from the user count.
            if(messageResults.get(0).get(4).equals("M"))
            {
                real_user_cnt--;
            }
            // The summary shows the read-row count, then the non-group recipient count and the
            // group count.
            String info_text = "총 수신인 " + result.size() + "명" + "(수신인 " + real_user_cnt + "명, " + "수신부서 " + folder_cnt + "개" + ")";
            total_info.setText(info_text);
        }
        else
        {
            // Without a message row, only the read-row count is shown.
            String info_text = "총 수신인 " + result.size() + "명";
            total_info.setText(info_text);
        }


    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public void addFilters() {

    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        // Only btnClose is handled, and it closes the activity through finish.
        if(view.equals(btnClose))
        {
            this.finish();
        }
    }
}
