/*
 * Activity with no layout that writes a single log entry through AppFonts.writeLog when it is
 * created and then finishes straight away.
 */
package kr.co.zalsania.atsmart.basic.util;

import android.app.Activity;
import android.os.Bundle;

import kr.co.zalsania.atsmart.basic.AppFonts;
import kr.co.zalsania.atsmart.basic.AtSmartManager;

public class AvoidSmartManagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppFonts.writeLog(AtSmartManager.getInstance(), "AtSmart", "AvoidSmartManagerActivity onCreate", 0);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
