/*
 * Handles server protocol messages for the chat service. Notes from GetNoteListResponse or
 * GetUnReadNoteListResponse are parsed, checked against the local database, stored, acknowledged
 * with "SUCCESS\t" plus their invokeId and announced to views. Notifications are stored as alarms
 * and acknowledged with "EventSuccess". On CONFIG_END it starts two background threads. One polls
 * config for a token URL and stores a bearer token in BaseDefine.refJwtToken. The other blocks
 * until that token is non-empty, then fetches a key/value map into CustomDefine.mapCounsel, while
 * the receiving thread asks the server for notifications newer than the last stored one.
 */
package kr.co.zalsania.atsmart.basic.processor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kr.co.zalsania.atsmart.basic.CustomDefine;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.AtTalkServiceCustomProtocol;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtTalkServiceHit extends AtTalkServiceCustomProtocol {

    /**
     * Shared instance created by init; later init calls keep the first one, though the public
     * constructor still allows other instances.
     */
    private static AtTalkServiceHit instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new AtTalkServiceHit(context);
        }
    }

    public AtTalkServiceHit(Context context) {
        super(context);
    }


    private HashMap<String, RoomData> personalRoomList = null;
    private boolean isFirst = false;

    /**
     * Dispatches on the method name; every branch reads its payload from param and replies on
     * recvSocket. Note branches need exactly three params with the JSON array at index 1, while
     * NotificationEvent reads its object from index 0.
     */
    @Override
    public void onReceive(String aMethod, ArrayList<String> param, AtTalkServiceSocket recvSocket, boolean displayable) {
    	// Since && binds tighter than ||, each method name is paired with its own size check.
    	if(aMethod.equals("GetNoteListResponse") && param.size() == 3 || aMethod.equals("GetUnReadNoteListResponse") && param.size() == 3) {
    		try {
				JSONArray noteArray = new JSONArray(param.get(1));
				for(int index = 0; index < noteArray.length(); index++) {
					JSONObject json = noteArray.getJSONObject(index);
					
					String invokeId = json.getString("invokeId");
					// A JSON null is coerced by getString to the text "null", so such entries are
					// skipped without any acknowledgement.
					if(invokeId == null || invokeId.equals("null")) continue;
					
					// With the message tab turned off, the note is acknowledged but neither stored
					// nor announced.
					if(!BaseDefine.Use(R.string.UseMessageTab)) {
						recvSocket.send("SUCCESS\t" + invokeId);
						continue;
					}
					
					String noteMessage = json.getString("message");
					if(noteMessage == null || noteMessage.equals("null")) continue;

					String noteCode = json.getString("noteCode");

					// The message needs at least four tab-separated fields: field 0 holds
					// newline-separated receiver id, sender id and sender name, field 1 the date
					// and field 3 the body. For "u1\nu2\nKim\tT\tx\tbody" this gives receivedId
					// u1, senderId u2, senderName Kim and body "body".
					String[] splitMessage = noteMessage.split("\t");
					String info = splitMessage[0];
					String[] infoContents = info.split("\n");
					
					String senderId = "";
					String senderName = "";
					String receivedId = infoContents[0];
		        	if(infoContents.length > 1) senderId = infoContents[1];
		        	if(infoContents.length > 2) senderName = infoContents[2];
		        	
		        	// The date is converted from server time to local time unless the
		        	// sync-server-time option is on, in which case it is kept as sent.
		        	String receiveDate = (!BaseDefine.getUseSyncServerTime()) ? StringUtil.remoteTimeToLocal(splitMessage[1]) : splitMessage[1];
					String contentMessage = splitMessage[3];
					// Everything from the first "{RTF}" marker on is dropped. Line endings are
					// then normalised to "\n" so the split below sees one separator; "\r\n" must
					// be replaced before "\r", or each CRLF would turn into two newlines.
					if(contentMessage.indexOf("{RTF}") >= 0) {
						contentMessage = contentMessage.substring(0, contentMessage.indexOf("{RTF}"));
						contentMessage = contentMessage.replaceAll("\r\n", "\n");
						contentMessage = contentMessage.replaceAll("\r", "\n");
					}
					
					// with five or more lines the content starts with: note code, file path, title, receiver list
					String[] contents = contentMessage.split("\n");
					String filePath;
					String noteTitle;
					String receiverList;
					// Short bodies keep the noteCode from the JSON and empty file, title and
					// receiver values; the loop below starts at index 4 and does not run, so the
					// body stays whole.
					if(contents.length < 5) {
						contentMessage.equals("[COLOECT_UNREAD]");
						filePath = "";
						noteTitle = "";
						receiverList = "";
					}
					else {
						noteCode = contents[0];
						filePath = contents[1];
						noteTitle = contents[2];
						receiverList = contents[3];
						contentMessage = "";
					}

					// Lines from index 4 onward are rejoined with "\n" to form the body, e.g.
					// lines [c, p, t, r, "a", "b"] give "a\nb".
					for(int i = 4; i < contents.length; i++) {
						if(!contentMessage.equals("")) contentMessage += "\n";
						contentMessage += contents[i];
					}
					
					// Keeps only the part after the last '/' or, when there is no '/', after the
					// last backslash, so "C:\docs\a.txt" becomes "a.txt".
					String fileName = filePath;
					if(fileName.indexOf("/") >= 0) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					else if(fileName.indexOf("\\") >= 0) {
						fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
					}

					boolean duplicated = false;
					try {
						// A non-zero result means a message with this note code and receiver is
						// already stored.
						duplicated = Database.instance().selectMessageInfo(noteCode, receivedId) != 0;
					} catch (Exception e) {
						// a failed lookup is treated as a new note
                    }
					
					// A duplicate is acknowledged at once and normally skipped. A
					// "[COLOECT_UNREAD]" body instead updates the read and collect state for the
					// code, then falls through, so it is acknowledged again below and may notify
					// views.
					if(duplicated) {
						recvSocket.send("SUCCESS\t" + invokeId);
						if(!contentMessage.equals("[COLOECT_UNREAD]")) {
							continue;
						}
						else {
				    		Database.instance().updateMessageReadAndCollect(noteCode);	
						}
					}
					
					boolean read = false;
					boolean collect = false;
				    // read is set only when the note is addressed to the current user; collect is
				    // set only when that user also appears in the receiver list. Receivers are
				    // '/'-separated entries of the form id\rest, and entries without a backslash
				    // are skipped; "u1\Kim/u2\Lee" yields ids u1 and u2.
				    if(StringUtil.isMe(receivedId)) {
				    	read = true;
				    	String[] receivers = receiverList.split("/");
				    	for(int i = 0; i < receivers.length; i++) {
				    		int slashIndex = receivers[i].indexOf('\\');
				    		if(slashIndex < 0) continue;
				    		String userId = receivers[i].substring(0, slashIndex);
				    		if(StringUtil.isMe(userId)) {
				    			collect = true;
				    			break;
				    		}
				    	}
				    }
					
				    // "[COLOECT_UNREAD]" bodies are never stored as messages.
				    if(!contentMessage.equals("[COLOECT_UNREAD]")) {
				    	Database.instance().insertMessage(noteCode, receivedId, senderId, senderName, "", contentMessage, noteTitle, receiverList, fileName, read, receiveDate, collect);
				    }

				    recvSocket.send("SUCCESS\t" + invokeId);

					// The bundle carries sender id, an empty value and receiver id, while indices
					// 3 and 4 stay null. Views are notified only when displayable is false.
					String[] bundle = new String[5];
					bundle[0] = senderId;
					bundle[1] = "";
					bundle[2] = receivedId;					
					if(!displayable) {
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_MESSAGE, bundle, 0, 0);
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
					}
				}
			} catch (JSONException e) {
				// The catch wraps the whole loop, so one malformed entry stops processing of the
				// rest of the batch.
				Log.e(TAG, e.getMessage(), e);
			}
    	}
		else if (aMethod.equals("CONFIG_END")) {
			// Both requests can block in sleep loops for a long time, so they run on their own
			// threads, while the notification list request is sent right away on the receiving
			// thread.
			new Thread() {
				public void run() {
					requestJWT();
				}
			}.start();

            new Thread() {
                public void run() {
                    requestConsultCode();
                }
            }.start();

			RequestNotiList(recvSocket);
        }
		else if(aMethod.equals("NotificationEvent")) {
			try {
				JSONObject json = new JSONObject(param.get(0));
				
				String notiCode = json.getString("notiCode");
				// Without a notiCode the event is dropped and not acknowledged.
				if(notiCode == null || notiCode.equals("null")) return;
				String senderName = json.getString("senderName");
				String systemName = json.getString("systemName");
				String notiTitle = json.getString("notiTitle");
				String notiContents = json.getString("notiContents");
				String linkUrl = json.getString("linkUrl");
				String sendDate = json.getString("sendDate");
				String alertType = json.getString("alertType");
				
				// The alarm is stored under the current user's id before the acknowledgement. The
				// views then get a bundle laid out in the same order as the insertAlarm arguments,
				// followed by an alarm-tab badge update.
				Database.instance().insertAlarm(notiCode, BaseDefine.getMyId(), senderName, sendDate, notiTitle, notiContents, linkUrl);
				recvSocket.send("EventSuccess\t");

				String[] bundle = new String[7];
				bundle[0] = notiCode;
				bundle[1] = BaseDefine.getMyId(); 
				bundle[2] = senderName;
				bundle[3] = sendDate;
				bundle[4] = notiTitle;
				bundle[5] = notiContents;
				bundle[6] = linkUrl;
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_NOTIFY, bundle, 0, 0);
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_ALARM, 1);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		else if(aMethod.equals("GetNotiListResponse")) {
			try {
				JSONArray notiArray = new JSONArray(param.get(1));
				for(int index = 0; index < notiArray.length(); index++) {
					JSONObject json = notiArray.getJSONObject(index);
					
					String notiCode = json.getString("notiCode");
					if(notiCode == null || notiCode.equals("null")) continue;
					
					// Alarms already stored are only acknowledged, which keeps repeated list
					// responses from duplicating rows.
					if(Database.instance().selectAlarm(notiCode).size() > 0) {
						recvSocket.send("EventSuccess\t" + json.getString("invokeId"));
						continue;
					}
					
					String invokeId = json.getString("invokeId");
					String senderName = json.getString("senderName");
					String systemName = json.getString("systemName");
					String notiTitle = json.getString("notiTitle");
					String notiContents = json.getString("notiContents");
					String linkUrl = json.getString("linkUrl");
					String sendDate = json.getString("sendDate");
					String alertType = json.getString("alertType");
					
					Database.instance().insertAlarm(notiCode, BaseDefine.getMyId(), senderName, sendDate, notiTitle, notiContents, linkUrl);
					// A badge update is sent for each newly stored alarm, not once per batch.
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_ALARM, 1);
					
					recvSocket.send("EventSuccess\t" + invokeId);
				}
            }
            catch(JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
		}
	}

	@Override
	public void setSecretId(String secretId) {
		
	}

	@Override
	public String getSecretId() {
		return null;
	}

	@Override
	public boolean Passport_Process() {
        Log.d("asdf","attalkservice passport 2");
        String strPass = BaseDefine.getEncodedPerference("STONE_PASS", "pass");
        return strPass != null && !strPass.equals("");
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onConnected(AtTalkServiceSocket sendSocket) {
		
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public void setCert(String aCert, AtTalkServiceSocket aSocket) {
		
	}

	@Override
	public void destroy() {
		
	}

	/**
	 * Asks for notifications after the last stored notification date, or after the fixed timestamp
	 * literal when none is stored. Each request carries a fresh random UUID.
	 */
	protected void RequestNotiList(AtTalkServiceSocket socket) {
		String myId = BaseDefine.getEncodedPerference("LoginInfo", "id").trim();
    	String lastRecvTime = Database.instance().GetLastNotiDate();
    	if(lastRecvTime.isEmpty()) {
    		socket.send("GetNotiList" + "\t" + UUID.randomUUID().toString() + "\t" + 19750114000000000l);
    	}
    	else {
    		socket.send("GetNotiList" + "\t" + UUID.randomUUID().toString() + "\t" + lastRecvTime);
    	}
    }

    /**
     * Plain data holders; as non-static inner classes they need an enclosing AtTalkServiceHit
     * instance to be created.
     */
    public class RoomData {
        public String roomId;
        public String roomName;
        public String userIds;
        public String userNames;
        public int roomType;
    }

    public class ChatData {
        public String chatId;
        public String roomId;
        public String senderId;
        public String senderName;
        public String sendDate;
        public String content;
    }

    /**
     * Fetches a bearer token and stores it in BaseDefine.refJwtToken, retrying until one arrives.
     * The retry delay is TOKEN_EXPIRATION in seconds, e.g. "600" gives 600000 ms, and defaults to
     * 3600 s. The product is computed in int, so values above 2147483 overflow before being
     * widened to long.
     */
    protected void requestJWT() {

        long retryMillis;

        String value = Database.instance().selectConfig("TOKEN_EXPIRATION");
        if(!value.isEmpty()) {
            retryMillis = Integer.parseInt(value) * 1000;
        }
        else {
            retryMillis = 3600 * 1000;
        }

        String strAddr = Database.instance().selectConfig("TOKEN_REQUEST_URL");
        // Polls config once a second until TOKEN_REQUEST_URL is set; an interruption becomes a
        // RuntimeException that ends the thread.
        while((strAddr != null && strAddr.equals("")) || strAddr == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            strAddr = Database.instance().selectConfig("TOKEN_REQUEST_URL");
        }

        String id = BaseDefine.getEncodedPerference("LoginInfo", "id");
        String pass = BaseDefine.getEncodedPerference("LoginInfo", "password");

        // The placeholders are replaced with the URL-encoded login id and password before the
        // request is made.
        strAddr = strAddr.replace("<USER_ID>", Uri.encode(id));
        strAddr = strAddr.replace("<USER_PASSWORD>", Uri.encode(pass));

        do {
            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            String inputLine = null;

            try {
                url = new URL(strAddr);
                boolean isHttps = strAddr.startsWith("https");

                if(isHttps) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    });

                    // A TLSv1.2 context initialised with default key managers, trust managers and
                    // random source.
                    SSLContext context = SSLContext.getInstance("TLSv1.2");
                    context.init(null, null, null);

                    httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());
                    conn = httpsURLConnection;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // Connect and read each time out after 5 seconds, which throws into the catch
                // below and leads to a retry.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);

                conn.connect();
                if (conn instanceof HttpURLConnection) {
                    conn.setInstanceFollowRedirects(false);
                }

                is = conn.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                // Each response line overwrites the token with "Bearer " plus that line, so the
                // last line wins.
                while ((inputLine = br.readLine()) != null) {
                    String jwt = "Bearer " + inputLine;
                    BaseDefine.refJwtToken.set(jwt);
                }
            }
            catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            finally {
                if(is != null) {
                    try {
                        is.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(isr != null) {
                    try {
                        isr.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(br != null) {
                    try {
                        br.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(conn != null) {
                    try {
                        conn.disconnect();
                    }
                    catch(Exception e) {
                    }
                }
            }

            // no token received yet: wait and request again
            try {
                // While the token is still empty, the thread sleeps retryMillis and loops, since
                // continue in a do-while jumps to the always-true condition. Once a token is set,
                // the loop ends at the break.
                if(BaseDefine.refJwtToken.get() == null || BaseDefine.refJwtToken.get().isEmpty()) {
                    Thread.sleep(retryMillis);
                    continue;
                }
            }
            catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }
            break;
        }
        while(true);
    }

    /**
     * Waits for CONSULT_CODE_URL and then for a token, and makes a single GET. Every key/value
     * pair in the response is merged into CustomDefine.mapCounsel, and later keys overwrite
     * earlier ones.
     */
    protected void requestConsultCode() {

        String strAddr = Database.instance().selectConfig("CONSULT_CODE_URL");

        try {
            while((strAddr != null && strAddr.equals("")) || strAddr == null) {
                Thread.sleep(1000);

                strAddr = Database.instance().selectConfig("CONSULT_CODE_URL");
            }
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        do {
            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            String inputLine = null;

            try {
                url = new URL(strAddr);
                boolean isHttps = strAddr.startsWith("https");

                if(isHttps) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    });

                    SSLContext context = SSLContext.getInstance("TLSv1.2");
                    context.init(null, null, null);

                    httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());
                    conn = httpsURLConnection;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");

                String jwt = BaseDefine.refJwtToken.get();
                // Blocks here until requestJWT has stored a token; the connection object already
                // exists but is not yet connected.
                while((jwt != null && jwt.equals("")) || jwt == null) {
                    Thread.sleep(1000);

                    jwt = BaseDefine.refJwtToken.get();
                }

                conn.setRequestProperty("User-Agent","ZALSANIA/Android");
                conn.setRequestProperty("Authorization", jwt);
                conn.setDoInput(true);

                conn.connect();
                if (conn instanceof HttpURLConnection) {
                    conn.setInstanceFollowRedirects(false);
                }

                is = conn.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                while ((inputLine = br.readLine()) != null) {
                    try {
                        // Each response line must be a JSON array of objects. A JSONException is
                        // rethrown, caught by the outer handler and logged, so later lines are
                        // skipped while pairs already merged stay in the map.
                        JSONArray jsonArray = new JSONArray(inputLine);
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Iterator<String> iterator = jsonObject.keys();
                            while(iterator.hasNext()) {
                                String key = iterator.next();
                                String value = jsonObject.getString(key);
                                CustomDefine.mapCounsel.put(key, value);
                            }
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            finally {
                if(is != null) {
                    try {
                        is.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(isr != null) {
                    try {
                        isr.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(br != null) {
                    try {
                        br.close();
                    }
                    catch(Exception e) {
                    }
                }

                if(conn != null) {
                    try {
                        conn.disconnect();
                    }
                    catch(Exception e) {
                    }
                }
            }

            // The loop always exits after one attempt, whether or not it succeeded.
            break;
        }
        while(true);
    }
}
