/*
 * Pairs a click type code with the bookmark and the row view it was bound to, so one shared
 * listener can tell which control fired on which item.
 */
package kr.co.zalsania.attalk.talk.bookmark;

import android.view.View;

import kr.co.zalsania.attalk.talk.BookmarkData;

public class BookmarkEventTag {
    public BookmarkData data;
    public View view;

    public int type;
    static public int BOOKMARK_CHECK = 1;
    static public int BOOKMARK_EDIT = 2;
    static public int BOOKMARK_RENAME = 3;
    static public int BOOKMARK_DELETE = 4;
    public BookmarkEventTag(int type, BookmarkData data, View view) {
        this.type = type;
        this.data = data;
        this.view = view;
    }
}
