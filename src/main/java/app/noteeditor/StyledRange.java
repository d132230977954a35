/*
 * Immutable triple tying a Style to a start and end position; no order between start and end is
 * checked.
 */
package app.noteeditor;

public final class StyledRange {
    public final int end;
    public final Style style;
    public final int start;

    public StyledRange(int start, int end, Style style) {
        this.start = start;
        this.end = end;
        this.style = style;
    }
}
