/*
 * Declares b, which builds a gp.v_2 from an s0_2, a string id and two gp.z_2 values.
 */
package cp;

import ko.s0_2;

public interface n_2 {
    gp.v_2 b(s0_2 proto, String id, gp.z_2 lower, gp.z_2 upper);
}
