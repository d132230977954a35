package app.library;

/**
 * Holds an adapter and the binder used with it.
 */
public final class BoardListener implements com.melsanor.apputils.recyclerview.n_2 {
    public final LibraryBoardAdapter adapter;
    public final an.l_2 binder;

    public BoardListener(LibraryBoardAdapter adapter, an.l_2 binder) {
        this.adapter = adapter;
        this.binder = binder;
    }
}
