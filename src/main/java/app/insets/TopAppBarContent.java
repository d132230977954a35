/*
 * Replays g8.c_2.f when invoked. It passes the modifier, style, title, actions, collapsible flag
 * and content in that order, with the flags' lowest bit set. The constructor takes the flags first
 * and the modifier and boolean last, so callers must follow its parameter list rather than the
 * order of the replayed call.
 */
package app.insets;

import ui.layout.o1_2;

public final class TopAppBarContent implements an.p_2 {
    public final an.q_2 $actions;
    public final boolean $collapsible;
    public final p0.a_2 $content;
    public final int $flags;
    public final an.p_2 $title;
    public final t0.j_2 $this_materialized;
    public final o1_2 $topAppBarStyle;

    public TopAppBarContent(int i, an.p_2 function2, an.q_2 function3, o1_2 topAppBarStyle, p0.a_2 composableLambda, t0.j_2 modifier, boolean z) {
        this.$this_materialized = modifier;
        this.$topAppBarStyle = topAppBarStyle;
        this.$title = function2;
        this.$actions = function3;
        this.$collapsible = z;
        this.$content = composableLambda;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        ((Integer) obj2).getClass();
        int i = this.$flags | 1;
        g8.c_2.f(this.$this_materialized, this.$topAppBarStyle, this.$title, this.$actions, this.$collapsible, this.$content, composer, i);
        return mm.n_2.a;
    }
}
