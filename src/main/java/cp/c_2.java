/*
 * Declares nine list lookups over a w_2 container, a u_2 container, or a proto with an mo.g
 * resolver; b, s0 and y0 return an ArrayList, and the others return any List.
 */
package cp;

import java.util.ArrayList;
import java.util.List;

import ko.a1_2;
import ko.i0_2;
import ko.s0_2;
import ko.x0_2;

public interface c_2 {
    List N(w_2 container, i0_2 proto);

    List T(w_2 container, qo.b_2 proto, int kind);

    ArrayList b(s0_2 proto, mo.g resolver);

    List b0(w_2 container, i0_2 proto);

    List l0(w_2 container, ko.v_2 proto);

    ArrayList s0(x0_2 proto, mo.g resolver);

    List v0(w_2 container, qo.b_2 callable, int kind, int index, a1_2 proto);

    List w(w_2 container, qo.b_2 proto, int kind);

    ArrayList y0(u_2 container);
}
