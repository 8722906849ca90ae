/*
 * Holds one bookmarked chat message (room id, chat id, date, content and custom content) plus
 * three view-state flags that every new instance starts with cleared.
 */
package kr.co.zalsania.attalk.talk;

public class BookmarkData {
    public boolean isCheck;
    public boolean isMoreOption;
    public boolean isParentEditMode;

    public String date;
    public String content;
    public String chatId;
    public String roomId;
    public String customContent;

    public BookmarkData(String roomId, String chatId, String date, String content, String customContent) {
        this.roomId = roomId;
        this.chatId = chatId;
        this.date = date;
        this.content = content;
        this.customContent = customContent;

        isCheck = false;
        isMoreOption = false;
        isParentEditMode = false;
    }
}
