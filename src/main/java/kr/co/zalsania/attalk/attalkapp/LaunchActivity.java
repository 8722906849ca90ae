/*
 * Starts the main activity, looked up by class name at run time, in a new task with the launcher
 * action and category, and then finishes itself.
 */
package kr.co.zalsania.attalk.attalkapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		try {
			Intent intent= new Intent(this, Class.forName("kr.co.zalsania.atsmart.basic.MainActivity"));
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Notification and broadcast-popup launches carry extras for the main screen.
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			startActivity(intent);
		} catch (Exception e) {
			// A missing main activity class ends here as an unchecked exception with no message.
			throw new RuntimeException();
		}

		finish();
	}
}
