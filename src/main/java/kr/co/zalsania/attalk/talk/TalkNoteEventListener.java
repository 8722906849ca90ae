/*
 * Callbacks for a new note at a path, long presses on messages or files, opening a document, and
 * supplying a menu id and name.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Activity;

import java.io.File;

public interface TalkNoteEventListener {
	void onNewNote(String path);
	void onLongClickMessage(String userId, File msgFile, char userType, String bookmark, String menuID);
	void onLongClickFile(File file, char userType, String bookmark, String menuID);
	void openDocument(File file, Activity act, String bookmark, String menuID);
	String getMenuId();
	String getMenuName();
}
