/*
 * Extension helpers that look up an owner's scope holder through Await by key, creating and
 * registering a new holder on first use, then expose its current scope or wait for it.
 */
package app.scope

import app.element.Await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Suspends until this owner is started. */
suspend fun ComponentOwner.awaitStarted() {
    val startedHolder =
        Await.get<StartedScopeHolder>(this, StartedScopeHolder.KEY) ?: StartedScopeHolder().also {
            Await.set(this, it)
        }
    startedHolder.awaitStartedInternal()
}

val ComponentOwner.attachedScope: CoroutineScope
    get() {
        val attachedHolder =
            Await.get<AttachedScopeHolder>(this, AttachedScopeHolder.KEY)
                ?: AttachedScopeHolder(defaultContext).also { Await.set(this, it) }
        // Throws IllegalStateException whenever the holder has no scope, such as before attach or
        // after detach.
        return attachedHolder.scope ?: error("The presenter is not attached")
    }

val ComponentOwner.startedScope: CoroutineScope
    get() {
        val startedHolder =
            Await.get<StartedScopeHolder>(this, StartedScopeHolder.KEY)
                ?: StartedScopeHolder().also { Await.set(this, it) }
        return startedHolder.scope ?: error("The presenter is not started")
    }

/**
 * Main.immediate runs resumed work at once when the caller is already on the main thread.
 */
val defaultContext = Dispatchers.Main.immediate
