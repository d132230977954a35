/*
 * Shared SyncState for the idle case, created once at class load and carrying no data of its own.
 */
package app.trello.export;

public final class IdleState extends SyncState {

    public static final IdleState instance = new IdleState();

}
