/*
 * Comparator whose behavior is chosen by kind. kind 1 treats delegate as an array of selector
 * functions. Every other kind treats delegate as a two-argument TeamFunction, and the intValue of
 * its numeric result is the comparison.
 */
package whatsnew;

import app.callback.ComparatorUtils;

import functions.Function1;

import java.util.Comparator;

import app.trello.export.TeamFunction;

public final class SortComparator implements Comparator {
    public final int kind;
    public final Object delegate;

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            default:
                return ((Number) ((TeamFunction) this.delegate).invoke(obj, obj2)).intValue();
            case 1: {
                // compare by each selector in turn, stopping at the first difference
                int firstNonEqualComparison = 0;
                Function1[] selectors = (Function1[]) this.delegate;
                for (Function1 selector : selectors) {
                    // Selector results are cast to Comparable, and ComparatorUtils.compareValues
                    // orders each pair. With selectors (name, age), age is compared only when the
                    // names are equal, and if every selector ties the result is 0.
                    int i = ComparatorUtils.compareValues((Comparable) selector.invoke(obj), (Comparable) selector.invoke(obj2));
                    if (0 != i) {
                        firstNonEqualComparison = i;
                        break;
                    }
                }
                return firstNonEqualComparison;
            }
            case 0:
                return ((Number) ((TeamFunction) this.delegate).invoke(obj, obj2)).intValue();
        }
    }
    
    public SortComparator(int kind, final Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }
}
