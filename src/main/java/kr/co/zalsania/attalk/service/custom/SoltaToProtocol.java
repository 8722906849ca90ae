package kr.co.zalsania.attalk.service.custom;

import android.content.Context;
import android.util.Log;

import com.soltato.e2e.MagicSE2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.AtTalkServiceCustomProtocol;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;

/**
 * End-to-end encryption of the messenger socket with MagicSE2, used when talkConfig
 * "useSoltaToEncoding" is "Y". On connect HI is held back: the server sends its certificate
 * ("Cert\t<cert>"), the client makes a session key and sends it encrypted for that certificate
 * ("SessionKey\t<key>"), the server answers "SessionKey\t<hash>", and once the hash matches HI goes
 * out. From then on every line sent is encrypted and every line received decrypted with the key.
 * A failed step closes the socket rather than talk in clear text.
 */
public class SoltaToProtocol extends AtTalkServiceCustomProtocol {
	protected MagicSE2 magicSE = new MagicSE2();
	protected byte[] cert = null;
	protected String newSessionKey = null;
	protected String sessionKey = null;
	protected String secretId = "";

	public SoltaToProtocol(Context context){
		super(context);
		try {
			magicSE.MagicSE_Init(context);
		} catch (Exception e) {
			Log.e(TAG, "SoltaToProtocol init", e);
		}
	}

	@Override
	public boolean onServerSocketConnected(AtTalkServiceSocket socket){
		reset();
		return false;
	}

	@Override
	public String onSend(String msg){
		if(sessionKey == null)
			return msg;
		try {
			return magicSE.MagicSE_EncData(msg, sessionKey.getBytes());
		} catch (Exception e) {
			Log.e(TAG, "SoltaToProtocol onSend", e);
			return "";
		}
	}

	@Override
	public String onReceiveRawString(String data){
		if(sessionKey == null)
			return data;
		try {
			return new String(magicSE.MagicSE_DecData(data, sessionKey), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "SoltaToProtocol onReceiveRawString", e);
			return "";
		}
	}

	@Override
	public void onReceive(String type, ArrayList<String> parsed, AtTalkServiceSocket socket, boolean isMessages) {
		if(sessionKey != null || parsed.isEmpty())
			return;
		if(type.equals("Cert")) {
			setCert(parsed.get(0), socket);
		}
		else if(type.equals("SessionKey") && newSessionKey != null) {
			try {
				String hash = magicSE.MagicSE_HandShakeSessionKey(parsed.get(0), cert);
				if(!hash.equals(newSessionKey)) {
					Log.d(TAG, "SoltaToProtocol session key mismatch");
					socket.close();
					return;
				}
				String id = BaseDefine.getMyId();
				sessionKey = newSessionKey;
				socket.send("HI\t" + BaseDefine.encryptor.getSender(id, getSecretId()) + "\tAndroid" + "\t" + BaseDefine.gmsToken + "\t" + BaseDefine.getUUID(context));
				onConnected(socket);
			} catch (Exception e) {
				Log.e(TAG, "SoltaToProtocol handshake", e);
				socket.close();
			}
		}
	}

	@Override
	public void setCert(String s, AtTalkServiceSocket socket) {
		try {
			cert = s.getBytes();
			newSessionKey = magicSE.MagicSE_MakeSessionKey(UUID.randomUUID().toString(), null, cert);
			socket.send("SessionKey\t" + magicSE.MagicSE_GetEncSessionKey(s));
		} catch (Exception e) {
			Log.e(TAG, "SoltaToProtocol setCert", e);
			socket.close();
		}
	}

	@Override
	public void setSecretId(String secretId) {
		this.secretId = secretId;
		if(AtTalkService.getSessionIdChangedListener() != null)
			AtTalkService.getSessionIdChangedListener().onSessionIdChanged(secretId);
	}

	@Override
	public String getSecretId() {
		return secretId;
	}

	@Override
	public void onConnected(AtTalkServiceSocket socket) {
		Log.d(TAG, "SoltaToProtocol secured");
	}

	@Override
	public void onDisconnected() {
		reset();
	}

	@Override
	public void reset() {
		newSessionKey = null;
		sessionKey = null;
	}

	@Override
	public void destroy() {
		reset();
	}
}
