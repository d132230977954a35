/*
 * Animates a CaptureImageView from the screen rectangle it had at the start of a transition into
 * its final layout. Both capture passes record the same values: on-screen bounds, size,
 * translation and scale. createAnimator derives one starting scale and offset that make the end
 * view cover the start rect. It also builds a clip trimmed to startGlobalVisibleRect, then
 * animates each changed property back to its end value.
 */
package app.capture4

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.graphics.Rect
import android.graphics.RectF
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import app.content.ErrorReporter
import app.transition.putValue
import app.ui2.AnimationCallbacks
import com.quaranix.postit.common.ui.captureview.CaptureImageView
import kotlin.math.max
import kotlin.math.roundToInt
import timber.log.Timber

class BoundsTransition(private val startGlobalVisibleRect: Rect) : Transition() {

  companion object {
    const val PROP_BOUNDS_ON_SCREEN = "boundsOnScreen"
    const val PROP_TRANSLATION_X = "translationX"
    const val PROP_TRANSLATION_Y = "translationY"
    const val PROP_SCALE_X = "scaleX"
    const val PROP_SCALE_Y = "scaleY"
    const val PROP_WIDTH = "width"
    const val PROP_HEIGHT = "height"

    /**
     * Builds screen bounds in steps. It maps the view's rect through its own matrix and position,
     * then through each ancestor's scroll, matrix and position, and finally adds the root view's
     * location on screen.
     */
    internal fun captureBounds(values: TransitionValues) {
      val view = values.view;
      val boundsOnScreen = RectF()
      boundsOnScreen.set(0f, 0f, view.width.toFloat(), view.height.toFloat())

      view.matrix.mapRect(boundsOnScreen)
      boundsOnScreen.offset(view.left.toFloat(), view.top.toFloat());

      var parent = view.parent;
      // The walk stops at the first parent that is not a View, which is the top of the view tree.
      while (parent is View) {
        (parent as View).apply {
          boundsOnScreen.offset(-scrollX.toFloat(), -scrollY.toFloat())
          matrix.mapRect(boundsOnScreen)
          boundsOnScreen.offset(left.toFloat(), top.toFloat())
          parent = getParent()
        }
      }
      val location = intArrayOf(0, 0)
      view.rootView.getLocationOnScreen(location)
      boundsOnScreen.offset(location[0].toFloat(), location[1].toFloat())

      values.putValue(PROP_BOUNDS_ON_SCREEN, boundsOnScreen)
      values.putValue(PROP_WIDTH, values.view.width)
      values.putValue(PROP_HEIGHT, values.view.height)
      values.putValue(PROP_TRANSLATION_X, values.view.translationX)
      values.putValue(PROP_TRANSLATION_Y, values.view.translationY)
      values.putValue(PROP_SCALE_X, values.view.scaleX)
      values.putValue(PROP_SCALE_Y, values.view.scaleY)
    }
  }

  override fun captureEndValues(transitionValues: TransitionValues) {
    captureBounds(transitionValues)
  }

  override fun captureStartValues(transitionValues: TransitionValues) {
    captureBounds(transitionValues)
  }

