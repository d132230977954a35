/*
 * Holds one shared j_2, built with argument 6, in field a.
 */
package cp;

public final class h_2 {
    public static final j_2 a = new j_2(6);
}
