/*
 * Captures the arguments of h8.j_2.e and replays that call when invoked with a composer and an
 * Integer. The modifier, content, shape, trailing slot, both color longs and elevation pass
 * through unchanged. The flags get their lowest bit set, and the Integer is cast but its value is
 * ignored.
 */
package app.insets;

public final class IconLambda implements an.p_2 {
    public final long $containerColor;
    public final an.p_2 $content;
    public final long $contentColor;
    public final float $elevation;
    public final int $flags;
    public final t1.b_2 $shape;
    public final an.q_2 $trailing;
    public final t0.j_2 $this_materialized;

    public IconLambda(t0.j_2 modifier, an.p_2 function2, t1.b_2 shape, an.q_2 function3, long j, long j2, float f, int i) {
        this.$this_materialized = modifier;
        this.$content = function2;
        this.$shape = shape;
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
        h8.j_2.e(this.$this_materialized, this.$content, this.$shape, this.$trailing, this.$containerColor, this.$contentColor, this.$elevation, composer, this.$flags | 1);
        return mm.n_2.a;
    }
}
