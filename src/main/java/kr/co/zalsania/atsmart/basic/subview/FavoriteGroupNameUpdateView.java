/*
 * Dialog-style activity that renames an existing favorite group identified by the partId extra. It
 * uses the same pattern as the group creation dialog: a name field, a length counter, save and
 * cancel buttons, and Enter handling in dispatchKeyEvent, with GroupNameWatcher given this
 * activity. saveName applies the same three checks, rejecting an empty name, the default group
 * name and a name the database already finds. On success it writes the new name for partId and
 * sends the local "msg_favorite_group_add" broadcast. The save click ends the activity once
 * saveName returns, whatever the outcome.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class FavoriteGroupNameUpdateView extends BaseActivity implements android.view.View.OnClickListener{
	private EditText nameInput = null;	
	private Button cancelButton = null;
	private Button saveButton = null;
	private TextView title;
	TextView countText = null;
	/**
	 * Read once in onCreate from the intent extras and passed unchanged to
	 * updateFavoriteGroupName, so a missing extra leaves it null.
	 */
	private String partId;
	private String partName;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        setContentView(R.layout.favorite_name_update_view);
        
	    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
		if(this.getIntent() != null)
		{
			partId = getIntent().getStringExtra("partId");
			partName = getIntent().getStringExtra("partName");
		}
	    
		try
		{
	        nameInput = (EditText)findViewById(R.id.ex_favorite_update_name);
	        // The field always opens empty, so the counter below starts at 0 and the new name is
	        // typed from scratch.
	        nameInput.setText("");
	        nameInput.requestFocus();
	        nameInput.addTextChangedListener(new GroupNameWatcher(this));
	        saveButton = (Button)findViewById(R.id.ex_favorite_update_save);
        	cancelButton = (Button)findViewById(R.id.ex_favorite_update_cancel);
        	
        	saveButton.setTypeface(AppConfig.getTitleTypeface());
        	cancelButton.setTypeface(AppConfig.getTitleTypeface());
            
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            
            title = (TextView)findViewById(R.id.ex_favorite_update_custom_title);
			title.setTypeface(AppConfig.getTitleTypeface());
			
	        countText = (TextView)findViewById(R.id.ex_favorite_update_countName);
	        countText.setTypeface(AppConfig.getTextTypeface());
	        
	        int nText = nameInput.getText().toString().length();
	        // Shows the starting length, here always 0, followed by the nickname_length string.
	        countText.setText(nText + getString(R.string.nickname_length));
		}
		catch (Exception e) {
			handleException(e); 
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    switch (event.getKeyCode()) {
	    // Enter is consumed on both down and up. On down it drops focus
	    // and hides the keyboard, and it never reaches the input.
	    case KeyEvent.KEYCODE_ENTER:
	        switch (event.getAction()) {
	        case KeyEvent.ACTION_DOWN:
	        	nameInput.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
	            break;
	        case KeyEvent.ACTION_UP:
	            break;
	        }
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	public void hideKeyboard()
	{
		try
		{
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	@Override
	public void onClick(View v) {
		try
		{            
			// Runs before either branch, so the keyboard is hidden whichever button was clicked.
			hideKeyboard();
			if(saveButton == v)
			{
				saveName();
				// finish runs after saveName whichever branch it took. A rejected name closes the
				// dialog right after its toast is shown, and on success saveName has already
				// called finish.
				finish();
			}
			else if(cancelButton == v)
			{
				finish();
			}
		}
		catch(Exception ex)
		{
			handleException(ex);
		}
	}

	/**
	 * The name is read twice, once for the log line and once for the checks. The checks compare it
	 * exactly, without trimming, against the empty string, the default group string and the
	 * database lookup, in that order.
	 */
	public void saveName()
	{
        writeLog("[ExGroupNameUpdateView] setData Change Name:" + nameInput.getText().toString(), 0);
        String name = nameInput.getText().toString();
        
        // An empty field shows the notecontent toast and writes nothing to the database.
        if(name.equals(""))
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView)layout.findViewById(R.id.tv);
            text.setTypeface(AppConfig.getTextTypeface());       
            text.setText(getString(R.string.notecontent));
            Toast toast = new Toast(FavoriteGroupNameUpdateView.this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
        else
        {
        	//기본 그룹 (전체) 이랑 겹칠때
        	if(name.equals(getString(R.string.default_group)))
        	{
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView)layout.findViewById(R.id.tv);
                text.setTypeface(AppConfig.getTextTypeface());       
                text.setText(getString(R.string.duplicate_group));
                Toast toast = new Toast(FavoriteGroupNameUpdateView.this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
        	}
        	else
        	{
            	//그룹이 겹칠때
        		ArrayList<ArrayList<String>> groupList = ChatDatabase.getInstance(FavoriteGroupNameUpdateView.this).findFavoriteGroupsByName(name);
        		
		        // A null lookup result counts as no match. The lookup is by name alone, so a name
		        // already held by any group it returns is rejected.
		        if(groupList == null || groupList.size() == 0)
        		{
		            Log.d("AtSmart", "ExMakeGroup setData->" + name + " / update partId:" + partId);
		            // Only the name is written; the group keeps the partId it arrived with.
		            ChatDatabase.getInstance(FavoriteGroupNameUpdateView.this).updateFavoriteGroupName(partId, name);
		            
		            // Reuses the add action instead of a separate rename action, so receivers for
		            // new groups also hear of renames.
		            Intent nameIntent = new Intent("msg_favorite_group_add");
		            nameIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            		LocalBroadcastManager.getInstance(FavoriteGroupNameUpdateView.this).sendBroadcast(nameIntent);
		            
        			// Success closes here, and onClick's own finish then runs on an activity that
        			// is already finishing.
        			finish();
        		}
        		else
        		{
	                // Shown when the lookup found at least one group with this name; the dialog
	                // still closes because onClick calls finish next.
	                LayoutInflater inflater = getLayoutInflater();
	                View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
	                TextView text = (TextView)layout.findViewById(R.id.tv);
	                text.setTypeface(AppConfig.getTextTypeface());       
	                text.setText(getString(R.string.group_duplication));
	                Toast toast = new Toast(FavoriteGroupNameUpdateView.this);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.setDuration(Toast.LENGTH_SHORT);
	                toast.setView(layout);
	                toast.show();
        		}
        	}
        }
	}
}
