/*
 * Declares two callbacks, a and c, plus a shared j_2 built with 7.
 */
package cp;

import java.util.ArrayList;

public interface m_2 {
    j_2 a = new j_2(7);

    void a(pn.e_2 descriptor, ArrayList list);

    void c(pn.c_2 member);
}
