/*
 * Declares no methods and serves only as a common type for its implementers.
 */
package app.trello.export;

public interface SyncEvent {

}
