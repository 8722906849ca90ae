/*
 * Shows one photo, taken either from an "image" byte-array extra or fetched over a raw socket with
 * a minimal HTTP GET on a background thread. In the network case the activity itself is the
 * Runnable: run sends the request, reads until the header ends, uses Content-Length to read the
 * body, and decodes the body bytes into the shared bitmap field. It then posts a message with what
 * 54 to a main-looper handler, which hides the progress bar and shows the image. The message is
 * posted on failure too, so the spinner never stays visible; the image view is then left empty.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.SocketConnector;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class PhotoViewer extends BaseActivity implements Runnable {
	ProgressBar progressBar = null;
	ImageView imageView = null;
	private String userId = null;
	/**
	 * Written by the worker thread in run and read by the handler on the main thread after the
	 * message arrives.
	 */
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_viewer);
		progressBar = (ProgressBar) findViewById(R.id.photoProgressBar);
		imageView = (ImageView) findViewById(R.id.photo);
		progressBar.setProgress(0);
		byte[] byteArray = getIntent().getByteArrayExtra("image");

		// An image passed in the intent is decoded right away, with no network access.
		if (byteArray != null) {
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			progressBar.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
		} else {
			userId = getIntent().getStringExtra("userId");
			userId = AppConfig.convertUserId(AtSmartManager.getInstance(), userId);
			Log.d("/AtSmart/PhotoViewer", "PhotoViewer userId:" + userId);
			// The prefixed id becomes the request path that run sends.
			userId = "[200:200]" + userId;
			Thread t = new Thread(this);
			t.start();
		}

	}

	/**
	 * Bound to the main looper so view updates from the worker's message run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 54:

				progressBar.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);

				if (bitmap != null)
					imageView.setImageBitmap(bitmap);

				break;
			}
		};
	};

	@Override
	public void run() {
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		// headerEnd is a character index in the decoded text, contentSize counts every byte
		// received including headers, and bodyOffset is the byte where the body begins.
		int headerEnd = 0;
		long contentSize = 0;
		long bodyOffset = 0;

		ByteArrayOutputStream baos = null;
		try {
			socket = SocketConnector.createSocket();
			// A read that waits longer than 3000 ms throws, which sends control to the catch
			// below.
			socket.setSoTimeout(3000);
			in = socket.getInputStream();
			out = socket.getOutputStream();

			OutputStreamWriter osw = new OutputStreamWriter(out, "EUC-KR");

			osw.write("GET /" + userId + " HTTP/1.1\r\n" + "\r\n");
			osw.flush();

			StringBuffer response = new StringBuffer();
			int len = -1;
			int readSize = 1024;
			byte[] buf = new byte[readSize];
			baos = new ByteArrayOutputStream();

			// Each chunk is stored raw in baos for decoding and as EUC-KR text in response for the
			// header search; the character index equals the byte offset only while the header
			// bytes are single-byte characters.
			while (true) {
				len = in.read(buf, 0, readSize);
				if (len < 0)
					break;

				contentSize += len;
				baos.write(buf, 0, len);
				baos.flush();
				response.append(new String(buf, 0, len, "EUC-KR"));
				headerEnd = response.indexOf("\r\n\r\n");

				if (headerEnd >= 0) {
					String k = "Content-Length:";
					// Keeps just the text after "Content-Length:" up to the line end, trimmed,
					// e.g. " 5000\r\n" becomes "5000".
					response = new StringBuffer(response.substring(response.indexOf(k) + k.length()));
					response = new StringBuffer(response.substring(0, response.indexOf("\r\n")).trim());
					// The offset where the body starts. Example:
					// headerEnd 120 means the body begins at byte 124.
					bodyOffset = headerEnd + 4;
					long bodyLength = -1;
					try {
						// If the value does not parse, bodyLength stays -1 and the inner loop
						// reads until the stream ends.
						bodyLength = Long.parseLong(response.toString());
					} catch (NumberFormatException e) {
					}
					len = -1;
					// Reads the body until Content-Length bytes have arrived, the server closes the
					// connection, or the timeout throws.
					while ((bodyLength < 0 || contentSize - bodyOffset < bodyLength) && (len = in.read(buf, 0, readSize)) >= 0) {
						contentSize += len;
						baos.write(buf, 0, len);
						baos.flush();
					}
					break;
				}
			}

			// 비트맵으로 img 소스 읽기
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;

			// Decodes only the body, e.g. with bodyOffset 124 and 5124 bytes received, 5000 bytes
			// starting at byte 124.
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), (int) bodyOffset, (int) (contentSize - bodyOffset));

			Message msg = handler.obtainMessage(54, this);
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// Posted on failure as well so the handler still hides the progress bar.
			Message msg = handler.obtainMessage(54, this);
			handler.sendMessage(msg);
		} finally {
			// Each close has its own try so that one failure does not skip the others.
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (Exception e) {
			}
		}
	}
}
