package kr.co.zalsania.attalk.resource.control.tree;

/**
 * Tree Item class/ it might be folder or not.
 */
public class TreeItem
{
	public String key; // unique key on tree
	public String name; // name
	public Object obj; // object to draw item
	public TreeFolder parent; // parent folder
	public String order; // order when sorting
	
	public boolean isFolder = false; // is folder or file.
	public boolean gotSub = false;
	
	/**
	 * TreeItem initialize
	 * 
	 * @param key
	 *            Unique key
	 * @param name
	 *            Item name
	 * @param obj
	 *            drawing object
	 * @param parent
	 *            parent folder
	 * @param order
	 *            order to display item
	 */
	public TreeItem(String key, String name, Object obj, TreeFolder parent, String order)
	{
		this.key = key;
		this.name = name;
		this.obj = obj;
		this.parent = parent;
		this.order = order;
		this.isFolder = false;
	}

	/**
	 * Remove this item from its parent folder
	 */
	public void remove()
	{
		parent.remove(this);
	}
}
