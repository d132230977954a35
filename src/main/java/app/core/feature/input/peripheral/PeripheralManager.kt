package app.core.feature.input.peripheral

import android.app.Activity
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow

/** A pen or other device beside the touch screen that some devices offer (the S Pen). */
interface PeripheralManager {
    fun createSession(activity: Activity, lifecycle: Lifecycle): Peripheral

    /** What the device offers: a [button] and a [pointer], or null where it has none. */
    interface Peripheral {
        val button: Button?
        val pointer: Pointer?

        interface Button {
            /** Presses and releases, and the clicks and long presses made of them. */
            val actions: Flow<ButtonAction>

            enum class ButtonAction { PRESS, RELEASE, SINGLE_CLICK, DOUBLE_CLICK, LONG_PRESS_STARTED, LONG_PRESS_ENDED }

            sealed class ButtonEvent(val timestamp: Long) {
                class Down(timestamp: Long) : ButtonEvent(timestamp)

                class Up(timestamp: Long) : ButtonEvent(timestamp)
            }
        }

        interface Pointer {
            /** The pen's air movements while it hovers. */
            val positions: Flow<Position>

            /** A pointer movement, each axis in -1..1. */
            data class Position(val x: Float, val y: Float, val timestamp: Long)
        }
    }
}
