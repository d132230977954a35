/*
 * Stores the squared magnitude of each sensor event in lastEnergy. It signals the scope when that
 * value plus the other sensor's latest energy exceeds the threshold. Both modes compute this the
 * same way.
 */
package app.capture2

import android.hardware.SensorEvent
import android.hardware.SensorEventCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

internal class MotionTriggerListener(
    private val lastEnergy: Ref.FloatRef,
    private val otherEnergy: Ref.FloatRef,
    private val threshold: Float,
    private val listener: ProducerScope<Unit>,
    private val mode: Int,

    ) : SensorEventCallback() {
    override fun onSensorChanged(event: SensorEvent) {
        when (mode) {
            0 -> {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                // Squared magnitude with no square root: values (1, 2, 2) give 9, so the threshold
                // is in squared units.
                val energy = x * x + y * y + z * z
                lastEnergy.element = energy

                if (otherEnergy.element + energy > threshold) {
                    // trySend does not suspend, and its result is ignored, so a signal is dropped
                    // if the channel cannot take it.
                    listener.trySend(Unit)
                }
            }

            else -> {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                val energy = x * x + y * y + z * z
                lastEnergy.element = energy

                if (energy + otherEnergy.element > threshold) {
                    listener.trySend(Unit)
                }
            }
        }
    }
}
