/*
 * Extends c_2 with two lookups that take a container, an i0_2 and a type.
 */
package cp;

import ko.i0_2;

public interface a_2 extends c_2 {
    Object g0(w_2 container, i0_2 proto, gp.v_2 type);

    Object j(w_2 container, i0_2 proto, gp.v_2 type);
}
