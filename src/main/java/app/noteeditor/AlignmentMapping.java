/*
 * Builds at class load an ordinal-indexed table that switch statements use to turn an enum
 * constant into case numbers 1 to 3. Each write sits in its own try that swallows
 * NoSuchFieldError, so a slot left unwritten stays 0.
 */
package app.noteeditor;

import app.geo.TextAlignment;

public abstract class AlignmentMapping {
    public static final int[] $SwitchMap$app$geo$TextAlignment;

    static {
        int[] alignmentMapping = new int[TextAlignment.values().length];
        try {
            alignmentMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            TextAlignment alignment = TextAlignment.LEFT;
            alignmentMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            TextAlignment alignment = TextAlignment.LEFT;
            alignmentMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This array's length follows LayoutAlignment.values(), and it is the array the public
        // field receives.
        int[] layoutMapping = new int[LayoutAlignment.values().length];
        try {
            layoutMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            LayoutAlignment layoutAlignment = LayoutAlignment.START;
            layoutMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            LayoutAlignment layoutAlignment = LayoutAlignment.START;
            layoutMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Lookups index by ordinal: ordinal 0 reads case 1, ordinal 1 reads case 2, ordinal 2
        // reads case 3.
        $SwitchMap$app$geo$TextAlignment = layoutMapping;
    }
}
