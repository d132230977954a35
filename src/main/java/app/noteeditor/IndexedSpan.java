package app.noteeditor;

import functions.Action0;

/**
 * Pairs a start position with an action.
 */
public final class IndexedSpan {

    public final Action0 span;
    public final int start;

    public IndexedSpan(int start, Action0 span) {
        this.start = start;
        this.span = span;
    }
}
