package app.capture2

import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Several parameterless callbacks sharing one class; [kind] selects which body runs. Kinds 1 and up
 * (other screens' callbacks) wait on their screens: SettingsSyncActionRest.kt.
 */
class SettingsSyncAction(
    val owner0: Any,
    val owner1: Any,
    val owner2: Any,
    val kind: Int,
) : () -> Any {
    /**
     * Each branch casts owner0, owner1 and owner2 to the types it expects, so the kind passed at
     * construction must match the owners supplied, or the cast throws ClassCastException.
     */
    override operator fun invoke(): Any {
        return when (kind) {
            0 -> {
                val manager = owner0 as SensorManager
                val firstListener = owner1 as SensorEventListener
                val secondListener = owner2 as SensorEventListener
                // Both listeners are unregistered from the same manager. Removing only one would
                // leave the other receiving sensor events after this callback runs.
                manager.unregisterListener(firstListener)
                manager.unregisterListener(secondListener)
                Unit
            }

            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
