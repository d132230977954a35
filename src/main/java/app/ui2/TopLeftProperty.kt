/*
 * Animates a view's x and y together as one PointF, and get returns a new point on each call.
 */
package app.ui2

import android.graphics.PointF
import android.util.Property
import android.view.View

class TopLeftProperty(type: Class<PointF>, name: String): Property<View, PointF>(type, name) {

  override fun set(view: View, value: PointF) {
    view.x = value.x
    view.y = value.y
  }

  override fun get(view: View): PointF = PointF(view.x, view.y)

  companion object {
    @JvmField val TOP_LEFT = TopLeftProperty(PointF::class.java, "topLeft")
  }
}
