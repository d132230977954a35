/*
 * Holds an owner Quadrilateral and two empty raw lists, listeners and pending, for callers to
 * fill; it has no logic of its own.
 */
package app.grid;

import java.util.ArrayList;

import app.geo.Quadrilateral;

public final class ListenerRegistry {
    public final Quadrilateral owner;
    public final ArrayList listeners;
    public final ArrayList pending;

    public ListenerRegistry(Quadrilateral owner) {
        this.owner = owner;
        this.listeners = new ArrayList();
        this.pending = new ArrayList();
    }
}
