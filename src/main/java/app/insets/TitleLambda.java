/*
 * Captures the nine arguments of h8.j_2.d and replays that call when invoked with a composer and
 * an Integer. The modifier, icon, label, trailing slot, three color longs and elevation pass
 * through in constructor order. The flags get their lowest bit set, and the Integer is cast but
 * otherwise ignored.
 */
package app.insets;

public final class TitleLambda implements an.p_2 {
    public final long $containerColor;
    public final float $elevation;
    public final int $flags;
    public final an.p_2 $icon;
    public final p0.a_2 $label;
    public final t0.j_2 $modifier;
    public final long $skippedColor;
    public final long $textColor;
    public final an.q_2 $trailing;

    public TitleLambda(t0.j_2 modifier, an.p_2 function2, p0.a_2 composableLambda, an.q_2 function3, long j, long j2, long j3, float f, int i) {
        this.$modifier = modifier;
        this.$icon = function2;
        this.$label = composableLambda;
        this.$trailing = function3;
        this.$containerColor = j;
        this.$textColor = j2;
        this.$skippedColor = j3;
        this.$elevation = f;
        this.$flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        ((Integer) obj2).getClass();
        h8.j_2.d(this.$modifier, this.$icon, this.$label, this.$trailing, this.$containerColor, this.$textColor, this.$skippedColor, this.$elevation, composer, this.$flags | 1);
        return mm.n_2.a;
    }
}
