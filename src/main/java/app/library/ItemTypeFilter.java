/*
 * One-argument function that reports whether its argument is a LibraryBoard; both shared
 * instances, kinds 0 and 1, answer the same test.
 */
package app.library;

public final class ItemTypeFilter implements kotlin.jvm.functions.Function1 {
    public static final ItemTypeFilter BOARD_FILTER = new ItemTypeFilter(0);
    public static final ItemTypeFilter BOARD_CHECK = new ItemTypeFilter(1);
    public final int kind;

    public ItemTypeFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        switch (this.kind) {
            case 0:
                return item instanceof LibraryBoard;
            default:
                return item instanceof LibraryBoard;
        }
    }
}
