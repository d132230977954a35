/*
 * Draws a tap-to-focus indicator over the camera preview and reports taps as focus regions.
 * Touches go through a GestureDetector with FocusTapListener, which calls onFocusArea and then
 * blinkFocusIndicatorToPos. That method moves the drawable and runs an animator that drives
 * focusAlpha through FocusAlphaProperty, which also sets the drawable's alpha and invalidates the
 * view. draw scales the drawable by focusAlpha, so it shrinks to normal size as it fades in.
 */
package app.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.graphics.withSave
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import app.math.MathUtils.lerp
import app.support.AppUtils.Companion.endIfStarted
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.quaranix.postit.R

internal class FocusIndicatorView(context: Context, onFocusArea: (bound: RectF) -> Unit) :
    View(context) {

  internal val indicatorDrawable: Drawable
  private val drawableVisibilityAnimator: ObjectAnimator
  /**
   * Animated value from 0 to 1; draw reads it for the scale, and FocusAlphaProperty mirrors it
   * into the drawable alpha as 0 to 255.
   */
  internal var focusAlpha: Float = 0f

  private val gestureDetector: GestureDetector = GestureDetector(context,
      FocusTapListener(this, onFocusArea))

  init {
    // Create the focus indicator drawable
    indicatorDrawable = AppCompatResources.getDrawable(context, R.drawable.focus_indicator)!!

    drawableVisibilityAnimator = ObjectAnimator.ofFloat(this,
        FocusAlphaProperty.DRAWABLE_VISIBILITY, *floatArrayOf(0f, 1f))
    // The indicator stays invisible until the first tap starts a blink.
    indicatorDrawable.alpha = 0
  }

  /**
   * Animates the blinking effect of the focus indicator drawable.
   */
  fun blinkFocusIndicatorToPos(x: Int, y: Int) {
    // Reposition the indicator
    val left = x - indicatorDrawable.intrinsicWidth / 2
    val top = y - indicatorDrawable.intrinsicHeight / 2
    indicatorDrawable.setBounds(left,
        top,
        left + indicatorDrawable.intrinsicWidth,
        top + indicatorDrawable.intrinsicHeight)

    // Animate the blinking effect
    drawableVisibilityAnimator.run {
      removeAllListeners()
      cancel()
      startDelay = 0
      // With a single value, the animation runs from whatever the property reports at start up to
      // 1.
      setFloatValues(1f)
      addListener(FocusAnimatorListener(this@FocusIndicatorView))
      interpolator = Interpolators.INSTANCE
      start()
    }
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)

    // At focusAlpha 0 the indicator is drawn at 1.2 times its size, at 0.5 at 1.1, and at 1 at its
    // normal size, scaled around its own center.
    val scale = lerp(1.20f, 1f, focusAlpha)
    val cx = indicatorDrawable.bounds.exactCenterX()
    val cy = indicatorDrawable.bounds.exactCenterY()
    canvas.withSave {
      scale(scale, scale, cx, cy)
      indicatorDrawable.draw(this)
    }
  }

  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    // Jumping to the current state finishes any running blink at once instead of letting it play
    // out.
    drawableVisibilityAnimator.endIfStarted()
  }

  override fun onTouchEvent(event: MotionEvent) = gestureDetector.onTouchEvent(event)
}
