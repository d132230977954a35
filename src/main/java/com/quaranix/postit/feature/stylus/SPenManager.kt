/*
 * Bridges the S Pen remote SDK to the app's PeripheralManager interface by turning pen button
 * presses into ButtonAction values and air-motion deltas into Position values. An SPen session
 * probes which features are enabled, creates one peripheral per enabled feature, and ties the SDK
 * connection to the lifecycle: it connects on start and disconnects on stop. The connection result
 * sets the shared remote on every peripheral. Each peripheral registers its SDK listener only when
 * both a remote and at least one flow collector exist, so whichever of connection and first
 * collection comes last performs the registration.
 */
package com.quaranix.postit.feature.stylus

import android.app.Activity
import android.os.RemoteException
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.core.feature.input.peripheral.PeripheralManager
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Button
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Button.ButtonAction
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Button.ButtonEvent
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Pointer
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Pointer.Position
import com.samsung.android.sdk.penremote.AirMotionEvent
import com.samsung.android.sdk.penremote.SpenEvent
import com.samsung.android.sdk.penremote.SpenEventListener
import com.samsung.android.sdk.penremote.SpenRemote
import com.samsung.android.sdk.penremote.SpenUnitManager
import com.quaranix.postit.common.WrappedException
import app.support.AppUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

class SPenManager : PeripheralManager {

    /**
     * Each call builds a new SPen with its own lifecycle observer and peripherals; only whatever
     * SpenRemote.getInstance returns is common between sessions.
     */
    override fun createSession(activity: Activity, lifecycle: Lifecycle): PeripheralManager.Peripheral {
        return SPen(activity, lifecycle)
    }

    class SPen(activity: Activity, lifecycle: Lifecycle) : PeripheralManager.Peripheral {

        /**
         * Filled during init with the button first, then the pointer, holding only the features
         * that were enabled; the connection callbacks walk this array to hand out or clear the
         * remote.
         */
        var peripherals = arrayOf<BasePeripheral<*>>()

        override val button: Button?
        override val pointer: Pointer?

