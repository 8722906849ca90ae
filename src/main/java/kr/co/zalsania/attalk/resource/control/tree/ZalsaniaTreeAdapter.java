/*
 * Shows a tree of folders and items as a flat ListView by mapping each visible row position onto
 * the tree under root. The row count and the item at each row are computed on demand from each
 * folder's isExpanded flag, so a toggle followed by notifyDataSetChanged reshapes the list.
 * Folders are also indexed by key in folderMap, which addItem, removeItem and findTreeItem use to
 * find a parent, with key "0" standing for root. Building, drawing and touch handling of rows are
 * handed to the ZalsaniaTreeListener, and drawUserStatusIcon is a static helper for status icons.
 */
package kr.co.zalsania.attalk.resource.control.tree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class ZalsaniaTreeAdapter extends ArrayAdapter<Object> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	protected final String TAG = "TreeAdapter";
	/**
	 * Folder placement used by every sort; addItem and removeItem reuse the value last passed to
	 * sort(boolean).
	 */
	private boolean partFirst = false;
	/**
	 * Item of the most recent long press, kept so the click that can follow it on the same row is
	 * swallowed once.
	 */
	private TreeItem lastLongClickItem = null;
	private View bottomDummyView = null;

	private final int TREE_TYPE_FOLDER = 0;
	private final int TREE_TYPE_FILE = 1;
	private boolean editable = false;
	private boolean groupSelectable = false;

	/**
	 * Folders by key, used to look up parents; root is never put here, so it is reached only
	 * through key "0".
	 */
	protected HashMap<String, TreeFolder> folderMap = new HashMap<String, TreeFolder>();
	protected TreeFolder root;

	private final ZalsaniaTreeListener listener;
	private ListView listView;
	private int bottomMargin;

	public ZalsaniaTreeAdapter(Context context, ListView listView, ZalsaniaTreeListener listener, int bottomMargin)
	{
		// Resource ids are zero because getView builds rows through the listener and getCount
		// reads the tree, not the adapter's own array.
		super(context, 0, 0);
		// Root is created expanded so its direct children are the top rows; root itself is never a
		// row.
		root = new TreeFolder("0", "", null, null, "0");
		root.isExpanded = true;
		this.listener = listener;
		this.listView = listView;
		if(ResourceDefine.context == null)
			ResourceDefine.context = context.getApplicationContext();
		// bottomMargin is taken in dp and converted to pixels before being used as the list's
		// bottom padding.
		this.bottomMargin = ResourceDefine.dipToPx(bottomMargin);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(this);
		listView.setPadding(0, 0, 0, this.bottomMargin);
	}

	public void setEditable(boolean on)
	{
		editable = on;
	}

	public void setGroupSelectable(boolean on)
	{
		groupSelectable = on;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types, folder and file, so a recycled view always comes from the same kind and
		// carries the matching holder tag.
		return 2;
	}

	@Override
	public int getCount()
	{
		// Counts visible rows: an expanded folder A holding two items plus a file B gives 1 + 2 +
		// 1 = 4.
		return root.getChildCount();
	}

	@Override
	public Object getItem(int position)
	{
		// In that example position 2 resolves to A's second item, since A takes row 0 and its
		// items rows 1 and 2, leaving B at row 3.
		return root.getItemAtPosition(position);
	}

	public HashMap<String, TreeFolder> getFolderMap()
	{
		return folderMap;
	}

	/**
	 * Recursively puts every non-folder descendant of the folder with this key into userList as
	 * key to name; an unknown key adds nothing, and a repeated key keeps the last name seen.
	 */
	public void getSubUserList(String key, HashMap<String, String> userList)
	{
		TreeFolder f = folderMap.get(key);
		if (f == null)
			return;

		ArrayList<TreeItem> children = f.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			if (children.get(i).isFolder == true)
				getSubUserList(children.get(i).key, userList);
			else
				userList.put(children.get(i).key, children.get(i).name);
		}
	}

	public TreeFolder getRoot()
	{
		return root;
	}

	public TreeItem addItem(Object obj, String key, String name, String parentKey, boolean isFolder, String order)
	{
		// Returns null without changes when the parent key is unknown or one of that parent's
		// direct children already has this key; other parents are not checked.
		TreeFolder parent = (parentKey.equals("0")) ? root : folderMap.get(parentKey);
		if(parent == null)
			return null;

		ArrayList<TreeItem> children = parent.getChildren();
		for(int i=0; i<children.size(); i++)
		{
			if(children.get(i).key.equals(key))
				return null;
		}

		TreeItem item;
		if(isFolder)
		{
			item = new TreeFolder(key, name, obj, parent, order);
			// Registering the folder lets later items name it as their parent; a folder key reused
			// elsewhere replaces the earlier map entry.
			folderMap.put(key, (TreeFolder) item);
		}
		else
		{
			item = new TreeItem(key, name, obj, parent, order);
		}

		parent.addTreeItem(item);
		// Only the parent's subtree is re-sorted, using the stored partFirst.
		parent.sort(partFirst);

		return item;
	}

	public void removeItem(Object obj, String key, String parentKey)
	{
		TreeFolder parent = (parentKey.equals("0")) ? root : folderMap.get(parentKey);
		if(parent == null) return;

		ArrayList<TreeItem> children = parent.getChildren();
		TreeItem item = null;
		for(int i=0; i<children.size(); i++)
		{
			if(children.get(i).key.equals(key))
			{
				item = children.get(i);
				break;
			}
		}
		if(item == null) return;

		// remove also empties a removed folder's own children list before detaching it; an unknown
		// key returns before this point.
		parent.remove(item);
		parent.sort(partFirst);
	}

	public TreeItem findTreeItem(String key, String parentKey)
	{
		// Searches only the direct children of the given parent, not the whole tree.
		TreeFolder parent = (parentKey.equals("0")) ? root : folderMap.get(parentKey);
		if(parent == null) return null;

		ArrayList<TreeItem> children = parent.getChildren();
		for(int i=0; i<children.size(); i++)
		{
			if(children.get(i).key.equals(key))
				return children.get(i);
		}
		return null;
	}

	public void sort(boolean partFirst)
	{
		// Stored so later adds and removes sort the same way; TreeFolder.sort recurses into every
		// folder.
		this.partFirst = partFirst;
		root.sort(partFirst);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		TreeItem item = (TreeItem) getItem(position);
		return item.isFolder ? TREE_TYPE_FOLDER : TREE_TYPE_FILE;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		final int type = getItemViewType(position);
		View v = convertView;
		Object objectHolder = null;
		final TreeItem item = (TreeItem) getItem(position);

		int depth = 0;
		// Counts ancestors including root, so top-level rows get depth 1 and the listener receives
		// depth - 1 = 0.
		TreeFolder ptmp = item.parent;
		while(ptmp != null)
		{
			depth++;
			ptmp = ptmp.parent;
		}

		// A new row is built through the listener with its holder stored as tag; a recycled row
		// reuses its tag, which the two view types keep of the right kind.
		if(convertView == null)
		{
			if(type == TREE_TYPE_FOLDER)
			{
				v = listener.getItemView(LayoutInflater.from(getContext()), true, parent);
				objectHolder = listener.getFolderViewHolder(v);
				v.setTag(objectHolder);
			}
			else
			{
				v = listener.getItemView(LayoutInflater.from(getContext()), false, parent);
				objectHolder = listener.getFileViewHolder(v);
				v.setTag(objectHolder);
			}
		}
		else
			objectHolder = convertView.getTag();

		listener.draw(objectHolder, parent,  depth - 1, item, item.obj, position);

		return v;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, int position, long id)
	{
		final TreeItem item = root.getItemAtPosition(position);
		// The long press returns false, leaving the event unconsumed, so a click on the same row
		// may follow; it is dropped here once and the marker cleared.
		if(lastLongClickItem != null && lastLongClickItem == item)
		{
			lastLongClickItem = null;
			return;
		}

		if(item.isFolder)
		{
			TreeFolder f = (TreeFolder) item;
			// Callbacks see the state before the toggle, so an expanded folder reports collapse;
			// notifyDataSetChanged then makes the list re-read the changed row count.
			if(f.isExpanded)
				listener.OnPartCollapse(f.obj, item);
			else
				listener.OnPartExpand(f.obj, item);
			f.expand();
			ZalsaniaTreeAdapter.this.notifyDataSetChanged();
		}
		else
			listener.OnUserTouch(item.obj, position, item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		TreeItem item = root.getItemAtPosition(position);
		Log.d("AtSmart", "[ZalsaniaTreeAdapter] onItemLongClick isFolder:"+item.isFolder+", name:"+item.name);
		// Folders react to a long press only when editing or group selection is on, while items
		// always reach the listener; both paths return false, leaving the event unconsumed.
		if (editable == false && groupSelectable == false && item.isFolder == true)
			return false;
		listener.OnLongTouch(item.obj, item); 
		lastLongClickItem = item;
		return false;
	}

	public static void drawUserStatusIcon(int imviewMobileStatus,
										   int imviewPcStatus,
										   int imviewPhoneStatus,
										   int imviewIpPhoneStatus,
										   ImageView mobile,
										   ImageView pc,
										   ImageView phone,
										   ImageView ipphone,
										   boolean pcClient,
										   boolean phoneClient,
										   boolean ipPhoneClient,
										   boolean mobileClient,
										   int subStatus)
	{
		// Each of the four icons is hidden when its client flag is false; otherwise its status
		// value picks a drawable, with unlisted values falling back to the offline image.
		if(!mobileClient)
			mobile.setVisibility(View.GONE);
		else
		{
			mobile.setVisibility(View.VISIBLE);

			switch (imviewMobileStatus)
			{
			case 0: // Offline
			default:
				mobile.setImageResource(R.drawable.ic_status_list_mobile_offline);
				break;
			case 1: // Online
				mobile.setImageResource(R.drawable.ic_status_list_mobile_online);
				break;
			case 2: // Away
				// For statuses 2 and 3, subStatus 54 or 55 selects the vacation or education
				// drawable in place of the usual one.
				if(subStatus == 54 || subStatus == 55)
					mobile.setImageResource(R.drawable.ic_status_list_mobile_vacation);
				else
					mobile.setImageResource(R.drawable.ic_status_list_mobile_away);
				break;
			case 3: // Busy
				if(subStatus == 54 || subStatus == 55)
					mobile.setImageResource(R.drawable.ic_status_list_mobile_education);
				else
					mobile.setImageResource(R.drawable.ic_status_list_mobile_other);
				break;
			case 4: // Phone
				mobile.setImageResource(R.drawable.ic_status_list_mobile_phone);
				break;
			case 5: // Meeting
				mobile.setImageResource(R.drawable.ic_status_list_mobile_meeting);
				break;
			}
		}

		if(!pcClient)
			pc.setVisibility(View.GONE);
		else
		{
			pc.setVisibility(View.VISIBLE);

			switch (imviewPcStatus)
			{
			case 0: // Offline
			default:
				pc.setImageResource(R.drawable.ic_status_list_pc_offline);
				break;
			case 1: // Online
				pc.setImageResource(R.drawable.ic_status_list_pc_online);
				break;
			case 2: // Away
				if(subStatus == 54 || subStatus == 55)
					pc.setImageResource(R.drawable.ic_status_list_pc_vacation);
				else
					pc.setImageResource(R.drawable.ic_status_list_pc_other);
				break;
			case 3: // Busy
				if(subStatus == 54 || subStatus == 55)
					pc.setImageResource(R.drawable.ic_status_list_pc_education);
				else
					pc.setImageResource(R.drawable.ic_status_list_pc_away);
				break;
			case 4: // Phone
				pc.setImageResource(R.drawable.ic_status_list_pc_phone);
				break;
			case 5: // Meeting
				pc.setImageResource(R.drawable.ic_status_list_pc_meeting);
				break;
			}
		}

		if(!phoneClient)
			phone.setVisibility(View.GONE);
		else
		{
			phone.setVisibility(View.VISIBLE);
			// Phone and IP phone icons handle only statuses 1 and 3; every other value, including
			// 2, 4 and 5, shows the offline image.
			switch (imviewPhoneStatus)
			{
			case 1: // Online
				phone.setImageResource(R.drawable.ic_status_list_phone_online);
				break;
			case 3: // Phone
				phone.setImageResource(R.drawable.ic_status_list_phone_ing);
				break;
			case 0: // Offline
			default:
				phone.setImageResource(R.drawable.ic_status_list_phone_offline);
				break;	
			}
		}

		if(!ipPhoneClient)
			ipphone.setVisibility(View.GONE);
		else
		{
			ipphone.setVisibility(View.VISIBLE);
			switch (imviewIpPhoneStatus)
			{
			case 1: // Online
				ipphone.setImageResource(R.drawable.ic_status_list_ipphone_online);
				break;
			case 3: // Phone
				ipphone.setImageResource(R.drawable.ic_status_list_ipphone_ing);
				break;
			case 0: // Offline
			default:
			    ipphone.setImageResource(R.drawable.ic_status_list_ipphone_offline);
			    break;	
			}
		}
	}
}
