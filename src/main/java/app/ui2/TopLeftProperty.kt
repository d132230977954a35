package app.ui2

import android.graphics.PointF
import android.util.Property
import android.view.View

/**
 * Moves a view by its x and y, which include translation.
 */
class TopLeftProperty(type: Class<PointF>, name: String): Property<View, PointF>(type, name) {

  override fun set(obj: View, value: PointF) {
    obj.x = value.x
    obj.y = value.y
  }

  /**
   * Returns a new PointF on each call.
   */
  override fun get(obj: View): PointF = PointF(obj.x, obj.y)

  companion object {
    @JvmField val TOP_LEFT = TopLeftProperty(PointF::class.java, "topLeft")
  }
}
