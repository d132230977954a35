/*
 * Declares one lookup, e, which returns a d_2 for a po.b_2 key.
 */
package cp;

public interface e_2 {
    d_2 e(po.b_2 key);
}