  override fun createAnimator(sceneRoot: ViewGroup,
    startValues: TransitionValues?, endValues: TransitionValues?) : Animator? {
    if (startValues == null || endValues == null) return null

    val rawStartBounds: RectF = startValues.values[PROP_BOUNDS_ON_SCREEN] as RectF
    val rawEndBounds: RectF = endValues.values[PROP_BOUNDS_ON_SCREEN] as RectF

    // An empty start rect is reported as an error, while an empty end rect is only logged. In both
    // cases no animation runs, which also avoids dividing by a zero width or height below.
    if (rawStartBounds.isEmpty) {
      ErrorReporter.report(IllegalArgumentException("Start bounds was empty: ${startValues.values}"));
      return null
    }
    if (rawEndBounds.isEmpty) {
      Timber.w("End bounds was empty: ${endValues.values}")
      return null
    }

    // Translation and scale are read from the end values because they are the targets each
    // animator finishes on.
    val startX = (endValues.values[PROP_TRANSLATION_X] as Number).toFloat()
    val startY = (endValues.values[PROP_TRANSLATION_Y] as Number).toFloat()
    val startScaleX = (endValues.values[PROP_SCALE_X] as Number).toFloat()
    val startScaleY = (endValues.values[PROP_SCALE_Y] as Number).toFloat()

    // Example: a 100×100 start rect and a 400×200 end rect at scale 1 give 0.25 and 0.5. The
    // larger value, 0.5, is used on both axes, so the view covers the start rect and overhangs it
    // on the other axis.
    val adjustedStartScaleX = rawStartBounds.width() * startScaleX / rawEndBounds.width()
    val adjustedStartScaleY = rawStartBounds.height() * startScaleY / rawEndBounds.height()
    val startScale = max(adjustedStartScaleX, adjustedStartScaleY)
    // Shifts the view by the gap between the two rects, plus a term for the overhang. With the
    // numbers above that term is 100 × (1 − 0.5 / 0.25) / 2 = −50 on x and 0 on y.
    val adjustedStartX: Float =
      startX -
      (rawEndBounds.left - rawStartBounds.left) +
          rawStartBounds.width() * (1f - startScale / adjustedStartScaleX) / 2f
    val adjustedStartY: Float =
      startY -
      (rawEndBounds.top - rawStartBounds.top) +
          rawStartBounds.height() * (1f - startScale / adjustedStartScaleY) / 2f

    // Starting clip bounds: same aspect ratio as start, adjusted for scale
    val startClip = Rect().apply {
      // Expresses the visible part of the start rect in the view's unscaled coordinates, using the
      // same offsets divided by startScale. The clip therefore first shows only what was visible
      // at the start.
      left = ((startGlobalVisibleRect.left.toFloat() - rawStartBounds.left - rawStartBounds.width() * (1f - startScale / adjustedStartScaleX) / 2f) / startScale).roundToInt()
      top = ((startGlobalVisibleRect.top.toFloat() - rawStartBounds.top - rawStartBounds.height() * (1f - startScale / adjustedStartScaleY) / 2f) / startScale).roundToInt()
      right = left + (startGlobalVisibleRect.width() / startScale).roundToInt()
      bottom = top + (startGlobalVisibleRect.height() / startScale).roundToInt()
    }

    val endWidth = endValues.values[PROP_WIDTH] as Number
    val endHeight = endValues.values[PROP_HEIGHT] as Number
    val endClip = Rect(0, 0, endWidth.toInt(), endHeight.toInt())

    val view = endValues.view as CaptureImageView

    val animators = ArrayList<Animator>()
    // Only properties that change get an animator, so a view already at its target adds none.
    if (adjustedStartX != startX) {
      animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, adjustedStartX, startX))
    }
    if (adjustedStartY != startY) {
      animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, adjustedStartY, startY))
    }
    if (startScale != startScaleX) {
      animators.add(ObjectAnimator.ofFloat(view, View.SCALE_X, startScale, startScaleX))
    }
    if (startScale != startScaleY) {
      animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, startScale, startScaleY))
    }
    if (startClip != endClip) {
      // clipBounds is animated by name through View.setClipBounds and interpolated with
      // RectEvaluator.
      ObjectAnimator.ofObject(view, "clipBounds", RectEvaluator(), startClip, endClip).apply {
        addListener(AnimationCallbacks(view, 1, view))
        animators.add(this)
      }
    }

    // With no animators this returns null, which the Transition framework treats as nothing to
    // run.
    return when (animators.size) {
      0 -> null // No-op
      1 -> animators.single()
      else -> AnimatorSet().apply { playTogether(animators) }
    }

  }
}
