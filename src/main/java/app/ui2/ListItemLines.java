package app.ui2;

/**
 * Line layout of a ListItem, in the order of its "lines" attribute (ListItem.setStyle switches on
 * the ordinal): automatic, custom (dense baseline only), header, one line, two lines.
 */
public enum ListItemLines {
    AUTOMATIC,
    CUSTOM,
    HEADER,
    ONE_LINE,
    TWO_LINE
}
