/*
 * Decides whether the app is running on a rooted device or an emulator, through static methods
 * that share no state. isRooting hands the question to RootingDetection. isEmulator runs three
 * tests in order and stops at the first hit: the EmulatorDetection object, then groups of socket
 * and config file paths passed to checkFiles, then a match on Build properties. It logs those
 * properties only when that last test fires.
 */
package kr.co.zalsania.attalk.base.security;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.File;

import kr.co.zalsania.attalk.base.emulatordetection.EmulatorDetection;
import kr.co.zalsania.attalk.base.rootingdetection.RootingDetection;

public class RootingCheck {

    private static final String TAG = "RootingCheckTAG";

    public RootingCheck(){

    }

    public static boolean isRooting(Activity activity){
        return RootingDetection.isRooted(activity);
    }

    /**
     * Returns true as soon as one path exists and logs it, so later paths are never checked; an
     * empty array returns false. Relative names such as "x86.prop" are resolved by File against
     * the process working directory.
     */
    public static boolean checkFiles(String[] pathes){
        for ( String file : pathes ) {
            File f = new File(file);
            if(f.exists()){
                Log.d(TAG, file + " is exist");
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Activity activity){
        EmulatorDetection emulatorDetection = new EmulatorDetection();
        if (emulatorDetection.isDetected()) {
            return true;
        }

        // The groups are alternatives: since any hit returns true, their order in the condition
        // below only decides which is probed first.
        String[] geny = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
        String[] qemu = {"/dev/socket/qemud", "/dev/qemu_pipe"};
        String[] x86 = {"ueventd.android_x86.rc", "x86.prop", "ueventd.ttVM_x86.rc", "init.ttVM_x86.rc",
                "fstab.ttVM_x86", "fstab.vbox86", "init.vbox86.rc", "ueventd.vbox86.rc"};
        String[] andy = {"fstab.andy", "ueventd.andy.rc"};
        String[] nox = {"fstab.nox", "init.nox.rc", "ueventd.nox.rc"};

        if (checkFiles(geny) || checkFiles(andy) || checkFiles(nox) || checkFiles(x86) || checkFiles(qemu)) {
            return true;
        }

        // One clause is enough. The first clause needs all six properties to match together, and
        // the generic brand test needs the device to match as well. The final "sdk" containment
        // test also matches every narrower PRODUCT test listed above it, such as "sdk_x86" or
        // "google_sdk".
        if (    (Build.FINGERPRINT.startsWith("google/sdk_gphone_") && Build.FINGERPRINT.endsWith(":user/release-keys")
                && "Google".equals(Build.MANUFACTURER) && Build.PRODUCT.startsWith("sdk_gphone") && "google".equals(Build.BRAND)
                && Build.MODEL.startsWith("sdk_gphone"))


                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")


                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")


                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")


                || Build.MANUFACTURER.contains("Genymotion")


                || "Build2".equals(Build.HOST)

                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))


                || "google_sdk".equals(Build.PRODUCT)

                || Build.PRODUCT.contains("sdk_google")

                || Build.PRODUCT.contains("sdk_x86")

                || Build.PRODUCT.contains("vbox86p")

                || Build.PRODUCT.contains("emulator")

                || Build.PRODUCT.contains("simulator")

                || Build.PRODUCT.contains("sdk")
        ) {
            Log.d(TAG, "Build.FINGERPRINT : " + Build.FINGERPRINT);
            Log.d(TAG, "Build.PRODUCT : " + Build.PRODUCT);
            Log.d(TAG, "Build.BRAND : " + Build.BRAND);
            Log.d(TAG, "Build.HOST : " + Build.HOST);
            Log.d(TAG, "Build.MANUFACTURER : " + Build.MANUFACTURER);
            Log.d(TAG, "Build.MODEL : " + Build.MODEL);
            Log.d(TAG, "Build.HARDWARE : " + Build.HARDWARE);
            return true;
        }
        return false;
    }

}
