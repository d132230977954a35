package haptics

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.ui2.Haptics

/**
 * The views' haptic feedback: each vibrate(amplitude) vibrates once for [durationMs] milliseconds with the
 * amplitude (1..255; vibrate() passes 192). Before API 26 the amplitude is not
 * settable and the vibrator runs at its default strength.
 */
open class VibratorCompat(private val durationMs: Int, private val vibrator: Vibrator) : Haptics {
    override fun vibrate(amplitude: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs.toLong(), amplitude))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(durationMs.toLong())
        }
    }
}
