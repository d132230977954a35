/*
 * compare never returns: first.getClass() throws NullPointerException when first is null, and
 * otherwise a ClassCastException is thrown.
 */
package app.settings.stores;

import java.util.Comparator;

public final class ThrowingComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        first.getClass();
        throw new ClassCastException();
    }
}
