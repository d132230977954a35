// Kinds 0, 1 and 3 of AnimationUpdateHandler, and its row constructor (kind 1): the shutter ring's
// redraw (CaptureProgressDrawable is out), another version's row bindings and a fade (a1.RowHolder,
// f.RowBinding, pb.FadeTarget: no file).
package app.capture2

import android.animation.ValueAnimator
import android.view.View
import a1.RowHolder
import f.RowBinding
import pb.FadeTarget

/**
 * Always uses kind 1; the view argument is not stored.
 */
internal fun animationUpdateHandler(target: RowHolder, view: View) = AnimationUpdateHandler(1, target)

internal fun animationUpdateRest(kind: Int, target: Any, animation: ValueAnimator) {
        when (kind) {
            0 -> (target as CaptureProgressDrawable).invalidateSelf()
            1 -> {
                val rowView = ((target as RowHolder).binding as RowBinding).root
                (rowView.parent as View).invalidate()
            }
            // Expects a Float animator; any other animated value type throws here.
            3 -> (target as FadeTarget).view.alpha = animation.animatedValue as Float
        }
}
