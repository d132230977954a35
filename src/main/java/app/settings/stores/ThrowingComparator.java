package app.settings.stores;

import java.util.Comparator;

public final class ThrowingComparator implements Comparator {
    @Override
    public final int compare(Object a1, Object a2) {
        // A null first argument fails here with NullPointerException. Any other call always ends
        // in ClassCastException.
        a1.getClass();
        throw new ClassCastException();
    }
}
