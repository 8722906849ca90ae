/*
 * Loads a native library on construction and exposes its emulator check and result text.
 */
package kr.co.zalsania.attalk.base.emulatordetection;

public class EmulatorDetection {
	public EmulatorDetection() {
		System.loadLibrary("emulatordetector");
	}

	public native boolean isDetected();
	public native String getResult();
}
