/*
 * Holds one shared DataHolder built from six key strings, including fillEnabled.
 */
package app.ui.gradient;

import app.core.DataHolder;

public abstract class FillKeys {
    public static final DataHolder keys = DataHolder.fromStrings("nm", "c", "o", "fillEnabled", "r", "hd");
}
