/*
 * Holds one shared DataHolder built from three short key strings.
 */
package app.ui.gradient;

import app.core.DataHolder;

public abstract class GroupKeys {
    public static final DataHolder keys = DataHolder.fromStrings("nm", "hd", "it");
}
