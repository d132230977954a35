package app.camera

import android.util.FloatProperty
import kotlin.math.roundToInt

/**
 * Updates the alpha of the [FocusIndicatorView.indicatorDrawable] drawable, and invalidates the
 * view when the value is updated.
 */
internal class FocusAlphaProperty(name: String) : FloatProperty<FocusIndicatorView>(name) {

  override fun get(focusView: FocusIndicatorView) = focusView.focusAlpha

  /**
   * The view field is set and invalidated before the drawable alpha, so draw() scales by the new
   * value; 0..1 maps to 0..255, e.g. 0.5f becomes 128.
   */
  override fun setValue(focusView: FocusIndicatorView, alpha: Float) {
    focusView.focusAlpha = alpha
    focusView.invalidate()
    focusView.indicatorDrawable.alpha = alpha.times(255).roundToInt()
  }

  companion object {

    val DRAWABLE_VISIBILITY = FocusAlphaProperty("drawableVisibility")
  }
}
