/*
 * Callback for active and inactive transitions; both methods default to doing nothing.
 */
package app.content;

public interface ActiveStateListener {

    default void onActive() {
    }

    default void onInactive() {
    }
}
