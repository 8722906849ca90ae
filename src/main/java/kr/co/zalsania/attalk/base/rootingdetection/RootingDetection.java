/*
 * Checks for root in two ways: static isRooted uses RootBeer with its BusyBox check, while
 * instances load a native library and expose its checks.
 */
package kr.co.zalsania.attalk.base.rootingdetection;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

public class RootingDetection {
	public RootingDetection() {
		System.loadLibrary("rootingdetector");
	}

	public static boolean isRooted(Context ctx) {
		RootBeer rootbeer = new RootBeer(ctx);
		return rootbeer.isRootedWithBusyBoxCheck();
	}

	public native void setLogDebugMessages(boolean isDebug);
	public native int checkForRoot(Object[] pathsArray);
}
