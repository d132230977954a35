/*
 * Maps each Settings.Theme ordinal to a case number for int-based switching: LIGHT is 1, DARK is 2
 * and FOLLOW_SYSTEM is 3. The table is built once when the class loads.
 */
package app.settings.preference;

import com.quaranix.postit.persistence.settings.Settings;

public abstract class ThemeSwitchMapping {

    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme;

    static {

        // The array is sized from values(), so any Theme constant not listed below keeps the
        // default 0.
        int[] ordinals = new int[Settings.Theme.values().length];

        // Each entry has its own try, so a constant missing at runtime only leaves its own slot at
        // 0 through the swallowed NoSuchFieldError.
        try {

            ordinals[Settings.Theme.LIGHT.ordinal()] = 1;

        } catch (NoSuchFieldError e) {}

        try {

            ordinals[Settings.Theme.DARK.ordinal()] = 2;

        } catch (NoSuchFieldError e) {}

        try {

            ordinals[Settings.Theme.FOLLOW_SYSTEM.ordinal()] = 3;

        } catch (NoSuchFieldError e) {}

        $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme = ordinals;

    }

}
