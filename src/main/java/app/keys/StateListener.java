/*
 * Callback interface receiving a single boolean through onStateChanged.
 */
package app.keys;

public interface StateListener {
    void onStateChanged(boolean value);
}
