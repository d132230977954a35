/*
 * Maps each Settings.Theme ordinal to a switch case number: LIGHT gives 1, DARK gives 2,
 * FOLLOW_SYSTEM gives 3, and any other constant gives 0.
 */
package app.settings.theme;

import com.quaranix.postit.persistence.settings.Settings;

public abstract class ThemeSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme;

    static {
        int[] is = new int[Settings.Theme.values().length];
        // A NoSuchFieldError for a constant absent at run time is caught, leaving that entry 0
        // rather than failing class initialisation.
        try {
            is[Settings.Theme.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[Settings.Theme.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[Settings.Theme.FOLLOW_SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme = is;
    }
}
