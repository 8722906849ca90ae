/*
 * Shows a title-less progress popup and stores itself in ActivityHolder.waiterActivity so other
 * code can reach the running instance. Any failure during setup is caught and logged instead of
 * crashing.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

public class Waiter extends Activity {
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // These window flags are set only below Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(4, 4);
            }
            setContentView(R.layout.new_progress_popup);
            // Orientation is requested on every level except exactly Android O.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(1);
            }
            // register this activity so it can be reached from elsewhere
            ActivityHolder.waiterActivity = this;
            titleView = (TextView) findViewById(R.id.custom_title_sub);
            titleView.setTypeface(AppConfig.getFont());
        } catch (Exception e) {
            logError(e);
        }
    }

    public void logError(Throwable th) {
        // The tag is fixed, so all Waiter errors share one log filter.
        Log.e("/AtSmart/Waiter", th.getMessage(), th);
    }
}
