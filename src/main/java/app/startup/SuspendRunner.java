/*
 * Holds one pipeline object, built once when the class loads, and lets a coroutine wait on it.
 */
package app.startup;

import androidx.compose.ui.platform.l0_2;

import mm.Unit;

import rm.CoroutineSingletons;

import sm.ContinuationImpl;

import up.a0_2;
import up.e0_2;
import up.j0_2;
import up.w0_2;

public abstract class SuspendRunner {
    public static final e0_2 pipeline = a0_2.g(2, new l0_2(2, null, 3), j0_2.a, w0_2.o);

    public static Object awaitPipeline(ContinuationImpl continuation) {
        // Passes the suspended marker up when the wait suspends; any other result is dropped and
        // Unit is returned.
        if (pipeline.w(continuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        return Unit.INSTANCE;
    }
}
