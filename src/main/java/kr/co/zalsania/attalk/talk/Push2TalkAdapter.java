/*
 * Reaches an optional push-to-talk component by looking up its class by name at run time and
 * calling its methods through reflection, so this code builds and runs without it. Each method
 * repeats the lookup and, on any exception, logs and returns a fallback: -1 for the port, false
 * for playing, nothing for the callback.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public class Push2TalkAdapter {
    protected static String TAG = "Push2TalkAdapterTAG";

    public static int getCurrentSpeakingPort(Context context){
        try {
            Class<?> push2Talk = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Method method = push2Talk.getMethod("getCurrentSpeakingPort", Context.class);
            // The string passed to invoke is ignored only when the target method is static;
            // otherwise invoke throws, and the catch returns -1, as it does if a null result fails
            // to unbox.
            int port = (Integer) method.invoke("getCurrentSpeakingPort", context);
            Log.d(TAG, "PORT : " + port);
            return port;
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    public static void setCallback(Handler handler) {
        try {
            Class<?> push2Talk = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Method method = push2Talk.getMethod("setCallback", Handler.class);
            method.invoke("setCallback", handler);
        } catch (Exception e) {
            // A missing component is expected here, so only a short debug line is logged.
            Log.d(TAG, "Push2Talk not included");
        }
    }

    public static boolean isPlaying(Context context) {
        try {
            Class<?> push2Talk = Class.forName("kr.co.zalsania.mcu.push2Talk.Push2Talk");
            Method method = push2Talk.getMethod("isPlaying", Context.class);
            return (boolean) method.invoke("isPlaying", context);
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }
}
