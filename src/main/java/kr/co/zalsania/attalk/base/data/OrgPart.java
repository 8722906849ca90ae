/*
 * Entry of TYPE_PART carrying id, high, name and order.
 */
package kr.co.zalsania.attalk.base.data;

public class OrgPart extends OrgItem {
    public String id;
    public String high;
    /**
     * Shadows OrgItem.name; both get the same value in each constructor.
     */
    public String name;
    public String order;

    /**
     * Without an explicit order, the name is reused as the order value.
     */
    public OrgPart(String id, String high, String name) {
        super(TYPE_PART, name);
        this.id = id;
        this.high = high;
        this.name = name;
        this.order = name;
    }

    public OrgPart(String id, String high, String name, String order) {
        super(TYPE_PART, name);
        this.id = id;
        this.high = high;
        this.name = name;
        this.order = order;
    }
}
