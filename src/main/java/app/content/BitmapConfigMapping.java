/*
 * Builds an array once, at class load, that maps each Bitmap.Config ordinal to a case number from
 * 1 to 6, so switch statements can branch on a config.
 */
package app.content;

import android.graphics.Bitmap;

// Ordinal lookup table for switches over Bitmap.Config.
public abstract class BitmapConfigMapping {
    public static final int[] $SwitchMap$android$graphics$Bitmap$Config;

    static {
        // Sized to the runtime enum, so any config not set below stays 0 and falls to a switch's
        // default branch.
        int[] mapping = new int[Bitmap.Config.values().length];
        try {
            // Each lookup has its own try, so a constant missing at runtime only leaves its own
            // slot at 0 while the others still map.
            mapping[Bitmap.Config.ALPHA_8.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Bitmap.Config.RGB_565.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Bitmap.Config.ARGB_4444.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Bitmap.Config.ARGB_8888.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Bitmap.Config.RGBA_F16.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Bitmap.Config.HARDWARE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$graphics$Bitmap$Config = mapping;
    }
}
