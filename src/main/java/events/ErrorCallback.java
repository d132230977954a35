/*
 * Receives a failure as an Exception through its single onError method.
 */
package events;

public interface ErrorCallback {
    void onError(Exception exception);
}
