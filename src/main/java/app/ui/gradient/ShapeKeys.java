package app.ui.gradient;

import app.core.DataHolder;

public abstract class ShapeKeys {
    /**
     * Each key's position is the index selectName returns for it.
     */
    public static final DataHolder keys = DataHolder.fromStrings("nm", "ind", "ks", "hd");
}
