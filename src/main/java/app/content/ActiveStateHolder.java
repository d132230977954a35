/*
 * Records active and inactive notifications in a coroutine MutableStateFlow that starts at
 * INACTIVE, and exposes a read-only StateFlow view of the same state for collectors.
 */
package app.content;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ActiveStateHolder implements ActiveStateListener {
    public final MutableStateFlow<ActiveState> state;
    public final StateFlow<ActiveState> stateChanges;

    public ActiveStateHolder() {
        super();
        this.state = StateFlowKt.MutableStateFlow(ActiveState.INACTIVE);
        // Read-only view over the same flow, so observers see each change but cannot set it;
        // repeating the current value emits nothing, because StateFlow skips equal values.
        this.stateChanges = FlowKt.asStateFlow(this.state);
    }

    @Override  // app.content.ActiveStateListener
    public void onActive() {
        this.state.setValue(ActiveState.ACTIVE);
    }

    @Override  // app.content.ActiveStateListener
    public void onInactive() {
        this.state.setValue(ActiveState.INACTIVE);
    }
}
