/*
 * Fetches one user's profile picture over a proxy socket with a hand-written HTTP GET, decodes the
 * body into a Bitmap, and reports back through a Handler. The constructor maps the id through
 * ResourceDefine.getPhotoId and starts the thread at once, so userId and bmp are what a receiver
 * reads from the message object. run sends the request, reads bytes until the blank line ending
 * the header, reads the body, and decodes only the bytes after the header. Success and failure
 * both send MSG_REFRESH with this downloader as obj, with bmp left null when nothing was decoded.
 */
package kr.co.zalsania.attalk.talk.talksubclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.util.ZalsaniaSocketUtil;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.attalk.service.MessageDefine;

public class UserImageDownloader extends Thread {
	private final String TAG = "UserImageDownloader";
	public String userId = null;
	private Handler handler = null;
	private ArrayList<CircleImageView> rcvViewAr = null;
	public Bitmap bmp = null;

	public UserImageDownloader(String userId, Handler handler) {
		userId = ResourceDefine.getPhotoId(userId);
		Log.d(TAG, "[ChatItem] UserImageDownloader userId:" + userId);
		this.userId = userId;
		this.handler = handler;
		this.rcvViewAr = new ArrayList();
		this.start();
	}

	/**
	 * Views added here are only collected; run does not read rcvViewAr.
	 */
	public void addReceiveView(CircleImageView iv) {
		this.rcvViewAr.add(iv);
	}

	public void run() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		Socket socket = null;
		OutputStream os = null;
		InputStreamReader isr = null;
		OutputStreamWriter osw = null;

		try {
			Log.d(TAG, "[ChatItem] 이미지 다운로드 시작 : "+ this.userId);
			socket = ZalsaniaSocketUtil.getProxySocket();
			is = socket.getInputStream();
			os = socket.getOutputStream();

			isr = new InputStreamReader(is, "EUC-KR");
			osw = new OutputStreamWriter(os, "EUC-KR");

			// The request has only a request line and an empty header block, with the photo id as
			// the path.
			String str = "GET /" + this.userId + " HTTP/1.1\r\n\r\n";
			osw.write(str);
			osw.flush();

			Log.d("ProxySocketData", "Send49 : " + str.getBytes().length);

			StringBuffer sb = new StringBuffer();
			int read = 0;
			byte[] buffer = new byte[1024];
			baos = new ByteArrayOutputStream();
			long totalLen = 0L;

			// Read until the end of the HTTP header; the image data starts after it
			long headerEndPos = 0L;
			long bodyLength = -1L;
			// Each chunk is kept raw in baos for decoding, while a text copy in sb is searched for
			// the header end; headerEnd counts characters, so it matches the byte offset only
			// while the header is single-byte ASCII.
			while ((read = is.read(buffer, 0, 1024)) >= 0) {
				totalLen += read;
				baos.write(buffer, 0, read);
				baos.flush();
				sb.append(new String(buffer, 0, read, "EUC-KR"));
				int headerEnd = sb.indexOf("\r\n\r\n");
				if (headerEnd >= 0) {
					// Example: from "Content-Length: 2048\r\n" the 15 label characters are skipped
					// and " 2048" trims to 2048; a value that does not parse leaves bodyLength at
					// -1, so the body is read until the server closes.
					String cl = sb.substring(sb.indexOf("Content-Length:") + 15);
					try {
						bodyLength = Long.parseLong(cl.substring(0, cl.indexOf("\r\n")).trim());
					} catch (NumberFormatException e) {
					}
					// The +4 skips the blank line itself, so headerEndPos is where the image bytes
					// start.
					headerEndPos = headerEnd + 4;
					break;
				}
			}

			// The body is read until Content-Length bytes have arrived or the server closes the connection.
			while ((bodyLength < 0 || totalLen - headerEndPos < bodyLength) && (read = is.read(buffer, 0, 1024)) >= 0) {
				totalLen += read;
				baos.write(buffer, 0, read);
				baos.flush();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// decodeByteArray yields null for data it cannot decode; if the header end was never
			// found, headerEndPos is 0 and the whole stream is decoded.
			this.bmp = BitmapFactory.decodeByteArray(baos.toByteArray(),
					(int) headerEndPos, (int) (totalLen - headerEndPos));
			Message imgmsg = this.handler.obtainMessage(MessageDefine.MSG_REFRESH, this);
			this.handler.sendMessage(imgmsg);
			Log.d(TAG, "[ChatItem] 이미지 다운로드 성공 : "+ this.userId);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures also send MSG_REFRESH so the receiver can drop its pending entry; bmp stays
			// null.
			Message imgmsg = this.handler.obtainMessage(MessageDefine.MSG_REFRESH, this);
			this.handler.sendMessage(imgmsg);
			Log.d(TAG, "[ChatItem] 이미지 다운로드 실패 : "+ this.userId);
		} finally {
			// Each close has its own try so one failure does not skip the remaining closes.
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			try {
				if (isr != null)
					isr.close();
			} catch (Exception e) {
			}
			try {
				if (osw != null)
					osw.close();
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
