package com.melsanor.apputils.common.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

/**
 * Returns a [Flow] that will emit the latest [Lifecycle.State] of the receiving [Lifecycle] and
 * all subsequent states to the collecting coroutine with the
 * [appropriate thread context][Dispatchers.Main.immediate].
 *
 * The flow is [buffered][kotlinx.coroutines.flow.buffer] to
 * [Channel.CONFLATED], so a slow collector only sees the latest state.
 */
fun Lifecycle.states(): Flow<Lifecycle.State> = callbackFlow<Lifecycle.State> {
    // The observer is registered after the current state has been sent, so the states replayed by
    // addObserver would repeat that state.
    val observer = object : DefaultLifecycleObserver {
        // Stays false while addObserver synchronously replays lifecycle callbacks up to the
        // current state, so those replays are dropped.
        var active = false

        fun sendIfActive(state: Lifecycle.State) {
            // trySend never suspends, which these callbacks need; with the conflated buffer a
            // newer state replaces an unread one.
            if (active) trySend(state)
        }

        override fun onCreate(owner: LifecycleOwner) = sendIfActive(Lifecycle.State.CREATED)
        override fun onStart(owner: LifecycleOwner) = sendIfActive(Lifecycle.State.STARTED)
        override fun onResume(owner: LifecycleOwner) = sendIfActive(Lifecycle.State.RESUMED)
        override fun onPause(owner: LifecycleOwner) = sendIfActive(Lifecycle.State.STARTED)
        override fun onStop(owner: LifecycleOwner) = sendIfActive(Lifecycle.State.CREATED)
        override fun onDestroy(owner: LifecycleOwner) {
            sendIfActive(Lifecycle.State.DESTROYED)
            // Close the channel since there will be no more states
            close()
        }
    }

    // (Re)send the current state upon subscription
    send(currentState)

    // This replays the callbacks for the current state on this thread; the active flag drops them.
    addObserver(observer)
    // Only set after addObserver returns, so only real transitions are forwarded from here on.
    observer.active = true
    // Unregisters when the collector cancels or onDestroy closes the channel, so the observer does
    // not outlive collection.
    awaitClose { removeObserver(observer) }
}
    .flowOn(Dispatchers.Main.immediate)
    .buffer(Channel.CONFLATED)

/**
 * Returns a [Flow] that will emit [Lifecycle.Event]s that occurred in the receiving [Lifecycle]
 * from the time of subscription.
 */
fun Lifecycle.events(): Flow<Lifecycle.Event> = callbackFlow {
    val observer = object : DefaultLifecycleObserver {
        var active = false

        fun sendIfActive(event: Lifecycle.Event) {
            if (active) trySend(event)
        }

        override fun onCreate(owner: LifecycleOwner) = sendIfActive(Lifecycle.Event.ON_CREATE)
        override fun onStart(owner: LifecycleOwner) = sendIfActive(Lifecycle.Event.ON_START)
        override fun onResume(owner: LifecycleOwner) = sendIfActive(Lifecycle.Event.ON_RESUME)
        override fun onPause(owner: LifecycleOwner) = sendIfActive(Lifecycle.Event.ON_PAUSE)
        override fun onStop(owner: LifecycleOwner) = sendIfActive(Lifecycle.Event.ON_STOP)
        override fun onDestroy(owner: LifecycleOwner) {
            sendIfActive(Lifecycle.Event.ON_DESTROY)
            // Close the channel since there will be no more events
            close()
        }
    }

    // Replayed catch-up events are dropped by the active flag, so only events after subscription
    // are emitted.
    addObserver(observer)
    observer.active = true
    awaitClose { removeObserver(observer) }
}
    .flowOn(Dispatchers.Main.immediate)

/**
 * Suspends until the receiving [Lifecycle] has paused and then resumed again: a screen launched
 * from it has covered it and closed. The activity takes one launch until it pauses (ScopedActivity
 * drops a repeat, as of a double tap), so a next launch waits for this.
 */
suspend fun Lifecycle.awaitPausedAndResumed() {
    events().dropWhile { it != Lifecycle.Event.ON_PAUSE }.first { it == Lifecycle.Event.ON_RESUME }
}
