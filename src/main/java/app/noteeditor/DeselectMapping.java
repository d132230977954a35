/*
 * Builds, once at class load, the table that IdleState's switch uses to turn a HandleZone ordinal
 * into a case number. Ordinal n maps to n + 1 for ordinals 0 to 14.
 */
package app.noteeditor;

// Maps HandleZone ordinals to the case labels used by IdleState.
public abstract class DeselectMapping {
    public static final int[] $SwitchMap$app$noteeditor$HandleZone;

    static {
        // Each write sits in its own try that swallows NoSuchFieldError. A slot never written
        // stays 0, which IdleState's switch sends to its default branch, throwing
        // NoWhenBranchMatchedException.
        int[] mapping = new int[HandleZone.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[5] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[6] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[8] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[9] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[10] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[11] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[12] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[13] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[14] = 15;
        } catch (NoSuchFieldError ignored) {}
        // Example: a zone with ordinal 3 reads mapping[3] = 4, which IdleState handles by entering
        // RotateScaleTouchHandler mode 0. Ordinal 0 reads 1, which becomes TapState mode 0.
        $SwitchMap$app$noteeditor$HandleZone = mapping;
    }
}
