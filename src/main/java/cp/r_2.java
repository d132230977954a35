/*
 * When invoked, resolves the container for owner o's declaration and then asks the components' e
 * for b0 if p is true or for N if it is false. The proto q is passed to whichever is called, and
 * the answer goes through nm.p_2.J0.
 */
package cp;

import java.util.List;

import ko.i0_2;

public final class r_2 implements an.a_2 {
    public final t_2 o;
    public final boolean p;
    public final i0_2 q;

    public r_2(t_2 o, boolean p, i0_2 q) {
        this.o = o;
        this.p = p;
        this.q = q;
    }

    @Override
    public final Object invoke() {
        t_2 owner = this.o;
        k_2 context = owner.a;
        pn.k_2 declaration = (pn.k_2) context.c;
        i_2 components = (i_2) context.a;
        w_2 container = owner.a(declaration);
        List list;
        if (container != null) {
            boolean flag = this.p;
            i0_2 proto = this.q;
            if (flag) {
                list = nm.p_2.J0(components.e.b0(container, proto));
            } else {
                list = nm.p_2.J0(components.e.N(container, proto));
            }
        } else {
            list = null;
        }
        // A null container leaves list null, so the result falls back to nm.x_2.o instead of null.
        return list == null ? nm.x_2.o : list;
    }
}
