/*
 * Downloads one message attachment over a socket into Downloads/AtSmart/MessageAttach/<msgId> and
 * reports progress by local broadcast. onHandleIntent reads the msgId, fileName and pos extras and
 * stops if the target path would leave the base folder. It then sends a tab-separated request and
 * waits for a reply containing "ready" that carries a name and a byte size. After acknowledging,
 * it streams bytes into the file until that size is reached and sends a final "ok" with the count.
 * sendState reads the position, file and context fields, so it only works after onHandleIntent has
 * set them.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.util.SocketConnector;

public class AttachFileDownloadIntentService extends IntentService {
	private Socket socket = null;
	private String messageId;
	private String fileName;
	private int position = 0;
	private File file;
	private Context context;

	public AttachFileDownloadIntentService() {
		super("AttachFileDownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			messageId = intent.getStringExtra("msgId");
			fileName = intent.getStringExtra("fileName");
			// pos must hold a decimal integer string; this parse runs before the try block, so
			// nothing here catches its failure.
			position = Integer.parseInt(intent.getStringExtra("pos"));
			context = getApplicationContext();
			AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] onHandleIntent  msgId:" + messageId + ", fileName:" + fileName + ", pos:" + position, 0);

			String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AtSmart" + File.separator + "MessageAttach";
			String path = basePath + File.separator + messageId;
			File dir = new File(path);
			file = new File(dir, fileName);
			// The check runs before mkdirs, so a msgId or fileName containing ".." that resolves
			// outside the base folder creates no directories and writes no file.
			if (!isInsideDirectory(new File(basePath), file)) {
				AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] onHandleIntent invalid attachment path. return end", 0);
				return;
			}
			dir.mkdirs();
			byte[] buff = new byte[4096];
			char[] chBuff = new char[4096];
			OutputStream out = null;
			InputStream in = null;
			InputStreamReader readStream = null;
			OutputStreamWriter writeStream = null;
			FileOutputStream fos = null;
			String s = null;
			int percent = 0;
			// Starts at -1 so the first chunk always broadcasts, even at 0 percent.
			int cPercent = -1;

			try {
				socket = SocketConnector.connect();
				in = socket.getInputStream();
				out = socket.getOutputStream();

				// Commands and replies are text in EUC-KR; the file body that follows is read as
				// raw bytes from the same stream.
				readStream = new InputStreamReader(in, "EUC-KR");
				writeStream = new OutputStreamWriter(out, "EUC-KR");

				fos = new FileOutputStream(file);

				s = "GETA\t" + messageId + "\t" + file.getName() + "\tM";
				s = s.trim();
				Log.d("AtSmart", "[AttachFileDownloadIntentService] GetAttach : " + s);

				writeStream.write(s);
				writeStream.flush();

				// A single read is taken as the whole reply; at end of stream nLen is -1, which
				// falls through to the 999 branch.
				int nLen = readStream.read(chBuff, 0, 4096);
				if (nLen >= 0 && new String(chBuff, 0, nLen).indexOf("ready") >= 0) {
					String cmd = new String(chBuff, 0, nLen).trim();
					// The reply is split on tabs: index 1 is the file name and index 2 the size;
					// with fewer fields this throws, and the catch reports 999.
					String temp[] = cmd.split("\t");
					String fileName1 = temp[1];
					String size = temp[2];
					AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] " + fileName1 + ":" + size, 0);
					writeStream.write("ok\t0\f");
					writeStream.flush();

					long recvSize = 0;
					long fileSize = Long.parseLong(size);
					while (true) {
						int nSize = in.read(buff, 0, 4096);
						if (nSize < 0)
							break;
						fos.write(buff, 0, nSize);
						fos.flush();
						recvSize += nSize;
						// Truncating cast, for example 995 of 1000 bytes gives 99.
						percent = (int) (((double)recvSize / fileSize)*100);

						// Clamps so that 100 is reported only once recvSize has reached fileSize.
						if(percent == 100 && recvSize < fileSize)
							percent = 99;

						// Broadcasts only on change, so a large file sends at most about 101
						// updates rather than one per 4096-byte chunk.
						if(cPercent != percent){
							cPercent = percent;

							sendState(cPercent);
							AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] Percent : " + cPercent + ", cPos:"+position+", fileName:"+file.getName(), 0);
						}

						// Stops as soon as the announced size arrives instead of waiting for the
						// socket to close, then acknowledges with the byte count.
						if (recvSize >= fileSize) {
							s = "ok\t" + recvSize + "\f";
							writeStream.write(s);
							writeStream.flush();
							break;
						}
					}
					// One more read after the final acknowledgement; what arrives is discarded,
					// and the call blocks until the server sends data or closes.
					in.read(buff, 0, 4096);
				} else {
					// The server did not answer "ready": report status 999 instead of a percentage
					sendState(999);
				}

			} catch (Exception err) {
				err.printStackTrace();
				// A failure after 100 was reached keeps the file and sends no 999; below 100 the
				// partial file is closed and deleted first.
				if (percent < 100) {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ignored) {}
						file.delete();
					}
					sendState(999);
				}
			}finally {
				// Finish.
				try {
					// Closing fos again after the catch has closed it is harmless; exceptions from
					// each close are swallowed separately so one failure does not skip the rest.
					if (fos != null)
						fos.close();
				} catch (Exception ignored) {}
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (Exception ignored) {}
				try {
					if (in != null) in.close();
				} catch (Exception ignored) {}
				try {
					if (out != null) out.close();
				} catch (Exception ignored) {}
				try {
					if (readStream != null) readStream.close();
				} catch (Exception ignored) {}
				try {
					if (writeStream != null) writeStream.close();
				} catch (Exception ignored) {}
				Log.d("AtSmart", "[AttachFileDownloadIntentService] ReceiveFileFinished");
			}
		} else {
			AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] onHandleIntent not intent param. return end", 0);
		}
	}

	/** Tells the screens this file's download state: a percentage, or 999 when it failed. */
	private void sendState(int state) {
		// Receivers get three strings in this order: the state, the list position from the pos
		// extra, and the file name.
		ArrayList<String> content = new ArrayList<String>();
		content.add(Integer.toString(state));
		content.add(Integer.toString(position));
		content.add(file.getName());
		Intent i = new Intent("msg_send_state");
		i.putStringArrayListExtra("content", content);
		i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	private static boolean isInsideDirectory(File base, File target) {
		try {
			// Appending the separator stops a sibling such as ".../MessageAttachX" from matching
			// the base ".../MessageAttach"; canonical paths resolve ".." and symbolic links before
			// the comparison.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the download is skipped.
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] destroy", 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppConfig.writeLog(context, "AtSmart", "[AttachFileDownloadIntentService] startCommand", 0);
		return super.onStartCommand(intent, flags, startId);
	}
}
