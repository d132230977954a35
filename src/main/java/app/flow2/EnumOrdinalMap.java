/*
 * Builds a fixed ordinal-to-case table once, during class initialization.
 */
package app.flow2;

// Maps enum ordinals to the case numbers used by a switch.
public abstract class EnumOrdinalMap {
    public static final int[] ordinalMap;

    static {
        // The table is sized by the length of t.f_2.d(9); any slot not set below stays 0.
        int[] mapping = new int[t.f_2.d(9).length];
        ordinalMap = mapping;
        try {
            // Case numbers are not in ordinal order: ordinals 0 and 1 map to 1 and 2, ordinal 6
            // maps to 3, ordinals 2 to 5 map to 4 to 7, and ordinals 7 and 8 map to 8 and 9.
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[2] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[3] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[4] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[5] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Index 8 is written, so the table needs at least nine entries; a shorter array throws
            // during class initialization, and the catches do not cover that.
            mapping[8] = 9;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
