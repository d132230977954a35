/*
 * Orders e_2 objects by field o when sortField is 0 and by field p for any other value, passing
 * the pair of fields to g.h for the result.
 */
package app.content;

import gn.e_2;
import app.callback.g;

import java.util.Comparator;

public final class PairFieldComparator implements Comparator {
    public final int sortField;

    public PairFieldComparator(int sortField) {
        super();
        this.sortField = sortField;
    }

    @Override  // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch(this.sortField) {
            case 0: {
                // Both arguments are cast to e_2, so elements of another type throw
                // ClassCastException.
                return g.h(((e_2)first).o, ((e_2)second).o);
            }
            default: {
                return g.h(((e_2)first).p, ((e_2)second).p);
            }
        }
    }
}
