/*
 * Base type with no members. IdleState, LoadingState and ErrorState extend it as shared single
 * instances.
 */
package app.trello.export;

public abstract class SyncState {

}
