/*
 * Keeps a scope alive between start and stop on the main dispatcher, and lets coroutines suspend
 * until the owner starts. Waiters queue their continuations in a list; onStart builds the scope on
 * a new SupervisorJob and resumes every waiter, and onStop cancels the scope.
 */
package app.scope

import app.measurement.ApiHelper
import app.threading.Assertions
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine

class StartedScopeHolder : ScopeHolderBase(defaultContext) {

    companion object {
        val KEY = ApiHelper(17)
    }

    override val key: ScopeKey get() = KEY
    override fun onStart(owner: ComponentOwner) {
        val job = SupervisorJob()
        scope = CoroutineScope(context + job)
        // The list is detached before resuming, so each waiter is resumed once and later callers
        // start a new list.
        waiters?.also { waiters = null }?.forEach { cont -> cont.resume(Unit) }
    }

    override fun onStop(owner: ComponentOwner) {
        checkNotNull(scope).cancel()
        scope = null
    }

    private var waiters: CopyOnWriteArrayList<Continuation<Unit>>? = null

    internal suspend fun awaitStartedInternal() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            /**
             * This function must be called on the main thread. Only doing so can guarantee that when
             * this resumes, [scope] is not null. Otherwise, we can't guarantee that.
             */
            Assertions.fail("Calling awaitStarted on a background thread could lead to race conditions")
        }

        scope?.also { return }

        return suspendCancellableCoroutine { cont ->
            val waitList = waiters ?: CopyOnWriteArrayList<Continuation<Unit>>().also {
                waiters = it
            }

            waitList.add(cont)
            // A cancelled waiter is removed so onStart does not resume it.
            cont.invokeOnCancellation { waiters?.remove(cont) }
        }.also {
            // After resuming, this checks again by recursion, so if the scope was cleared before
            // this ran, the caller waits again.
            awaitStartedInternal()
        }
    }
}
