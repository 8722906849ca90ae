/*
 * Receives the addMenu name of the row a user tapped.
 */
package kr.co.zalsania.attalk.resource.popupmenu;

public interface ZalsaniaPopupMenuListener {
	public void onMenuSelected(String tag);
}
