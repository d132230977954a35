package com.quaranix.postit.common.ui.transition

import androidx.transition.Fade
import floatmath.approxEquals
import androidx.transition.TransitionValues

/**
 * [Fade] that captures the screen location of rotated views as if they were not rotated.
 */
class FixedFade : Fade() {

    override fun captureEndValues(transitionValues: TransitionValues) {
        super.captureEndValues(transitionValues)
        correctRotatedLocation(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        correctRotatedLocation(transitionValues)
    }

    private companion object {
        /**
         * Recaptures the screen location with the view's rotation reset to zero.
         */
        fun correctRotatedLocation(values: TransitionValues) {
            // Rotations within 1e-6 of zero are treated as unrotated, and the superclass values
            // are kept.
            val rotation = values.view.rotation
            if (rotation.approxEquals(0f, 1e-6f)) {
                return
            }

            // The IntArray stored by the superclass is overwritten in place. Rotation is zeroed
            // only for this measurement and then restored.
            val screenLocation =
                values.values["android:visibility:screenLocation"] as IntArray
            values.view.rotation = 0f
            values.view.getLocationOnScreen(screenLocation)
            values.view.rotation = rotation
        }
    }
}
