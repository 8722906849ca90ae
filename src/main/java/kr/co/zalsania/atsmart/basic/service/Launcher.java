/*
 * Update screen that shows the installed and the latest version, downloads the update APK over
 * HTTP into the public Downloads folder, and then opens the package installer. onStart fills the
 * version labels and starts the download thread, once per activity instance. run posts percentages
 * as progressMessage messages, or the exception text as an errorMessage, to a handler bound to the
 * main looper. When both versions are equal it posts 100 and finishes without downloading. The
 * back button does nothing until installApk has run.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

@SuppressLint("HandlerLeak")
public class Launcher extends Activity implements Runnable {
	private Thread downloadThread;
	public String oldVersion;
	public String newVersion;
	public Launcher activity;
	ProgressBar progressBar = null;
	/**
	 * Message "what" codes that run uses for messages sent to handler.
	 */
	public int progressMessage = 1;
	public int errorMessage = 2;
	public boolean installStarted = false;

	/**
	 * Bound to the main looper, so messages posted from the download thread are handled on the UI
	 * thread.
	 */
	public Handler handler = new ProgressHandler(this, Looper.getMainLooper());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher); 
		activity = this;
	}
	@Override
	public void onStart() {
		super.onStart();
		
		// Versions are read here, before the thread starts, because run compares these two fields.
		this.oldVersion = getOldVersion();
		this.newVersion = getNewVersion();

		TextView T_oldversion = (TextView) findViewById(R.id.oldVersion);
		TextView T_newversion = (TextView) findViewById(R.id.newVersion);
		
		if (T_oldversion != null)
			T_oldversion.setText(getString(R.string.oldVersion) + ": " + oldVersion);
		
		if (T_newversion != null)
			T_newversion.setText(getString(R.string.newVersion) + ": " + newVersion);
		
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// one download per screen: coming back to it keeps the one already running
		if (this.downloadThread == null) {
			this.downloadThread = new Thread(this);
			this.downloadThread.start();
		}
	}
	public String getOldVersion() {
		return AppConfig.appVersion;
	}
	public String getNewVersion() {
		return AppConfig.latestVersion;
	}
	public void installApk() {
		this.installStarted = true;
		// Must name the same file that run writes, since both build the path from
		// AppConfig.apkFileName().
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConfig.apkFileName());
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void run() {
		File file = null;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream out = null;
		int downloaded = 0;
		try {
			// Throws if oldVersion is null; the catch turns that into an errorMessage.
			if (this.oldVersion.equals(this.newVersion)) {
				Message message = handler.obtainMessage(progressMessage);
				message.arg1 = 100;
				handler.sendMessage(message);
				finish();
				return;
			}
			file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConfig.apkFileName());
			urlConnection = (HttpURLConnection) new URL(AppConfig.apkUrl).openConnection();
			// getContentLength returns -1 when the server sends no length, which makes every
			// computed percent negative.
			int fileLength = urlConnection.getContentLength();
			inputStream = urlConnection.getInputStream();
			out = new FileOutputStream(file);
           byte buffer[] = new byte[1024 * 4];
           int length;
           while ((length = inputStream.read(buffer,0, 1024 * 4)) >= 0) {
               out.write(buffer,0, length);
               out.flush();
               downloaded += length;
               // For example, 4096 of 409600 bytes gives 1, and the cast truncates, so 100 appears
               // only when the whole body has arrived.
               int percent = (int)(((double) downloaded / fileLength) * 100);
	            if(percent == 100 && downloaded < fileLength){
	            	percent = 99;
	            }
               Message message = handler.obtainMessage(progressMessage);
               message.arg1 = percent;
               handler.sendMessage(message);
           }
           // This step is reached only after the stream reports end of data; any exception skips
           // both the install and finish.
           installApk();
           finish();
		} catch (Exception e) {
			logError(e);
			// obj carries the exception message, which may be null.
			handler.sendMessage(handler.obtainMessage(errorMessage, e.getMessage()));
		} finally {
			try {
				if (urlConnection != null) try{ urlConnection.disconnect(); } catch(Exception ignored){}
				if (inputStream != null) try{ inputStream.close(); } catch(Exception ignored){}
				if (out != null) try{ out.close(); } catch(Exception ignored){}
			} catch (Exception ignored) {}
		}
	}
	public void showErrorDialog(String message) {
	try {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage(message);
        // Not cancelable, so the dialog closes only through the positive button.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new DialogOkListener(this));
        dialog.show();
	} catch (Exception e) {
		logError(e);
	}
}

	public void logError(Throwable e) {
		Log.e("/AtSmart/Launcher", e.getMessage(), e);
	}
	@Override
	public void onBackPressed() {
		// Before installApk has run, back presses are swallowed, so the user cannot leave while
		// the download is in progress.
		if (this.installStarted) {
			super.onBackPressed();
		}
	}

}
