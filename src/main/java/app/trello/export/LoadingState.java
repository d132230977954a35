/*
 * Shared SyncState for the loading case, created once at class load and carrying no data of its
 * own.
 */
package app.trello.export;

public final class LoadingState extends SyncState {

    public static final LoadingState instance = new LoadingState();

}
