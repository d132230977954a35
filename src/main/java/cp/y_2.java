/*
 * Builds the switch tables for ko.b0_2 and ko.g1_2 and stores both. A third table between them,
 * sized by the length of the array t.f_2.d(4) returns, is filled but not kept.
 */
package cp;

import ko.g1_2;

public abstract class y_2 {
    public static final int[] $SwitchMap$ko$b0_2;
    public static final int[] $SwitchMap$ko$g1_2;

    static {
        // Position i holds i + 1 for positions 0 to 3; ko.b0_2 needs at least four constants or
        // class loading fails.
        int[] first = new int[ko.b0_2.values().length];
        try {
            first[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            first[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            first[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            first[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ko$b0_2 = first;
        int[] second = new int[t.f_2.d(4).length];
        try {
            second[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            second[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            second[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            second[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Out of position order: 0 to 1, 1 to 2, 4 to 3, 2 to 4, 3 to 5 and 5 to 6, so the
        // constant at position 4 takes case 3.
        int[] third = new int[g1_2.values().length];
        try {
            third[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            third[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            third[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            third[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            third[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            third[5] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ko$g1_2 = third;
    }
}
