/*
 * Declares d, which returns a boxed Boolean rather than a primitive.
 */
package cp;

public interface l_2 {
    Boolean d();
}
