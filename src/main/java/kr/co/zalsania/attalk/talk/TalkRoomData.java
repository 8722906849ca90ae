/*
 * Holds one chat-room list entry in public fields, all set by the constructor.
 */
package kr.co.zalsania.attalk.talk;

public class TalkRoomData {
	public int unReadCount;
	public String roomId;
	public String userNames;
	public String userIds;
	public String lastMessage;
	public String talkDate;
	public String read;
	public String title;
	public boolean alarm;
	public int fixIndex;
	
	public TalkRoomData(String roomId, String userIds, String userNames, String talkDate, String lastMessage, String read, String title, int unReadCount, boolean alarm, int fixIndex) {
		this.roomId=roomId;
		this.userIds=userIds;
		this.userNames=userNames;
		this.talkDate=talkDate;
		this.lastMessage=lastMessage;
		this.read=read;
		this.title=title;
		this.unReadCount=unReadCount;
		this.alarm=alarm;
		this.fixIndex=fixIndex;
		// Reply previews drop their header up to the "!#%>" marker; for "<REPLY …!#%>hi",
		// lastMessage becomes "hi". lastMessage must not be null.
		if(lastMessage.startsWith("<REPLY ")) {
			this.lastMessage = lastMessage.substring(lastMessage.indexOf("!#%>") + 4);
		}
	}
}
