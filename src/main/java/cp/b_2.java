/*
 * Builds the switch table for ko.d_2, published as $SwitchMap$ko$d_2, in which position i holds
 * case number i + 1 for positions 0 through 12; for example, position 4 holds 5.
 */
package cp;

public abstract class b_2 {
    public static final int[] $SwitchMap$ko$d_2;

    static {
        // The table is as long as ko.d_2.values(), so that enum needs at least 13 constants. With
        // fewer, a write past the end throws ArrayIndexOutOfBoundsException, which the catch
        // clauses do not cover, and class loading fails.
        int[] mapping = new int[ko.d_2.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[8] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[9] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[10] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[11] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[12] = 13;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ko$d_2 = mapping;
    }
}
