/*
 * Callbacks the tree adapter relies on: creating row views and holders for each kind, drawing a
 * row with its depth and item, and reacting to taps, long presses and folder expand or collapse.
 */
package kr.co.zalsania.attalk.resource.control.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ZalsaniaTreeListener
{
	View getItemView(final LayoutInflater inflater, final boolean isFolder, final ViewGroup parent);
	Object getFolderViewHolder(final View v);
	Object getFileViewHolder(final View v);
	void draw(final Object objectHolder, final ViewGroup parent, final int depth,
			  final TreeItem treeItem, final Object extraObject, final int index);
	void OnUserTouch(Object extraObject, int position, TreeItem item);
	void OnPartExpand(Object extraObject, TreeItem item);
	void OnPartCollapse(Object extraObject, TreeItem item);
	void OnLongTouch(Object extraObject, TreeItem item);
}
