/*
 * Shared SyncState for the error case, created once at class load and carrying no data of its own.
 */
package app.trello.export;

public final class ErrorState extends SyncState {

    public static final ErrorState instance = new ErrorState();

}
