/*
 * Holds a single shared instance created at class load. The class declares no fields or methods of
 * its own.
 */
package app.settings.preference;

public final class NoOpHolder {

    public static final NoOpHolder instance = new NoOpHolder();

}
