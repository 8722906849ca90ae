/*
 * One chip entry: an id, display text, whether a tap may remove it, and a type code that picks the
 * summary, single-user or config layout.
 */
package kr.co.zalsania.attalk.resource.selecteduser;

public class SelectedUserData
{
    public static final short TYPE_ALL				= 1;
    /**
     * Only TYPE_ONE entries are counted as users by the adapter and view.
     */
    public static final short TYPE_ONE				= 2;
    public static final short TYPE_CONFIG           = 3;

    public String userId;
    public String userName;
    public boolean isEditable;
    public short type;

    public SelectedUserData(String userId, String userName, boolean isEditable, short type)
    {
        this.userId = userId;
        this.userName = userName;
        this.isEditable = isEditable;
        this.type = type;
    }
}
