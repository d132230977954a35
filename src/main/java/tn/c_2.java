/*
 * Provides a shared instance, c, built from "protected_static" and true; b() returns a fixed
 * string and c() returns b1.c.
 */
package tn;

import pn.b1;
import pn.f1_2;

public final class c_2 extends f1_2 {
    public static final c_2 c = new c_2("protected_static", true);

    @Override
    public final String b() {
        return "protected/*protected static*/";
    }

    @Override
    public final f1_2 c() {
        return b1.c;
    }

    public c_2(String s, boolean z) {
        super(s, z);
    }
}
