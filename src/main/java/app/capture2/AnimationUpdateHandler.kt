package app.capture2

import android.animation.ValueAnimator
import app.captures.view.CaptureOverlayView
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton

/**
 * kind selects both how target is cast and what it redraws, so kind and target type must be
 * paired; a mismatch throws ClassCastException on the first frame. Kinds 0, 1 and 3 (the shutter
 * ring, another version's row bindings, a fade) are in AnimationUpdateHandlerRest.kt, out of the build.
 */
internal class AnimationUpdateHandler(
    private val kind: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            2 -> (target as CaptureOverlayView).invalidate()
            4 -> (target as ContentScaleModeButton).invalidate()
            else -> (target as PlusButton).updateIconClips()
        }
    }
}
