/*
 * Provides one shared instance with no state, created when the class loads.
 */
package json.internal;

public final class EmptyHolder {

    public static final EmptyHolder instance;

    static {
        EmptyHolder holder = new EmptyHolder();
        instance = holder;
    }
}
