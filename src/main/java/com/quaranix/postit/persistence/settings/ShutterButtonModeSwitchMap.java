/*
 * Maps ShutterButtonMode ordinals to switch case numbers, 1 for TOUCH_AND_HOLD and 2 for TAP. A
 * NoSuchFieldError for a missing constant is caught, so only its slot stays 0.
 */
package com.quaranix.postit.persistence.settings;

public abstract class ShutterButtonModeSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$ShutterButtonMode;

    static {
        int[] mapping = new int[Settings.ShutterButtonMode.values().length];
        try {
            mapping[Settings.ShutterButtonMode.TOUCH_AND_HOLD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Settings.ShutterButtonMode.TAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$ShutterButtonMode = mapping;
    }
}
