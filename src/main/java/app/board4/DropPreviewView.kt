/*
 * A note outline that previews a dragged note. It copies the note view's bitmap and stores the
 * note's centre in offset, shifted by the selected frame's left and top when there is one. A large
 * z draws it above its siblings, and it sizes itself from the note frame converted from mm to px.
 */
package app.board4

import android.annotation.SuppressLint
import android.graphics.PointF
import app.core.mmToPx
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class DropPreviewView(noteView: NoteView) : NoteOutlineView(noteView.context) {

  val placement = noteView.note
  val offset = PointF()

  init {
    val bitmap = noteView.bitmap
    // Reference comparison: invalidate only when a different bitmap is set.
    if (bitmap !== this.bitmap) {
      this.bitmap = bitmap
      invalidate()
    }
    val x = ViewGeometry.centerX(placement.frame) + (placement.selected?.frame?.left ?: 0f)
    val y = ViewGeometry.centerY(placement.frame) + (placement.selected?.frame?.top ?: 0f)
    offset.set(x, y)
    z = 10000f
    // placement.rotation is in radians, while View.rotation takes degrees.
    rotation = Math.toDegrees(placement.rotation.toDouble()).toFloat()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(
        mmToPx(resources, ViewGeometry.width(placement.frame)).roundToInt(),
        mmToPx(resources, ViewGeometry.height(placement.frame)).roundToInt(),
    )
  }
}
