package kr.co.zalsania.attalk.talk;

/**
 * Receives outgoing chat text and file sends. The multi-file variant takes arrays of file paths
 * and file names.
 */
public interface TalkMessageEventListener {
	void onSendTalk(String chatId, String userId, String userName, String nickName, String date, String text, String roomId, String userIds, String userNames);
	void onSendFile(String chatId, String userId, String userName, String nickName, String date, String filePath, String fileName, String roomId, String userIds, String userNames);
	void onSendFiles(String chatId, String userId, String userName, String nickName, String date, String[] filePaths, String[] fileNames, String roomId, String userIds, String userNames);
}
