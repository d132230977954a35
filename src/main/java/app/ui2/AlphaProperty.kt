/*
 * Exposes a drawable's alpha as an int property, so animators can fade it through the shared ALPHA
 * instance.
 */
package app.ui2

import android.graphics.drawable.Drawable
import android.util.IntProperty

class AlphaProperty(name: String) : IntProperty<Drawable>(name) {

  override fun setValue(drawable: Drawable, value: Int) {
    drawable.alpha = value
  }

  override fun get(drawable: Drawable): Int = drawable.alpha

  companion object {
    @JvmField val ALPHA = AlphaProperty("alpha")
  }
}
