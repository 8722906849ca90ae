/*
 * Base for organization list entries, tagging each with one of three TYPE constants and a name.
 */
package kr.co.zalsania.attalk.base.data;

public class OrgItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PART = 1;
    public static final int TYPE_USER = 2;

    public int type;
    public String name;

    public OrgItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

}
