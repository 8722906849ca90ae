/*
 * Shows a short toast on the given activity's application context and returns it to the caller.
 */
package kr.co.zalsania.attalk.resource.control;

import android.app.Activity;

public class Toast {
    public static android.widget.Toast show(String strMessage, Activity pActivity) {
    	android.widget.Toast toast = android.widget.Toast.makeText(pActivity.getApplicationContext(), strMessage, android.widget.Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
