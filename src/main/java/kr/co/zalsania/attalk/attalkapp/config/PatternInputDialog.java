/*
 * Runs a two-step pattern setup screen: the user draws a pattern, then draws it again to confirm.
 * onComplete turns each drawn pattern into a comma-joined string of dot ids, and checkComplete
 * compares it with the first drawing kept in lockList. A match stores the pattern as the main lock
 * code in BaseDefine's static fields and in the Database config, then closes the screen after one
 * second. A mismatch keeps the first drawing, so only the confirmation has to be redrawn, and
 * Cancel closes without saving anything.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.patternLock.PatternLockView;
import kr.co.zalsania.attalk.attalkapp.patternLock.PatternLockViewListener;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class PatternInputDialog extends MessengerActivity implements PatternLockViewListener, View.OnClickListener {
    private ImageButton btnCancel;
    protected PatternLockView patternLockView;
    protected TextView tvMainTitle;
    protected TextView tvSubTitle;
    protected TextView tvDrawTitle;
    private Button btnContinue;
    /**
     * Null until the first non-empty drawing; after that it holds that drawing for the
     * confirmation comparison.
     */
    protected String lockList = null;
    protected String nowLockId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pattern_input);

        patternLockView = (PatternLockView) findViewById(R.id.patternView);
        patternLockView.addPatternLockListener(this);

        // Converts 186 dp to pixels for the pattern view width, for example 372 px on a screen
        // with density 2.0.
        int processBarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 186, getResources().getDisplayMetrics());
        patternLockView.setViewWidth(processBarWidth);
        btnCancel = (ImageButton) findViewById(R.id.pattern_cancel);
        btnCancel.setOnClickListener(this);

        btnContinue = (Button) findViewById(R.id.pattern_continue);
        btnContinue.setOnClickListener(this);
        btnContinue.setVisibility(View.INVISIBLE);
        tvMainTitle = (TextView)findViewById(R.id.pattern_title);
        tvSubTitle = (TextView)findViewById(R.id.pattern_sub_main_title);
        tvDrawTitle = (TextView)findViewById(R.id.pattern_sub_main_digit);

        // A plain text replace of the literal %s with the app name, not String.format.
        String offGuide = getString(R.string.app_lock_pattern_guide_msg).replace("%s",getString(R.string.app_name));

        tvSubTitle.setText(offGuide);
    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {

        // Reset each time so a new drawing never appends to the previous one; dots whose ids print
        // as 1, 5 and 9 become "1,5,9".
        nowLockId = "";
        for(int idx = 0; idx < pattern.size(); idx++){
            if(!nowLockId.isEmpty()){
                nowLockId += ",";
            }
            nowLockId += pattern.get(idx).getId();
        }
        checkComplete();
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {

    }

    protected void checkComplete(){
        // An empty drawing only repeats the draw prompt and leaves lockList as it was.
        if(nowLockId.isEmpty()){
            tvDrawTitle.setText(getString(R.string.app_lock_pattern_draw));
        }else if(lockList == null){
            lockList = nowLockId;
            tvDrawTitle.setText(getString(R.string.app_lock_pattern_require_draw));
            patternLockView.mPatternViewMode = 0;

        }else {
            // Compares the exact id sequences, so the same dots drawn in a different order do not
            // match.
            if(lockList.equals(nowLockId)){
                tvDrawTitle.setText(getString(R.string.pattern_changed));

                // The in-memory copies are set alongside the three config rows so the new code
                // applies without rereading the database; type "3" is written to both.
                BaseDefine.USE_PIN_MAIN = true;
                BaseDefine.PIN_MAIN_CODE = lockList;
                BaseDefine.USE_PIN_TYPE = "3";
                Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_CODE", lockList);
                Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_TYPE", "3");
                Database.instance(getApplicationContext()).updateConfig("PIN_MAIN", "ON");
                Handler mHandler = new Handler(Looper.getMainLooper());
                // Delays finish by 1000 ms on the main thread so the changed message stays visible
                // before the screen closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PatternInputDialog.this.finish();
                    }
                }, 1000);

            }else {
                // lockList is kept, so the next drawing is again compared with the first one.
                patternLockView.mPatternViewMode = 2;
                tvDrawTitle.setText(getString(R.string.app_lock_pattern_wrong));
            }
        }
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == btnCancel){
           // Leaves without writing any config, and a stored first drawing is discarded along with
           // the activity.
           finish();
        }
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }
}
