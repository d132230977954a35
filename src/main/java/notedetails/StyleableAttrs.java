/*
 * A single static table of six attribute resource ids, kept in a fixed order.
 */
package notedetails;

public abstract class StyleableAttrs {
    public static final int[] attributeIds = {2130969272, 2130969273, 2130969274, 2130969773, 2130969774, 2130969775};
}
