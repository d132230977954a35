package app.capture2

import android.animation.ValueAnimator
import android.view.View
import app.captures.view.CaptureOverlayView
import a1.RowHolder
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton
import f.RowBinding
import pb.FadeTarget

/**
 * kind selects both how target is cast and what it redraws, so kind and target type must be
 * paired; a mismatch throws ClassCastException on the first frame.
 */
internal class AnimationUpdateHandler(
    private val kind: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Always uses kind 1; the view argument is not stored.
     */
    constructor(target: RowHolder, view: View) : this(1, target)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> (target as CaptureProgressDrawable).invalidateSelf()
            1 -> {
                val rowView = ((target as RowHolder).binding as RowBinding).root
                (rowView.parent as View).invalidate()
            }
            2 -> (target as CaptureOverlayView).invalidate()
            // Expects a Float animator; any other animated value type throws here.
            3 -> (target as FadeTarget).view.alpha = animation.animatedValue as Float
            4 -> (target as ContentScaleModeButton).invalidate()
            else -> (target as PlusButton).updateIconClips()
        }
    }
}
