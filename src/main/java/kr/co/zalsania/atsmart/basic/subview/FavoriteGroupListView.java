/*
 * Dialog-style activity that lists favorite groups for a user passed in through the ID, NAME and
 * NICK extras. onCreate sets up the title, the add and close buttons and a GroupListAdapter over
 * the shared items list. It then registers addReceiver for the local "msg_favorite_group_add"
 * action and starts loadUsers on a separate thread. insertMultiUsers writes a comma-separated
 * batch of users into one group, sends that same action and closes the screen. The receiver stays
 * registered from onCreate until onDestroy.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.UserItem;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class FavoriteGroupListView extends BaseActivity implements android.view.View.OnClickListener{
	/**
	 * Set to true by the mere presence of a MULTI extra, since only hasExtra is checked, so a
	 * MULTI extra holding false still turns it on.
	 */
	boolean multiMode = false;
	ArrayList<UserItem> items;
	GroupListAdapter adapter;
	private ListView listView;
	private SVGImageView addButton;
	private SVGImageView closeButton;
	private TextView title;
	String userId;
	String userName;
	String userNick;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        setContentView(R.layout.favorite_group_list_layout);
        
        if(this.getIntent() != null)
        {
        	userId = getIntent().getStringExtra("ID");
        	userName = getIntent().getStringExtra("NAME");
        	userNick = getIntent().getStringExtra("NICK");
        	if(this.getIntent().hasExtra("MULTI"))
        		multiMode = true;
        }
         
		title = (TextView)findViewById(R.id.favorite_group_list_title);
		title.setTypeface(AppConfig.getTitleTypeface());
		
        addButton = (SVGImageView)findViewById(R.id.ex_favorite_group_add);
        addButton.setImageResource(R.drawable.svg_ic_title_connect_add); 
        addButton.setOnClickListener(this);
        
        closeButton = (SVGImageView)findViewById(R.id.favorite_group_list_svg_close);
        closeButton.setImageResource(R.drawable.svg_ic_title_back_b); 
        closeButton.setOnClickListener(this);
		
        listView = (ListView) findViewById(R.id.ex_favorite_group_list);
		// Starts empty and is handed to the adapter by reference, so later changes to this list
		// are what the adapter shows.
		items = new ArrayList<UserItem>();        
        adapter = new GroupListAdapter(this, this, R.layout.favorite_group_list_item, items);
        listView.setAdapter(adapter);
		listView.setSelector(R.drawable.no_list_selector);
        // NORMAL transcript mode scrolls to the newest row on a data change only if the last row
        // is already visible.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);        
		
		IntentFilter addFilter = new IntentFilter();
		addFilter.addAction("msg_favorite_group_add");
		// addReceiver is a field initializer, so it already exists here and is the same object
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(addReceiver, addFilter);
		
		Log.d("AtSmart", "test 그룹리스트 넘어온 user id:" + userId + ", name:" + userName + ", nick:" + userNick);
		
		loadUsers();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Pairs with the registration in onCreate; without it the LocalBroadcastManager singleton
		// keeps a reference to the finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(addReceiver);
	}
	
	/**
	 * Both strings are split on commas and paired by index, so names needs at least as many
	 * entries as ids. With ids "a,b" and names "A", the second pass throws, the catch prints it,
	 * and no toast, broadcast or finish follows. A user the database already counts in the group
	 * is skipped rather than inserted again.
	 */
	final void insertMultiUsers(String groupId, String groupName, String ids, String names)
	{
		try
		{
			String[] id = ids.split(",");
			String[] name = names.split(",");
			Log.d("AtSmart", "insertUserMulti ids:" + ids + ", names:" + names + ", groupId:" + groupId);
			for(int i=0; i< id.length; i++)
			{
			    if(ChatDatabase.getInstance(getApplicationContext()).getFavoriteUserCount(groupId, id[i]) == 0)
			    {
		    		Log.d("AtSmart", "insertUserMulti insert id:" + id[i] + ", name:" + name[i]);
				    ChatDatabase.getInstance(getApplicationContext()).insertFavoriteUser(id[i], groupId, name[i], "", "0", "0");
			    }
			    else
			    {
			    	Log.d("AtSmart", "insertUserMulti exists id:" + id[i] + ", name:" + name[i]);
			    }
			}
			
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView)layout.findViewById(R.id.tv);
            text.setTypeface(AppConfig.getTextTypeface());       
            text.setText(getString(R.string.favorite_group_user_add));
            Toast toast = new Toast(FavoriteGroupListView.this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            
            
            // Sent only after the loop finishes without an exception, and it reaches every
            // receiver registered for this action, including this activity's own addReceiver,
            // which is still registered.
            Intent transferIntent = new Intent("msg_favorite_group_add");
    		transferIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(transferIntent);
    		
    		finish();
		}
		catch(Exception  ex)
		{
			ex.printStackTrace();
		}
	}
	
	final void loadUsers()
	{
		try
		{
			// Loading runs off the UI thread, and LoadUsersTask receives this activity as its link
			// back.
			Thread t = new Thread(new LoadUsersTask(this));
			t.start();
		}
		catch(Exception  ex)
		{
			ex.printStackTrace();
		}
	}
	
	private BroadcastReceiver addReceiver = new FavoriteAddReceiver(this);

	@Override
	public void onClick(View v) {
		if(v == addButton)
		{
			Intent intent = new Intent(FavoriteGroupListView.this, FavoriteGroupMakeView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}
		else if(v == closeButton)
		{
			finish();
		}
	}
}
