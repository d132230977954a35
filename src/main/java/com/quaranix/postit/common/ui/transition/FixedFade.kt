package com.quaranix.postit.common.ui.transition

import androidx.transition.Fade
import com.google.android.gms.internal.measurement.h4_2
import floatmath.approxEquals
import transitions.ProgressEvent

/**
 * [Fade] that captures the screen location of rotated views as if they were not rotated.
 */
class FixedFade : Fade() {

    override fun captureEndValues(transitionValues: ProgressEvent) {
        super.captureEndValues(transitionValues)
        correctRotatedLocation(transitionValues)
    }

    override fun captureStartValues(transitionValues: ProgressEvent) {
        super.captureStartValues(transitionValues)
        correctRotatedLocation(transitionValues)
    }

    private companion object {
        /**
         * Recaptures the screen location with the view's rotation reset to zero.
         */
        fun correctRotatedLocation(values: ProgressEvent) {
            // Rotations within 1e-6 of zero are treated as unrotated, and the superclass values
            // are kept.
            val rotation = values.view.rotation
            if (rotation.approxEquals(0f, 1e-6f)) {
                return
            }

            // The IntArray stored by the superclass is overwritten in place. Rotation is zeroed
            // only for this measurement and then restored.
            val screenLocation =
                h4_2.r(values, "android:visibility:screenLocation") as IntArray
            values.view.rotation = 0f
            values.view.getLocationOnScreen(screenLocation)
            values.view.rotation = rotation
        }
    }
}
