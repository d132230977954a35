package app.content;

import xp.b1;
import xp.g1_2;
import xp.r1_2;

/**
 * Publishes active or inactive changes as observable state.
 */
public final class ActiveStateHolder implements ActiveStateListener {
    public final r1_2 state;
    public final b1 stateChanges;

    public ActiveStateHolder() {
        super();
        // Starts INACTIVE until onActive is first called.
        this.state = g1_2.c(ActiveState.INACTIVE);
        this.stateChanges = new b1(this.state);
    }

    @Override  // app.content.ActiveStateListener
    public void onActive() {
        // Replaces the state outright, so repeating the same call leaves the value unchanged.
        this.state.j(null, ActiveState.ACTIVE);
    }

    @Override  // app.content.ActiveStateListener
    public void onInactive() {
        this.state.j(null, ActiveState.INACTIVE);
    }
}
