/*
 * Holds the arguments of one call to h8.j_2.c and replays that call when invoked with a composer
 * and an Integer. The modifier, click handler, label, leading icon, trailing slot, two color longs
 * and elevation pass through unchanged. The flags are passed with their lowest bit forced on.
 */
package app.insets;

public final class ActionsLambda implements an.p_2 {
    public final long $containerColor;
    public final long $contentColor;
    public final float $elevation;
    public final int $flags;
    public final String $label;
    public final NavigationIcon $leading;
    public final an.a_2 $onClick;
    public final an.q_2 $trailing;
    public final t0.j_2 $this_materialized;

    public ActionsLambda(t0.j_2 modifier, an.a_2 action0, String str, NavigationIcon navigationIcon, an.q_2 function3, long j, long j2, float f, int i) {
        this.$this_materialized = modifier;
        this.$onClick = action0;
        this.$label = str;
        this.$leading = navigationIcon;
        this.$trailing = function3;
        this.$containerColor = j;
        this.$contentColor = j2;
        this.$elevation = f;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        ((Integer) obj2).getClass();
        h8.j_2.c(this.$this_materialized, this.$onClick, this.$label, this.$leading, this.$trailing, this.$containerColor, this.$contentColor, this.$elevation, composer, this.$flags | 1);
        return mm.n_2.a;
    }
}
