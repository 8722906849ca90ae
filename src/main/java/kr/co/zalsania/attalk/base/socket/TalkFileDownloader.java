/*
 * Runs one chat file download on its own thread, which the constructor starts. It hands a single
 * name and target file to AtTalkFileDownloader.download and relays that call's callbacks to an
 * OnTalkFileDownloadListener. Success reports the target file, progress passes its value through,
 * and failure calls onFail.
 */
package kr.co.zalsania.attalk.base.socket;

import android.util.Log;

import java.io.File;

public class TalkFileDownloader extends Thread {	
	private final String TAG = "TalkFileDownloader";
	
	private String chatId;
	private String fileName;
	
	private File file;
	
	private OnTalkFileDownloadListener listener;

	public TalkFileDownloader(String chatId, File target, OnTalkFileDownloadListener listener) {
		// With no file name given, the chat id is used as the name to download.
		this(chatId, null, target, listener);
	}
	
	public TalkFileDownloader(String chatId, String fileName, File target, OnTalkFileDownloadListener listener) {
		this.chatId = chatId;
		this.listener = listener;
		this.file = target;
		
		if(fileName == null) {
			this.fileName = chatId;
		} else {
			this.fileName = fileName;
		}
		
		// Logs the argument as passed, which may be null, rather than the resolved name.
		Log.d(TAG, "TalkFileDownloader : " + fileName);
		start();
	}
	
	@Override
	public void run() {
		AtTalkFileDownloader.download(chatId, new String[]{fileName}, null, new File[]{file}, new AtTalkFileDownloader.AtTalkFileDownloaderListener() {
			@Override
			public void onDownloadSuccess(String name) {
				// listener must be non-null, because each callback calls it directly.
				listener.onFinish(file);
			}
			
			@Override
			public void onDownloadProgress(String name, int progress) {
				Log.d(TAG, "fail");
				listener.onProgress(progress);
			}
			
			@Override
			public void onDownloadFailed(String name) {
				Log.d(TAG, "fail");
				listener.onFail();
			}

			@Override
			public boolean isFinish() {
				return false;
			}
		});
	}
	

	public interface OnTalkFileDownloadListener {
		void onBegin();
		void onFinish(File f);
		void onFail();
		void onProgress(int progress);
	}
}
