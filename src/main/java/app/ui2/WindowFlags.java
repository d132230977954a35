/*
 * Wraps one int of flags as a value compared and hashed by that int alone; toString labels it
 * SystemWindowFlags.
 */
package app.ui2;

public final class WindowFlags {
    public final int flags;

    public WindowFlags(int flags) {
        this.flags = flags;
    }

    public boolean equals(Object other) {
        return other instanceof WindowFlags && this.flags == ((WindowFlags) other).flags;
    }

    public int hashCode() {
        return Integer.hashCode(this.flags);
    }

    public String toString() {
        return "SystemWindowFlags(flags=" + this.flags + ")";
    }
}
