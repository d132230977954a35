/*
 * Holds a po.c_2 built from the name kotlin.coroutines.experimental.Continuation.
 */
package cp;

public abstract class d0_2 {
    public static final po.c_2 a = new po.c_2("kotlin.coroutines.experimental.Continuation");
}
