/*
 * Fills eight lookup tables, each sized to an enum's constant count, that map positions to case
 * numbers starting at 1. Only two are stored in static fields: the ko.c0_2 table and the pn.y_2
 * table. Each write has its own try, so a NoSuchFieldError raised inside one, for example by a
 * read of pn.y_2.o or pn.f_2.CLASS, leaves just that slot at 0. A write beyond a table's length is
 * not caught and stops class loading.
 */
package cp;

import gp.y0_2;

import ko.g1_2;
import ko.p0_2;
import ko.w0_2;

import pn.o0_2;

public abstract class x_2 {
    public static final int[] $SwitchMap$ko$c0_2;
    public static final int[] $SwitchMap$pn$y_2;

    static {
        // Position i holds i + 1 for positions 0 to 3, so ko.c0_2 needs at least four constants.
        int[] first = new int[ko.c0_2.values().length];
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
        $SwitchMap$ko$c0_2 = first;
        // Not in position order: 0 maps to 1, 2 to 2, 3 to 3 and 1 to 4, so a switch using this
        // table reaches case 4 for the constant at position 1.
        int[] second = new int[pn.y_2.values().length];
        try {
            second[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading pn.y_2.o inside the try means that if the field is missing, the
            // NoSuchFieldError skips only this slot's write.
            o0_2 entry = pn.y_2.o;
            second[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            o0_2 entry = pn.y_2.o;
            second[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            o0_2 entry = pn.y_2.o;
            second[1] = 4;
        } catch (NoSuchFieldError e) {}
        // Same layout as the ko.g1_2 table in y_2: 0 to 1, 1 to 2, 4 to 3, 2 to 4, 3 to 5 and 5 to
        // 6, so ko.g1_2 needs at least six constants.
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
        int[] fourth = new int[ko.j_2.values().length];
        try {
            fourth[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            fourth[6] = 7;
        } catch (NoSuchFieldError e) {}
        // Set only after the four tables above are filled, so a failed write in any of them stops
        // class loading before this field is assigned.
        $SwitchMap$pn$y_2 = second;
        int[] classKindMap = new int[pn.f_2.values().length];
        try {
            classKindMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            pn.f_2 classKind = pn.f_2.CLASS;
            classKindMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            pn.f_2 classKind = pn.f_2.CLASS;
            classKindMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            pn.f_2 classKind = pn.f_2.CLASS;
            classKindMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            pn.f_2 classKind = pn.f_2.CLASS;
            classKindMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            pn.f_2 classKind = pn.f_2.CLASS;
            classKindMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        int[] sixth = new int[w0_2.values().length];
        try {
            sixth[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sixth[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sixth[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] seventh = new int[p0_2.values().length];
        try {
            seventh[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            seventh[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            seventh[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            seventh[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Maps position 1 to 1, 2 to 2 and 0 to 3, so y0_2 needs at least three constants.
        int[] varianceMap = new int[y0_2.values().length];
        try {
            varianceMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            y0_2 invariant = y0_2.INVARIANT;
            varianceMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            y0_2 invariant = y0_2.INVARIANT;
            varianceMap[0] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
