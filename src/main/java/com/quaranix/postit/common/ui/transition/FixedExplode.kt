package com.quaranix.postit.common.ui.transition

import android.graphics.Rect
import androidx.transition.Explode
import floatmath.approxEquals
import androidx.transition.TransitionValues

/**
 * [Explode] that captures the screen location of rotated views as if they were not rotated.
 */
class FixedExplode : Explode() {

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
         * Recaptures the screen location and screen bounds with the view's rotation reset to zero.
         */
        fun correctRotatedLocation(values: TransitionValues) {
            val rotation = values.view.rotation
            // Unrotated views keep the values captured by the superclass.
            if (rotation.approxEquals(0f, 1e-6f)) {
                return
            }

            // Changes the captured IntArray in place, so the superclass sees the corrected
            // location.
            val screenLocation =
                values.values["android:visibility:screenLocation"] as IntArray
            // Rotation is set to 0 only while measuring and restored right after, so the drawn
            // view is unchanged.
            values.view.rotation = 0f
            values.view.getLocationOnScreen(screenLocation)
            values.view.rotation = rotation
            val screenBounds = values.values["android:explode:screenBounds"] as Rect
            // The bounds keep their size and only move to the unrotated location.
            screenBounds.offsetTo(screenLocation[0], screenLocation[1])
        }
    }
}