        init {
            // A failure here is logged and treated as no pen, so button and pointer both stay null
            // and no lifecycle observer is added.
            val spen: SpenRemote? = try {
                SpenRemote.getInstance()
            } catch (t: Throwable) {
                Timber.e(WrappedException.wrap(t))
                null
            }
            // Index 0 of the support flags enables the button, index 1 the pointer.
            button = if (spen != null) {
                // A throw from isFeatureEnabled disables only this feature; the pointer check
                // below still runs.
                try {
                    if (spen.isFeatureEnabled(SpenRemote.FEATURE_TYPE_BUTTON)) {
                        ButtonImpl().also { peripherals += it }
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    Timber.e(WrappedException.wrap(t))
                    null
                }
            } else {
                null
            }
            pointer = if (spen != null) {
                try {
                    if (spen.isFeatureEnabled(SpenRemote.FEATURE_TYPE_AIR_MOTION)) {
                        PointerImpl().also { peripherals += it }
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    Timber.e(WrappedException.wrap(t))
                    null
                }
            } else {
                null
            }
            // Without any peripheral there is nothing to connect for, so the session stays inert.
            if (spen != null && (button != null || pointer != null)) {
                lifecycle.addObserver(object : DefaultLifecycleObserver {

                    override fun onStart(owner: LifecycleOwner) {
                        try {
                            // When already connected, the peripherals keep whatever remote they
                            // were given earlier.
                            if (spen.isConnected) {
                                return
                            }
                            // Connection is asynchronous; the outcome arrives through onSuccess or
                            // onFailure.
                            spen.connect(activity, object : SpenRemote.ConnectionResultCallback {

                                override fun onSuccess(remote: SpenUnitManager) {
                                    // The connection result can arrive after the lifecycle has
                                    // gone below STARTED; remotes are only handed out while it is
                                    // at least STARTED, otherwise the connection is closed.
                                    if (lifecycle.currentState >= Lifecycle.State.STARTED) {
                                        // registerListener returns early for a peripheral with no
                                        // collectors, so such a peripheral only stores the remote
                                        // now and registers later when its events flow is first
                                        // collected.
                                        for (peripheral in peripherals) {
                                            peripheral.remote = remote
                                            peripheral.registerListener()
                                        }
                                    } else {
                                        try {
                                            spen.disconnect(activity)
                                        } catch (t: Throwable) {
                                            Timber.e(WrappedException.wrap(t))
                                        }
                                    }
                                }

                                // The error code only chooses the log level and message; in every
                                // case the remotes are cleared, which makes registerListener
                                // return without doing anything.
                                override fun onFailure(errorType: Int) {
                                    when (errorType) {
                                        -2 -> Timber.e(WrappedException.wrap(Exception("Failed to connect to the SPen framework")))
                                        -1 -> Timber.i("The device does not support SPen")
                                        else -> Timber.e(WrappedException.wrap(Exception("Could not connect to the SPen framework ($errorType)")))
                                    }
                                    for (peripheral in peripherals) {
                                        peripheral.remote = null
                                        peripheral.registerListener()
                                    }
                                }
                            })
                        } catch (t: Throwable) {
                            Timber.e(WrappedException.wrap(t))
                        }
                    }

                    // After disconnecting, the remote is cleared so later collectors do not
                    // register against a closed connection; the next onStart reconnects and
                    // onSuccess registers again the peripherals that still have collectors.
                    override fun onStop(owner: LifecycleOwner) {
                        try {
                            if (spen.isConnected) {
                                spen.disconnect(activity)
                            }
                        } catch (t: Throwable) {
                            Timber.e(WrappedException.wrap(t))
                        }
                        for (peripheral in peripherals) {
                            peripheral.remote = null
                            peripheral.registerListener()
                        }
                    }
                })
            }
        }

        /**
         * Fans one SDK listener registration out to any number of flow collectors, and keeps that
         * registration only while at least one collector is active.
         */
        abstract class BasePeripheral<E> : SpenEventListener {

            /**
             * A copy-on-write list lets onEvent iterate while awaitClose removes a listener,
             * without a ConcurrentModificationException.
             */
            val listeners = CopyOnWriteArrayList<(E) -> Unit>()

            /**
             * Each collection adds its own listener and tries to register; when the collection is
             * cancelled it removes the listener and unregisters the unit if it was the last. A
             * failed trySend, as when the callbackFlow buffer is full, is ignored, so that event
             * is lost for that collector.
             */
            val events: Flow<E> = callbackFlow {
                val listener: (E) -> Unit = {
                    trySend(it)
                }
                // Listener changes and registration are checked to happen on the main thread, so
                // this flow must be collected there.
                AppUtils.assertMainThread()
                listeners += listener
                registerListener()
                awaitClose {
                    AppUtils.assertMainThread()
                    listeners -= listener
                    AppUtils.assertMainThread()
                    // Stop the unit's events once the last listener is gone.
                    if (listeners.isEmpty()) {
                        // remote is a mutable property, so it is read once into a local before the
                        // null check and use.
                        val currentRemote = remote
                        if (currentRemote != null) {
                            try {
                                currentRemote.getUnit(deviceType)?.let { currentRemote.unregisterSpenEventListener(it) }
                            } catch (t: Throwable) {
                                Timber.e(WrappedException.wrap(t))
                            }
                        }
                    }
                }
            }

            /**
             * Set by the connection callbacks: non-null only between a successful connect and the
             * next stop or failure.
             */
            var remote: SpenUnitManager? = null

            /**
             * Passed to getUnit to pick which unit of the remote this peripheral listens to.
             */
            abstract val deviceType: Int

            abstract fun convertEvent(spenEvent: SpenEvent): E

            /**
             * If conversion throws, the error is logged and the event is dropped for every
             * listener, not only one.
             */
            override fun onEvent(spenEvent: SpenEvent) {
                val event = try {
                    convertEvent(spenEvent)
                } catch (t: Throwable) {
                    Timber.e(WrappedException.wrap(t))
                    return
                }
                listeners.forEach { listener ->
                    listener(event)
                }
            }

            /**
             * Does nothing when there are no collectors, no remote, or getUnit returns null; it is
             * called from both the connection callbacks and the first collection.
             */
            fun registerListener() {
                AppUtils.assertMainThread()
                if (listeners.isEmpty()) return
                val currentRemote = remote
                if (currentRemote != null) {
                    try {
                        val unit = currentRemote.getUnit(deviceType) ?: return
                        try {
                            currentRemote.registerSpenEventListener(this, unit)
                        } catch (ex: RemoteException) {
                            Log.e("SM_SDK", "RemoteException : unable to set SpenEventListener!")
                        }
                    } catch (t: Throwable) {
                        Timber.e(WrappedException.wrap(t))
                    }
                }
            }
        }

        class ButtonImpl : BasePeripheral<ButtonEvent>(), Button, SpenEventListener {

            /**
             * Compared against differences of event timestamps in handleRelease; the two timeouts
             * come from the platform's gesture settings and are used as millisecond limits for
             * withTimeoutOrNull.
             */
            val clickInterval = 40L
            val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
            val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

            /**
             * Cold flow: each collection starts its own events collection, which registers the SDK
             * listener. The loop runs until the collector is cancelled, and cancelling also stops
             * the inner launch, which ends events and triggers awaitClose.
             */
            override val actions = flow<ButtonAction> {
                coroutineScope {
                    // A rendezvous channel: the forwarding coroutine suspends until the state
                    // machine receives, so events that come in during a handler's wait stay queued
                    // upstream rather than being lost.
                    val buttonEvents = Channel<ButtonEvent>()
                    launch {
                        events.collect {
                            buttonEvents.send(it)
                        }
                    }
                    while (true) {
                        when (val event = buttonEvents.receive()) {
                            is ButtonEvent.Down -> handlePress(event, buttonEvents)
                            is ButtonEvent.Up -> handleRelease(event, buttonEvents)
                        }
                    }
                }
            }

            override val deviceType: Int
                get() = 0

            /**
             * Only down and up actions are mapped; any other action throws, and onEvent logs and
             * drops it.
             */
            override fun convertEvent(spenEvent: SpenEvent): ButtonEvent {
                val button = com.samsung.android.sdk.penremote.ButtonEvent(spenEvent)
                return when (val type = button.action) {
                    MotionEvent.ACTION_DOWN -> ButtonEvent.Down(spenEvent.timeStamp)
                    MotionEvent.ACTION_UP -> ButtonEvent.Up(spenEvent.timeStamp)
                    else -> throw IllegalArgumentException("Unknown event $type")
                }
            }

            /**
             * Emits PRESS at once, then waits up to longPressTimeout for the next event. With a
             * 500 ms timeout and a release after 700 ms, the output is PRESS, LONG_PRESS_STARTED,
             * RELEASE, LONG_PRESS_ENDED.
             */
            tailrec suspend fun FlowCollector<ButtonAction>.handlePress(down: ButtonEvent.Down, events: ReceiveChannel<ButtonEvent>) {
                emit(ButtonAction.PRESS)
                val next = withTimeoutOrNull(longPressTimeout) {
                    events.receive()
                }
                when {
                    next == null -> {
                        emit(ButtonAction.LONG_PRESS_STARTED)
                        // Once the long press has started, there is no timeout: it lasts until the
                        // next event of either kind.
                        when (val nextEvent = events.receive()) {
                            is ButtonEvent.Down -> {
                                Timber.w("Two down events in a row")
                                emit(ButtonAction.RELEASE)
                                emit(ButtonAction.LONG_PRESS_ENDED)
                                // A second down is treated as the release of the first press and
                                // the start of a new one.
                                handlePress(nextEvent, events)
                            }
                            is ButtonEvent.Up -> {
                                emit(ButtonAction.RELEASE)
                                emit(ButtonAction.LONG_PRESS_ENDED)
                            }
                        }
                    }
                    // A down before the timeout closes the current press with RELEASE and starts
                    // over.
                    next is ButtonEvent.Down -> {
                        emit(ButtonAction.RELEASE)
                        handlePress(next, events)
                    }
                    next is ButtonEvent.Up -> {
                        // An early up hands over to click detection, so a short tap goes on to
                        // handleRelease.
                        handleRelease(next, events)
                    }
                }
            }

            /**
             * Emits RELEASE, then waits up to doubleTapTimeout to decide between a single and a
             * double click.
             */
            suspend fun FlowCollector<ButtonAction>.handleRelease(up: ButtonEvent.Up, events: ReceiveChannel<ButtonEvent>) {
                emit(ButtonAction.RELEASE)
                // Example with a 300 ms timeout and clickInterval 40: up at 1000 and down at 1020
                // gives only PRESS, and the main loop handles what follows; down at 1200 gives
                // PRESS, and the later up adds RELEASE and DOUBLE_CLICK; no event by 1300 gives
                // SINGLE_CLICK.
                val next = withTimeoutOrNull(doubleTapTimeout) {
                    events.receive()
                }
                when {
                    // next is non-null in every branch below this one, so the timestamp comparison
                    // is safe.
                    next == null -> emit(ButtonAction.SINGLE_CLICK)
                    // Events closer than clickInterval are passed on as a plain press or release.
                    next.timestamp - up.timestamp < clickInterval -> when (next) {
                        is ButtonEvent.Up -> emit(ButtonAction.RELEASE)
                        is ButtonEvent.Down -> emit(ButtonAction.PRESS)
                    }
                    // A second up is completed as a whole click, so the collector still sees
                    // matched press and release before DOUBLE_CLICK.
                    next is ButtonEvent.Up -> {
                        Timber.w("Two up events in a row")
                        emit(ButtonAction.PRESS)
                        emit(ButtonAction.RELEASE)
                        emit(ButtonAction.DOUBLE_CLICK)
                    }
                    next is ButtonEvent.Down -> {
                        emit(ButtonAction.PRESS)
                        // Waits without a timeout for the event that ends the second press; either
                        // kind completes the double click.
                        when (events.receive()) {
                            is ButtonEvent.Down -> {
                                Timber.w("Two down events in a row")
                                emit(ButtonAction.RELEASE)
                                emit(ButtonAction.PRESS)
                                emit(ButtonAction.DOUBLE_CLICK)
                            }
                            is ButtonEvent.Up -> {
                                emit(ButtonAction.RELEASE)
                                emit(ButtonAction.DOUBLE_CLICK)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Air-motion events are only converted; there is no extra state machine, so positions is
         * the shared events flow itself.
         */
        class PointerImpl : BasePeripheral<Position>(), Pointer, SpenEventListener {

            override val deviceType: Int
                get() = 1

            override val positions: Flow<Position>
                get() = events

            override fun convertEvent(spenEvent: SpenEvent): Position {
                val motion = AirMotionEvent(spenEvent)
                val x = motion.deltaX
                val y = motion.deltaY
                val timestamp = spenEvent.timeStamp
                // Each delta is clamped to the range -1 to 1: a deltaX of 1.7 becomes 1.0, while
                // -0.3 passes through unchanged; the timestamp is copied as is.
                return Position(x.coerceIn(-1f, 1f), y.coerceIn(-1f, 1f), timestamp)
            }
        }
    }
}
