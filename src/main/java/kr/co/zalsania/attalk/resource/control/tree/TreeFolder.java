package kr.co.zalsania.attalk.resource.control.tree;

import java.util.ArrayList;

/**
 * TreeFolder is parent folder of list
 */
public class TreeFolder extends TreeItem
{
	protected final String TAG = "TreeAdapter";
	private final ArrayList<TreeItem> children; // children TreeItem object reference
	public boolean isExpanded = false; // expand status
	
	/**
	 * initialize TreeFolder object.
	 * @param key unique key for TreeFolder 
	 * @param name folder name
	 * @param obj reference object
	 * @param parent parent TreeFolder
	 * @param order order
	 */
	public TreeFolder(String key, String name, Object obj, TreeFolder parent, String order)
	{
		super(key, name, obj, parent, order);
		isFolder = true;
		children = new ArrayList<TreeItem>();
	}
	
	/**
	 * get Children TreeItem collection.
	 * @return TreeItem collection
	 */
	public ArrayList<TreeItem> getChildren()
	{
		return this.children;
	}
	
	/**
	 * Add TreeItem object to children array
	 * @param item TreeItem object to add
	 */
	public void addTreeItem(TreeItem item) 
	{
		children.add(item);
	}
	
	/**
	 * Remove TreeItem obejct from children array.
	 * if object is folder then remove linked children object.
	 * @param item child TreeItem
	 */
	public void remove(TreeItem item)
	{
		if(item.isFolder)
			((TreeFolder) item).clearChild();
		children.remove(item);
	}
	
	public void clearChild()
	{
		children.clear();
	}
	
	/**
	 * Remove Tree item using parent node.
	 * @param item TreeItem
	 */
	public void removeChild(TreeItem item)
	{
		item.parent.children.remove(item);
	}
	
	/**
	 * get Item (not only current, but also opened children folder that its parent has) object to display. 
	 * @param position index position
	 * @return TreeItem object to display.
	 */
	public TreeItem getItemAtPosition(int position) 
	{
		TreeItem item = this;
		if(isExpanded)
		{
			for(int i=0; i<children.size(); i++)
			{
				item = children.get(i);
				position--;
				if(position < 0)
					return item;
				if(item.isFolder)
				{
					TreeFolder f =(TreeFolder)item;
					if(f.isExpanded)
					{
						int childCount = f.getChildCount();
						if(position < childCount)
							return f.getItemAtPosition(position);
						else
							position = position - childCount;
					}					
				}
			}
		}

		return item; 
	}
	
	/**
	 * get item count.
	 * @return count.
	 */
	public int getChildCount()
	{
		int length = 0;
		if(isExpanded)
		{
			for(int i=0; i<children.size(); i++)
			{
				if(children.get(i).isFolder && ((TreeFolder) children.get(i)).isExpanded) {
					length += ((TreeFolder) children.get(i)).getChildCount();
				}
				length++;
			}
		}
		return length;
	}
	
	/**
	 * toggle expand.
	 */
	public void expand()
	{
		isExpanded = !isExpanded;
	}
	
	/**
	 * Sort TreeItem by order.
	 * @param partFirst if true, folders come first.
	 */
	public void sort(boolean partFirst)
	{
		for(int i=0; i<children.size(); i++)
		{
			if(children.get(i).isFolder)
				((TreeFolder) children.get(i)).sort(partFirst);
			int target = -1;
			for(int j=0; j<i; j++)
			{
				if((partFirst == true && children.get(j).isFolder == false && children.get(i).isFolder == true) ||
					(partFirst == false && children.get(j).isFolder == true && children.get(i).isFolder == false) ||
					children.get(j).isFolder == children.get(i).isFolder &&
					(children.get(j).isFolder == children.get(i).isFolder && children.get(j).order.compareTo(children.get(i).order) > 0 ||
					(children.get(j).isFolder == children.get(i).isFolder && children.get(j).order.compareTo(children.get(i).order) >=0 && 
					children.get(j).isFolder == children.get(i).isFolder && children.get(j).name.compareTo(children.get(i).name) > 0)))
				{
					target = j;
					break;
				}
			}
			if(target >= 0)
				children.add(target, children.remove(i));
		}
	}
}
