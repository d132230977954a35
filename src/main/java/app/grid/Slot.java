/*
 * Mutable record of a fixed id with a progress value and an enabled flag.
 */
package app.grid;

public final class Slot {
    public final int id;
    public float progress;
    public boolean enabled;

    public Slot(int id) {
        this.id = id;
    }
}
