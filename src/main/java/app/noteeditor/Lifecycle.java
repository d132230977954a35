/*
 * Contract of start, stop, cancel and dispose operations for implementers to supply; no call order
 * is enforced here.
 */
package app.noteeditor;

public interface Lifecycle {
    void cancel();

    void dispose();

    void start();

    void stop();
}
