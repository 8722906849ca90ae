/*
 * Shows a dialog-style screen listing the accounts packed into the "name" intent extra and closes
 * only through its close button. onCreate reads the login extras, splits the name string into list
 * rows for NameItemAdapter, then registers loginReceiver for the login-result broadcast actions
 * and sets AppConfig.nameLoginDialogShowing. onDestroy undoes that registration and clears the
 * flag. It also stops AtTalkService when no login id has been saved.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class NameLoginDialog extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Filled from the launching intent's extras; getStringExtra returns null for a missing extra,
	 * so these may hold null rather than empty strings.
	 */
	String tempId = "";
	 String pass = "";
	 String regId = "";
	 String value = "";
	 String name = "";
	 String deviceName = ""; 
	 String userId = "";
	 String password = "";
	 String serverUrl = "";
	 String token = "";
	 
	 
	 private Button closeButton;
	 private ListView listView;
	 private ArrayAdapter<NameItem> adapter;
	 private ArrayList<String> itemNames;
	
	 
	 /**
	  * Bound to the main looper, so messages it receives are handled on the UI thread.
	  */
	 public Handler handler = new NameLoginHandler(this, Looper.getMainLooper());
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        // Touches outside the window do not close it; the close button is the only exit here.
	        setFinishOnTouchOutside(false);
	        setContentView(R.layout.concurrent_login_dialog);
	        try {
				tempId = getIntent().getStringExtra("tempId");
				pass = getIntent().getStringExtra("pass");
				regId = getIntent().getStringExtra("regid");
				value = getIntent().getStringExtra("value");
				name = getIntent().getStringExtra("name");
				
				// Entries are tab-separated, e.g. "u1/A/P/D\tu2/B/Q/E" gives two rows; a null
				// extra throws here and goes to handleException before any view is set up.
				String[] items = name.split("\t");
				
				itemNames = new ArrayList<String>();
				closeButton = (Button)findViewById(R.id.concurrent_login_close);
				closeButton.setOnClickListener(this);
				
				TextView mTitle = (TextView)findViewById(R.id.concurrent_login_title);
				mTitle.setTypeface(AppConfig.getTitleTypeface());
				// Fixed build variant; only variant 12 uses its own title
				switch(21)
				{
				case 12:
					mTitle.setText(getString(R.string.concurrent_login_kwangdong));
					break;
				default:
					break;
				}
				
				listView = (ListView)findViewById(R.id.concurrent_login_list);
				ArrayList<NameItem> nameItems = new ArrayList<NameItem>();
			
				nameItems.clear();
				for (int i = 0; i < items.length; i++) {
						
					// Each entry needs at least four slash-separated fields
					// (id/name/position/part); fewer makes the index below throw, which aborts the
					// rest of onCreate.
					String[] fields = items[i].split("/");
					
					if(fields != null) {
						
						NameItem nameItem = new NameItem(this);
						nameItem.setUserId(fields[0].trim());
						nameItem.setUserName(fields[1].trim());
						// Field 3 is shown first and field 2 second, so "u1/A/P/D" gives user
						// "u1", name "A" and info "<login_part>:D\t\t\t<login_position>:P".
						nameItem.setInfo(getString(R.string.login_part) + ":" + fields[3].trim() +  "\t\t\t" + getString(R.string.login_position) + ":" + fields[2].trim());
						nameItems.add(nameItem);
					} 
				}
				
				adapter = new NameItemAdapter(this, this, R.layout.nameitem, nameItems);
				listView.setAdapter(adapter);
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("am_msg_passport");
				filter.addAction("am_msg_nopassword");
				filter.addAction("am_msg_nouser");
				filter.addAction("am_msg_no_copy");
				filter.addAction("am_msg_deviceinfo");
				filter.addAction("am_msg_no_device");
				filter.addAction("am_msg_nopassword_lock");
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(loginReceiver, filter);
				// Set only after every earlier step succeeds; onDestroy always resets it to false.
				AppConfig.nameLoginDialogShowing = true;
			} catch (Exception e) {
				handleException(e);
			}
	 }
	 
	 @Override
	public void onDestroy() {
			super.onDestroy();
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginReceiver);
			// An empty saved login id means no account was chosen, so the background service is
			// stopped as the dialog goes away.
			if(AppConfig.getLoginId(getApplicationContext()).equals("")) {
				stopService(new Intent(getApplicationContext(), AtTalkService.class));
			}
			AppConfig.nameLoginDialogShowing = false;
		}
	 
	/**
	 * Initialised when the activity is constructed, so it already exists when onCreate registers
	 * it.
	 */
	private BroadcastReceiver loginReceiver = new NameLoginReceiver(this);
	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		}
	}
	
	
}
