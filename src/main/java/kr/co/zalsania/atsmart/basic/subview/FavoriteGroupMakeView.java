/*
 * Dialog-style activity for creating a favorite group from a typed name. onCreate lays out the
 * name field, a length counter and save and cancel buttons, and gives FolderNameWatcher this
 * activity to react to edits. Save runs saveGroup, which rejects three kinds of name with a
 * centered toast and leaves the dialog open: an empty name, the built-in default group's name, and
 * any name the database already returns a group for. Otherwise it stores the group under a freshly
 * generated id, sends the local "msg_favorite_group_add" broadcast and closes, and
 * FavoriteGroupListView listens for that action.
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
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class FavoriteGroupMakeView extends BaseActivity implements android.view.View.OnClickListener {
	private EditText folderNameInput = null;	
	private Button cancelButton = null;
	private Button saveButton = null;
	private TextView title;
	TextView countText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        setContentView(R.layout.favorite_make_folder);
        
	    // The portrait lock is skipped only when the device runs API level 26; every other level
	    // gets it.
	    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
		// Any failure while binding views goes to handleException instead of escaping onCreate,
		// and fields not reached stay null.
		try
		{
	        folderNameInput = (EditText)findViewById(R.id.favorite_folder_name);
	        folderNameInput.requestFocus();
	        folderNameInput.addTextChangedListener(new FolderNameWatcher(this));
	        saveButton = (Button)findViewById(R.id.favorite_save);
        	cancelButton = (Button)findViewById(R.id.favorite_cancel);
        	
        	saveButton.setTypeface(AppConfig.getTitleTypeface());
        	cancelButton.setTypeface(AppConfig.getTitleTypeface());
            
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            
            title = (TextView)findViewById(R.id.favorite_custom_title);
			title.setTypeface(AppConfig.getTitleTypeface());
			
	        countText = (TextView)findViewById(R.id.favorite_countFolderName);
	        countText.setTypeface(AppConfig.getTextTypeface());
	        
	        // Seeds the counter from the field's current text, so an empty field shows 0 followed
	        // by the nickname_length string.
	        int nText = folderNameInput.getText().toString().length();
	        countText.setText(nText + getString(R.string.nickname_length));
		}
		catch (Exception e) {
			handleException(e); 
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    switch (event.getKeyCode()) {
	    // Enter is consumed on both down and up, so it never reaches
	    // the input. On down it only drops focus and hides the keyboard. All other keys use the
	    // default dispatch.
	    case KeyEvent.KEYCODE_ENTER:
	        switch (event.getAction()) {
	        case KeyEvent.ACTION_DOWN:
	        	folderNameInput.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(folderNameInput.getWindowToken(), 0);
	            break;
	        case KeyEvent.ACTION_UP:
	            break;
	        }
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * Uses the name field's window token, so it works only after onCreate has bound
	 * folderNameInput.
	 */
	public void hideKeyboard()
	{
		try
		{
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(folderNameInput.getWindowToken(), 0);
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
			// Runs before either branch, so the keyboard is gone before a toast shows or the
			// dialog closes, even when the save is rejected.
			hideKeyboard();
			if(saveButton == v)
			{
				saveGroup();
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
     * Checks run in order: empty, equal to the default group string, then already present in the
     * database. Matching is exact with no trimming, so " Work" and "Work" count as different
     * names, and a name of one space passes the empty check.
     */
    public void saveGroup()
    {
		String folderName = folderNameInput.getText().toString();
		
		if(folderName.equals(""))
        {
            // The rejection toast inflates the shared custom_toast layout and centers it. The same
            // steps repeat for each rejection below, and only the message string changes.
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView)layout.findViewById(R.id.tv);
            text.setTypeface(AppConfig.getTextTypeface());       
            text.setText(getString(R.string.notecontent));
            Toast toast = new Toast(FavoriteGroupMakeView.this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
        else
        {
        	//기본 그룹 (전체) 이랑 겹칠때
        	if(folderName.equals(getString(R.string.default_group)))
        	{
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView)layout.findViewById(R.id.tv);
                text.setTypeface(AppConfig.getTextTypeface());       
                text.setText(getString(R.string.duplicate_group));
                Toast toast = new Toast(FavoriteGroupMakeView.this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
        	}
        	else
        	{
        		//그룹이 겹칠때
        		ArrayList<ArrayList<String>> groupList = ChatDatabase.getInstance(FavoriteGroupMakeView.this).findFavoriteGroupsByName(folderName);
        		
		        // A null lookup result is treated the same as an empty one, so either lets the
		        // insert go ahead.
		        if(groupList == null || groupList.size() == 0)
		        {
		        	//그룹이 안겹칠때만 넣어준다.
		        	String partId = AttachmentUtil.createUniqueId();
		            // The group's id comes from createUniqueId and not from the name, so the name
		            // check above is the only guard against two groups with the same name.
		            Log.d("AtSmart", "ExMakeGroup setData->" + folderName + " / new partId:" + partId);
		            ChatDatabase.getInstance(FavoriteGroupMakeView.this).insertFavoriteGroup(partId, "0", folderName, "0");
		            
					// Sent after the insert, so any receiver that rereads the database sees the
					// new group. FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers
					// already registered.
					Intent transferIntent = new Intent("msg_favorite_group_add");
					transferIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(FavoriteGroupMakeView.this).sendBroadcast(transferIntent);
					
		            // Only this success path closes the dialog; each rejection leaves it open for
		            // another try.
		            finish();
        		}
        		else
        		{
                    // Reached when the lookup returned at least one group with this name.
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView)layout.findViewById(R.id.tv);
                    text.setTypeface(AppConfig.getTextTypeface());       
                    text.setText(getString(R.string.group_duplication));
                    Toast toast = new Toast(FavoriteGroupMakeView.this);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
        		}
        	}
        }
    }
}
