/*
 * Static helpers used across the app: they open attachments in other apps through view intents,
 * map file extensions to numeric type codes and those codes to MIME types, style the status bar,
 * read the device phone number, check a stored running flag and log call stacks. Attachment
 * opening runs from runAttach(path, activity) through getType and getMimeType into the File
 * overload, which builds a FileProvider content URI. APK installation asks copyFile for a path and
 * then opens it with a view intent.
 */
package kr.co.zalsania.attalk.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;

public class AppUtil {

	/**
	 * Type selectors passed to install and on to copyFile.
	 */
	public static final int MULTIVIEW = 0;
	public static final int MDM = 1;

	private static final String MDM_APK_NAME = "remotelock.apk";
	private static final String SAEHA_APK_NAME = "multiview.apk";
	private static final String TAG = "AppUtil";

	private static Vibrator vibrator;

	/**
	 * In the Vibrator pattern format this means no initial delay followed by a single 7 ms pulse.
	 */
	public static final long[] vibratePattern = { 0, 7 };

	/**
	 * Returns quietly, logging only, when copyFile yields no path or the path does not exist on
	 * disk, so no intent is started in those cases.
	 */
	public static void install(int type, Context context) {
		// copy
		String path = copyFile(type, context);
		if (path == null) {
			Log.d(TAG, "Saeha apk failed to copy");
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			Log.d(TAG, "Saeha apk failed to copy");
			return;
		}

		Uri apkUri = Uri.fromFile(file);

		// install apk
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system route the view intent to the package
		// installer.
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

		// NEW_TASK is required because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	
	
	
	/**
	 * The color string must be something Color.parseColor accepts, such as "#FFFFFF", or it throws
	 * IllegalArgumentException.
	 */
	public static void setWindowStatusBar(String color, boolean black, Window window)
	{
		// Below Android R the translucent flag is cleared so the solid color set below is not
		// overridden by a translucent bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The window must draw the system bar backgrounds itself for setStatusBarColor to have any
		// effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		window.setStatusBarColor(Color.parseColor(color));

		WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
		// black true turns the light-status-bar appearance off, so icons draw light; false gives
		// dark icons for a light bar.
		windowInsetsController.setAppearanceLightStatusBars(!black);
	}
		
		
		
	/**
	 * Returns null when the telephony service is missing, when none of the three permissions is
	 * granted, or when a call throws; otherwise whatever the platform reports, which may itself be
	 * null or empty.
	 */
	public static String getPhoneNumber(Context context)
	{
		TelephonyManager telManager =

				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try{

			String phoneNumber = null;

			if (telManager != null) {

				// The early return needs all three permissions denied; one granted permission is
				// enough to go on.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}

				// Below Android 13 the number comes from TelephonyManager, from 13 on from
				// SubscriptionManager for the default subscription.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
					phoneNumber = telManager.getLine1Number();
				} else {
					SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
					phoneNumber = subscriptionManager.getPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
				}				
			}

			return phoneNumber;
		}catch(Exception e)
		{
			Log.e(TAG, e.getMessage(),e);
		}
		return null;
	}

	private static String copyFile(int type, Context context) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream((String) null);
			int read = -1;
			byte[] buf = new byte[1024];
			try {
				while ((read = is.read(buf)) != -1) {
					fos.write(buf, 0, read);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The nested finally closes the output stream even when closing the input
					// stream throws.
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	
	/**
	 * True only when the stored ISAPPRUN config value is exactly "Y" (case-sensitive); a missing
	 * value, any other value or a database exception gives false.
	 */
	public static boolean isAppRunning(Context context)
	{
		try {
			String run = Database.instance().selectConfig("ISAPPRUN");
			if (run != null) {
				if (run.equals("Y")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	

	
	/**
	 * attachId is used directly as a file path; the type code is turned into a fallback MIME type
	 * for the File overload.
	 */
	public static void runAttach(String attachId, final Activity activity, short type, String nonExtFileName) {
		String mime = getMimeType(type);
		Log.d("OnClickTalk","mime : "+mime);
		File f = new File(attachId);
		runAttach(f, mime, activity, nonExtFileName);
	}

	
	/**
	 * Derives the type code from the path's own extension and passes no extension override.
	 */
	public static void runAttach(String path, Activity activity) {
		runAttach(path, activity, getType( path ), null);
	}

	
	/**
	 * Takes the text after the last dot, so "report.PDF" gives "pdf" and code 9, while a path with
	 * no dot uses the whole path as the extension and usually ends at the fallback code 5.
	 */
	public static short getType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
			return 1;
		} else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("mpeg") || ext.equalsIgnoreCase("mpg") || ext.equalsIgnoreCase("mov")) {
			return 2;
		} else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("au")) {
			return 3;
		} else if (ext.equalsIgnoreCase("txt")) {
			return 4;
		} else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
			return 8;
		} else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
			return 6;
		} else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
			return 7;
		} else if (ext.equalsIgnoreCase("pdf")) {
			return 9;
		} else if (ext.equalsIgnoreCase("hwp") || ext.equalsIgnoreCase("x-hwp")) {
			return 17;
		} else {
			return 5;
		}
	}

	public static String getMimeType( short type ) {
		switch (type) {
			case 1:
				return "image/*";
			case 2:
				return "video/*";
			case 3:
				return "audio/*";
			case 4:
				return "text/*";
			case 8:
				return "application/msword";
			case 6:
				return "application/vnd.ms-excel";
			case 7:
				return "application/vnd.ms-powerpoint";
			case 9:
				return "application/pdf";
			case 17:
				return "application/hwp";
			case 0:
			case 5:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			default:
				return "application/*";
		}

	}
	
	public static void runAttach(File f, String mime, Activity activity) {		
		AppUtil.runAttach(f, mime, activity, null);
	}
	
	/**
	 * nonExtFileName, when given, is used as the extension to look up in MimeTypeMap instead of
	 * the file's own extension.
	 */
	public static void runAttach(File f, String mime, Activity activity, String nonExtFileName) {
		try {

			Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
			
			
			// MimeTypeMap returns null for an unknown extension, and the given mime is then used
			// as the type.
			String ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(nonExtFileName == null ? f.getName().substring(f.getName().lastIndexOf(".") + 1) : nonExtFileName);
			if (ext == null) ext = mime;
			Log.d(TAG, "file exists: "+f.exists()+", path:"+f.getPath()+", size:"+f.length());
			
			// The authority is the package name plus ".provider"; a file outside the provider's
			// configured paths makes this throw, which ends in the generic catch and is only
			// logged.
			Uri path = FileProvider.getUriForFile(BaseDefine.getContext(), BaseDefine.getContext().getPackageName() + ".provider", f);
			viewFileIntent.setDataAndType(path, ext);
			// setFlags replaces all flags with read permission so the receiving app can open the
			// content URI.
			viewFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			activity.startActivity(viewFileIntent);
					
		} catch (ActivityNotFoundException e) {
			// No installed app handles this MIME type, so the user is told with a short toast.
			Toast.makeText(activity, activity.getString(R.string.file_run_noapp), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(TAG, "runAttach", e);
		} finally {
			Log.d(TAG, "MessageDetail runAttach finnaly f:"+f.getPath());
		}
	}

	public static void logCaller( String tag )
	{
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Starting at index 3 skips the frames of the stack capture and this method, so the output
		// begins at the caller and runs outward to the thread's root.
		for(int i=3; i<stackTrace.length; ++i )
		{
			final StackTraceElement ste = stackTrace[i];

			Log.i( tag, ste.getClassName() + "/" + ste.getMethodName() );
		}
	}
}
