/*
 * Holds a po.c_2 for kotlin.suspend, and loading the class also constructs a po.a_2.
 */
package cp;

public abstract class z_2 {
    public static final po.c_2 a = new po.c_2("kotlin.suspend");

    static {
        new po.a_2(mn.p_2.k, po.e_2.e("suspend"));
    }
}
