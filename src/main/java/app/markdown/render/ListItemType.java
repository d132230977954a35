/*
 * Tags list items as bullet or ordered for listItemTypeKey.
 */
package app.markdown.render;

public enum ListItemType {
    BULLET, ORDERED
}
