/*
 * Groups constant int arrays of resource attribute ids, some written out inline and others taken
 * from the app's generated R.styleable arrays.
 */
package app.ui2;

public abstract class ThemeAttributes {
    public static final int[] ELEVATION_ATTRS = {16843173, 2130968629, 2130968630, 2130968632, 2130968935, 2130969596};
    public static final int[] TOOLBAR_ATTRS = com.quaranix.postit.R.styleable.ListItem;
    public static final int[] ICON_ATTRS = {2130969369};
    public static final int[] STATE_ATTRS = {16844054, 16844055, 16844056};
    public static final int[] SHAPE_ATTRS = {16843173, 2130968627};
    public static final int[] ARROW_VIEW = com.quaranix.postit.R.styleable.ArrowView;
    /** RoundedHeaderView: its fill colour (0) and curve height (1). */
    public static final int[] roundedHeaderView = com.quaranix.postit.R.styleable.RoundedHeaderView;
}
