/*
 * Shows a full-screen dialog that runs an attachment download or upload for one message and
 * reports the outcome to a listener. onCreate picks the direction, starts the transfer and routes
 * every update through one main-thread handler, which moves the bar or, on a terminal code,
 * notifies the listener and dismisses. The cancel button sets a flag and clears queued messages so
 * that later transfer callbacks are dropped instead of producing a second result.
 */
package kr.co.zalsania.attalk.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.socket.AtTalkFileDownloader;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.base.socket.AttachFile;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;

public class UpDownProgress extends Dialog implements View.OnClickListener {

	protected final String TAG = "UpDownProgress";

	protected Button cancel;
	protected UpDownResultListener listener;
	protected ProgressBar progressBar;
	protected TextView tvTitle;
	protected Context ctx;
	protected boolean isDownload;
	protected String msgId = "";
	protected ArrayList<AttachFile> fileAr;
	/**
	 * Set only by the cancel button; once true, the handler ignores every message.
	 */
	private boolean cancelled = false;

	// Shared by download and upload: arg1 is -1 on failure, 100 on success, otherwise the progress percent
	protected Handler downloadHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message message) {
			// Upload callbacks below post with MSG_UPLOAD_RESULT; any other message type is ignored.
			if (message.what != AtTalkFileDownloader.MSG_DOWNLOAD_RESULT && message.what != AtTalkFileUploader.MSG_UPLOAD_RESULT)
				return;
			// Checked before arg1 is read, so a result arriving after cancel neither calls the
			// listener again nor dismisses twice.
			if (UpDownProgress.this.cancelled)
				return;

			if (message.arg1 == -1) {
				UpDownProgress.this.listener.onUpDownResult(false);
				UpDownProgress.this.dismiss();
			}
			else if (message.arg1 == 100) {
				UpDownProgress.this.listener.onUpDownResult(true);
				UpDownProgress.this.dismiss();
			}
			else {
				// Any other arg1, for example 42, becomes the bar position.
				progressBar.setProgress(message.arg1);
			}
		}
	};

	public interface UpDownResultListener {
		void onUpDownResult(boolean result);
	}

	/**
	 * Only stores the arguments; the transfer starts in onCreate, when the dialog is first shown.
	 */
	public UpDownProgress(Context context, String _msgId, ArrayList<AttachFile> _fileAr, boolean _isDownload, UpDownResultListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		ctx = context;
		isDownload = _isDownload;
		msgId = _msgId;
		fileAr = _fileAr;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);

		// The cast assumes the top layout sits directly in a RelativeLayout; the added rule
		// centers it vertically.
		LinearLayout ll = (LinearLayout) findViewById(R.id.top_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ll.setLayoutParams(lp);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvTitle.setTypeface(Font.tfMedium);

		if (isDownload) {
			tvTitle.setText(ctx.getString(R.string.attach_download_title));
			// The downloader posts its MSG_DOWNLOAD_RESULT messages to this handler; the instance
			// itself is not kept.
			new AtTalkFileDownloader(fileAr, msgId, downloadHandler);
		}
		else {
			tvTitle.setText(ctx.getString(R.string.attach_upload_title));

			// Entries with a null path or a missing file are skipped, so the uploader may get
			// fewer files than fileAr holds, or none.
			ArrayList<File> al = new ArrayList<>();
			for (AttachFile af : fileAr) {
				if (af.filePath == null) continue;
				File f = new File(af.filePath);
				if (f.exists()) {
					al.add(f);
				}
			}
			new AtTalkFileUploader(al, msgId, null, new AtTalkFileUploader.AtTalkFileUploaderListener() {
				@Override
				public void onUploadFailed(String response) {
					Message msg = downloadHandler.obtainMessage(AtTalkFileUploader.MSG_UPLOAD_RESULT);
					msg.arg1 = -1;
					downloadHandler.sendMessage(msg);
				}

				@Override
				public void onUploadSuccess(String response) {
					Message msg = downloadHandler.obtainMessage(AtTalkFileUploader.MSG_UPLOAD_RESULT);
					msg.arg1 = 100;
					downloadHandler.sendMessage(msg);
				}

				@Override
				public void onUploadProgress(String fileId, int percent) {
					Message msg = downloadHandler.obtainMessage(AtTalkFileUploader.MSG_UPLOAD_RESULT);
					// Capped at 99 because the handler treats 100 as completion; a reported 100
					// still only moves the bar, and only onUploadSuccess sends 100.
					msg.arg1 = Math.min(percent, 99);
					downloadHandler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(cancel)) {
			cancelled = true;
			// Drops updates that are already queued; with the flag this keeps the listener from
			// hearing about the cancelled transfer again.
			downloadHandler.removeCallbacksAndMessages(null);
			listener.onUpDownResult(false);
			dismiss();
		}
	}
}
