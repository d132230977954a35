/*
 * Replays BoardSource.render with the stored dark flag and render lambda when invoked, passing the
 * stored flags with the lowest bit forced on. The Integer argument is only cast, and its value is
 * ignored.
 */
package app.insets;

import app.ui2.BoardSource;

public final class ThemeWrapper implements an.p_2 {
    public final boolean $dark;
    public final int $flags;
    public final p0.a_2 $render;

    public ThemeWrapper(boolean z, p0.a_2 composableLambda, int i) {
        this.$dark = z;
        this.$render = composableLambda;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        ((Integer) obj2).getClass();
        int i = this.$flags | 1;
        BoardSource.render(this.$dark, this.$render, composer, i);
        return mm.n_2.a;
    }
}
