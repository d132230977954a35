/*
 * Two shared idle states with no fields; equals isn't overridden, so EMPTY and LOADING differ by
 * identity alone.
 */
package app.export2;

public final class ExportIdleState extends ExportState {
    public static final ExportIdleState EMPTY;
    public static final ExportIdleState LOADING;

    static {
        EMPTY = new ExportIdleState();
        LOADING = new ExportIdleState();
    }
}
