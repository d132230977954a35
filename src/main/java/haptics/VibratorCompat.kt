package haptics

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.ui2.FlagsListener

/**
 * The views' haptic feedback: each setFlags vibrates once for [durationMs] milliseconds with the
 * flags as amplitude (1..255; applyDefaultFlags passes 192). Before API 26 the amplitude is not
 * settable and the vibrator runs at its default strength.
 */
open class VibratorCompat(private val durationMs: Int, private val vibrator: Vibrator) : FlagsListener {
    override fun setFlags(flags: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs.toLong(), flags))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(durationMs.toLong())
        }
    }
}
