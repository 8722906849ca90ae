/*
 * Keeps process-wide per-second byte counters for receiving and sending in static fields. Callers
 * ask getAvailable*Size how much of a wanted length fits in the current second's budget, then
 * report what they actually moved with set*Size. A counter resets when the wall-clock second
 * changes.
 */
package kr.co.zalsania.attalk.base.socket;

public class ProxyBandwidthManager {
	public static int MAX_RECEIVE_SIZE_PER_SECOND = 10240000;
	public static int MAX_SEND_SIZE_PER_SECOND	 = 10240000;
	
	private static long recvSeconds = 0l;
	private static long totalRecvSize = 0l;

	private static long sendSeconds = 0l;
	private static long totalSendSize = 0l;
	
	public static void setRecvSize(int length){
		long current = System.currentTimeMillis();
		long currentSeconds = current / 1000l;
		// A new second discards the old total; for example, 5000 bytes recorded in second 100 are
		// forgotten by the first call in second 101.
		if(recvSeconds != currentSeconds) {
			recvSeconds = currentSeconds;
			totalRecvSize = 0l;
		}
		totalRecvSize += (long)length;
	}
	
	public static int getAvailableRecvSize(int length){
		long current = System.currentTimeMillis();
		long currentSeconds = current / 1000l;
		
		if(recvSeconds == currentSeconds) {
			// Example: with the limit at 10240000 and 10239000 bytes used, 1000 remain, so a
			// request for 4096 gets 1000.
			int available = (int)(MAX_RECEIVE_SIZE_PER_SECOND - totalRecvSize);
			
			if(available < 0) {
				return 0;
			}
			if(available > length) {
				return length;
			} else {
				return available;
			}
		} else {
			// Nothing has been recorded for this second yet, so the whole request is allowed.
			return length;
		}
	}
	
	public static void setSendSize(int length){
		long current = System.currentTimeMillis();
		long currentSeconds = current / 1000l;
		if(sendSeconds != currentSeconds) {
			sendSeconds = currentSeconds;
			totalSendSize = 0l;
		}
		totalSendSize += (long)length;
	}
	
	public static int getAvailableSendSize(int length){
		long current = System.currentTimeMillis();
		long currentSeconds = current / 1000l;
		
		if(sendSeconds == currentSeconds) {
			// Same budget arithmetic as the receive side, using the send counter.
			int available = (int)(MAX_SEND_SIZE_PER_SECOND - totalSendSize);
			
			if(available < 0) {
				return 0;
			}
			if(available > length) {
				return length;
			} else {
				return available;
			}
		} else {
			return length;
		}
	}
}
