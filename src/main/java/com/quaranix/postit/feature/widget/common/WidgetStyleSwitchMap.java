/*
 * Builds an int table once, when the class loads, indexed by WidgetStyle ordinal; its entries are
 * case numbers starting at 1.
 */
package com.quaranix.postit.feature.widget.common;

// Maps WidgetStyle constants to switch case labels.
public abstract class WidgetStyleSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$feature$widget$common$WidgetStyle;

    static {
        // Sized by the number of styles, so any slot not filled below stays 0, which matches no
        // case number.
        int[] is = new int[WidgetStyle.values().length];
        // Each assignment sits in its own try, so a style constant missing at run time leaves its
        // slot at 0 instead of failing class loading.
        try {
            WidgetStyle style = WidgetStyle.SOLID;
            is[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            WidgetStyle style = WidgetStyle.SOLID;
            is[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mmm$postit$feature$widget$common$WidgetStyle = is;
    }
}
