/*
 * When invoked, calls v0 on e of the i_2 in o.a.a with the five stored arguments p through t in
 * order, and returns the list after nm.p_2.J0.
 */
package cp;

import ko.a1_2;

public final class s_2 implements an.a_2 {
    public final t_2 o;
    public final w_2 p;
    public final qo.b_2 q;
    public final int r;
    public final int s;
    public final a1_2 t;

    public s_2(t_2 o, w_2 p, qo.b_2 q, int r, int s, a1_2 t) {
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
    }

    @Override
    public final Object invoke() {
        return nm.p_2.J0(((i_2) o.a.a).e.v0(p, q, r, s, t));
    }
}
