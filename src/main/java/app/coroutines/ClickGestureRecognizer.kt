/*
 * Turns raw press and release samples into click gestures. toGestureEvent maps each sample to a
 * PressEvent or ReleaseEvent, and the events operator feeds these through a small state machine.
 * After a press, detectLongPress waits up to the long-press timeout. A release hands control to
 * detectClick, while silence starts a long press. detectClick then waits up to the double-tap
 * timeout to choose between a single and a double click, and emits PRESS and RELEASE markers
 * around the result.
 */
package app.coroutines

import android.view.ViewConfiguration
import app.board3.FlowOperator
import app.velnevik.listener.TimedSamples
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeoutOrNull
import logging.Log2

class ClickGestureRecognizer : GestureRecognizer() {
    /**
     * A second event that follows the first release by less than this gap, in the units of the
     * event timestamps, is not counted as a second click.
     */
    val doubleClickGap = 40L
    val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    override val pointerCount: Int
        get() = 0

    /**
     * The first sample value is truncated to Int, so 0.0 gives a press, and both 1.0 and 1.7 give
     * a release.
     */
    override fun toGestureEvent(e: TimedSamples): GestureEvent =
        // an empty sample array ends up in the error branch
        when (val type = (e.samples.firstOrNull() ?: -9.8765434E8f).toInt()) {
            0 -> PressEvent(e.time)
            1 -> ReleaseEvent(e.time)
            else -> throw IllegalArgumentException("Unknown event $type")
        }

    val events =
        FlowOperator<ClickType> { input ->
            while (true) {
                // While idle, anything other than a press is dropped, so a stray release is
                // ignored.
                if (input.receive() is PressEvent) {
                    detectLongPress(input)
                }
            }
        }

    /**
     * The loop repeats only when the current press ends with another press instead of a release,
     * so each new press emits PRESS again.
     */
    suspend fun FlowCollector<ClickType>.detectLongPress(input: Channel<GestureEvent>) {
        while (true) {
            emit(ClickType.PRESS)

            // A null result means nothing arrived within longPressTimeout, so the press counts as
            // a long press.
            when (val next = withTimeoutOrNull(longPressTimeout) { input.receive() }) {
                is PressEvent -> {
                    emit(ClickType.RELEASE)
                }

                is ReleaseEvent -> {
                    detectClick(next, input)
                    break
                }

                null -> {
                    emit(ClickType.LONG_PRESS_STARTED)
                    // Waits with no timeout for the finger to lift. A second press ends the long
                    // press and restarts the loop.
                    when (input.receive()) {
                        is PressEvent -> {
                            Log2.warn("Two down events in a row")
                            emit(ClickType.RELEASE)
                            emit(ClickType.LONG_PRESS_ENDED)
                        }

                        is ReleaseEvent -> {
                            emit(ClickType.RELEASE)
                            emit(ClickType.LONG_PRESS_ENDED)
                            break
                        }
                    }
                }
            }
        }
    }

    suspend fun FlowCollector<ClickType>.detectClick(firstUp: ReleaseEvent, input: ReceiveChannel<GestureEvent>) {
        emit(ClickType.RELEASE)
        // For a release at t=100, a press at t=130 gives a gap of 30, below 40, so it only emits
        // PRESS and RELEASE. A press at t=200 gives a gap of 100 and ends in DOUBLE_CLICK.
        when (val next = withTimeoutOrNull(doubleTapTimeout) { input.receive() }) {
            null -> emit(ClickType.SINGLE_CLICK)

            else -> if (next.timestamp - firstUp.timestamp < doubleClickGap) {
                // too close to the release to count as a second click
                when (next) {
                    is ReleaseEvent -> emit(ClickType.RELEASE)
                    is PressEvent -> {
                        emit(ClickType.PRESS)
                        // the press still needs its release before recognition returns to idle
                        when (input.receive()) {
                            is ReleaseEvent -> emit(ClickType.RELEASE)

                            is PressEvent -> {
                                Log2.warn("Two down events in a row")
                                emit(ClickType.RELEASE)
                            }
                        }
                    }
                }
            } else when (next) {
                is PressEvent -> {
                    emit(ClickType.PRESS)
                    when (input.receive()) {
                        is ReleaseEvent -> {
                            emit(ClickType.RELEASE)
                        }

                        is PressEvent -> {
                            Log2.warn("Two down events in a row")
                            emit(ClickType.RELEASE)
                            emit(ClickType.PRESS)
                        }
                    }
                    emit(ClickType.DOUBLE_CLICK)
                }

                is ReleaseEvent -> {
                    // A second release is still counted as a double click, with a PRESS added so
                    // the markers stay paired.
                    Log2.warn("Two up events in a row")
                    emit(ClickType.PRESS)
                    emit(ClickType.RELEASE)
                    emit(ClickType.DOUBLE_CLICK)
                }
            }
        }
    }
}
