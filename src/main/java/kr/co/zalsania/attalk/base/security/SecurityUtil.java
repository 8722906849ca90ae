/*
 * Runs a background thread, started by the constructor, that polls a native check loaded from the
 * AmSecurity library. On the first positive result it calls the listener's onUnderCoverDetected
 * once, on that thread, and the thread ends.
 */
package kr.co.zalsania.attalk.base.security;

import android.content.Context;

public class SecurityUtil extends Thread {
    private Context context;
    private OnZalsaniaSecurityListener listener;

    public SecurityUtil(Context context, OnZalsaniaSecurityListener listener){
        this.context = context;
        this.listener = listener;
        start();
    }


    public interface OnZalsaniaSecurityListener{
        public void onUnderCoverDetected();
    }

    @Override
    public void run() {
        // poll the native check every 3 seconds until it reports a hit
        while(true)
        {
            if(checkFrida() == true) {
                break;
            }

            synchronized(this) {
                try {
                    // Interrupts are ignored, so the loop ends only when the native check returns
                    // true.
                    wait(3000);
                } catch (InterruptedException e) {

                }
            }
        }

        listener.onUnderCoverDetected();
    }

    private native boolean checkFrida();
    static {
        System.loadLibrary("AmSecurity");
    }
}
