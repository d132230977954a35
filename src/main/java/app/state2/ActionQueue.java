/*
 * Sends Action objects into a shared flow made by g1_2.b(16, 1); send returns either the
 * suspension marker or n_2.a.
 */
package app.state2;

import mm.n_2;

import xp.f1_2;
import xp.g1_2;

public final class ActionQueue {
    public final f1_2 flow = g1_2.b(16, 1);

    public final Object send(Action action, sm.c_2 continuation) {
        Object emit = this.flow.emit(action, continuation);
        // Hands the suspension marker back unchanged so the caller suspends.
        if (emit == rm.a_2.COROUTINE_SUSPENDED) {
            return emit;
        }
        return n_2.a;
    }
}
