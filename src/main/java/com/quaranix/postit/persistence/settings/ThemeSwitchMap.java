/*
 * Maps Theme ordinals to switch case numbers: LIGHT is 1, DARK is 2 and FOLLOW_SYSTEM is 3. Each
 * write has its own try, so a NoSuchFieldError for one missing constant leaves only that slot at
 * 0.
 */
package com.quaranix.postit.persistence.settings;

public abstract class ThemeSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme;

    static {
        int[] mapping = new int[Settings.Theme.values().length];
        try {
            mapping[Settings.Theme.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Settings.Theme.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Settings.Theme.FOLLOW_SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$Theme = mapping;
    }
}
