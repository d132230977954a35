/*
 * Shared d_2 keys, each built from a fixed name string, that MarkdownNodeRenderer and
 * renderCodeBlock use to set list, heading, link, tight-paragraph and code-block values on the bag
 * in the delegate holder's q.
 */
package app.markdown.render;

import app.props.d_2;

public abstract class MarkdownPropKeys {
    public static final d_2 listItemTypeKey = new d_2("list-item-type");
    public static final d_2 bulletListItemLevelKey = new d_2("bullet-list-item-level");
    public static final d_2 orderedListItemNumberKey = new d_2("ordered-list-item-number");
    public static final d_2 headingLevelKey = new d_2("heading-level");
    public static final d_2 linkDestinationKey = new d_2("link-destination");
    public static final d_2 paragraphInTightListKey = new d_2("paragraph-is-in-tight-list");
    public static final d_2 codeBlockInfoKey = new d_2("code-block-info");
}
