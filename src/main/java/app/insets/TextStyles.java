/*
 * Builds one a3 style set at class load from a font family of three e8.n_2.b entries, passing
 * 16382 as the second constructor argument.
 */
package app.insets;

import ui.layout.a3;

public abstract class TextStyles {
    public static final a3 Styles;

    static {
        y1.u_2[] fonts = {e8.n_2.b(null, 14), e8.n_2.b(y1.o_2.u, 12), e8.n_2.b(y1.o_2.v, 12)};
        y1.j_2 fontFamily = new y1.j_2(nm.l_2.V(fonts));
        Styles = new a3(fontFamily, 16382);
    }
}
