package kr.co.zalsania.attalk.talk;

/**
 * Receives outgoing chat text and file sends. The multi-file variant takes arrays of source files
 * and file types.
 */
public interface TalkMessageEventListener {
	void onSendTalk(String userId, String userName, String userImage, String roomId, String text, String type, String moId, String obId, String transmitType);
	void onSendFile(String userId, String userName, String userImage, String roomId, String sourceFile, String fileType, String moId, String obId, String attach, String transmitType);
	void onSendFiles(String userId, String userName, String userImage, String roomId, String sourceFile[], String fileType[], String moId, String obId, String attach, String transmitType);
}
