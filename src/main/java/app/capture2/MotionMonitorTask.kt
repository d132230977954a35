/*
 * Emits Unit into a producer scope whenever combined gyroscope and linear-acceleration energy
 * exceeds a tolerance read from settings. monitor builds two MotionTriggerListeners that share two
 * energy cells and registers each with its sensor when that sensor exists. It then suspends in
 * awaitClose until the scope closes, and unregisters through SettingsSyncAction.
 */
package app.capture2

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import com.quaranix.postit.persistence.settings.Settings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class MotionMonitorTask(
    private val source: CameraSettingsProvider,
) {
    suspend fun monitor(scope: ProducerScope<Unit>) {
        // Without a SensorManager this returns at once, without ever suspending in awaitClose.
        val sensorManager =
            ContextCompat.getSystemService(source.context, SensorManager::class.java) ?: return

        val linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // Each listener writes its own cell and reads the other's, so every trigger check uses the
        // sum of both sensors' latest energies.
        val currentGyroEnergy = Ref.FloatRef()
        val currentLinearEnergy = Ref.FloatRef()

        val settings = source.settingsRepository.awaitCurrent()

        val tolerance = (settings.debug ?: Settings.Debug.default).captureMotionTolerance

        val gyroscopeListener =
            MotionTriggerListener(
                lastEnergy = currentGyroEnergy,
                otherEnergy = currentLinearEnergy,
                threshold =  tolerance,
                listener = scope,
                mode = 1
            )
        val linearAccelerationListener = MotionTriggerListener(
            lastEnergy = currentLinearEnergy,
            otherEnergy = currentGyroEnergy,
            threshold =  tolerance,
            listener = scope,
            mode = 0
        )
        // A missing sensor is skipped; its cell then stays 0, so only the other sensor's energy
        // counts toward the threshold.
        if (gyroscopeSensor != null) {
            sensorManager.registerListener(
                gyroscopeListener,
                gyroscopeSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
            )
        }

        if (linearAccelerationSensor != null) {
            sensorManager.registerListener(
                linearAccelerationListener,
                linearAccelerationSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
            )
        }

        val unregister = SettingsSyncAction(
            sensorManager,
            gyroscopeListener,
            linearAccelerationListener,
            0,
        )
        // The cleanup lambda runs when the channel closes or the collector is cancelled.
        scope.awaitClose { unregister() }
    }

}
