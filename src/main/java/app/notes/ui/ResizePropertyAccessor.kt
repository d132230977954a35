package app.notes.ui

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Animatable float values of [StripedDrawable]; [kind] selects which one. The kinds of the resize
 * view (1 to 4) wait in ResizePropertyAccessorRest until that view's version lands.
 */
class ResizePropertyAccessor(val kind: Int) : FloatPropertyCompat<Any>("lineSpacing") {
  override fun getValue(`object`: Any): Float {
    return (`object` as StripedDrawable).lineSpacing
  }

  /**
   * Writes are skipped when the value is unchanged, so repeated animation frames with the same
   * value cause no redraw.
   */
  override fun setValue(`object`: Any, value: Float) {
    val drawable = `object` as StripedDrawable
    if (drawable.lineSpacing != value) {
      drawable.lineSpacing = value
      drawable.invalidateSelf()
    }
  }

  companion object {
    private const val DRAWABLE_KIND = 0

    @JvmField
    val DRAWABLE_PROPERTY = ResizePropertyAccessor(DRAWABLE_KIND)
  }
}
