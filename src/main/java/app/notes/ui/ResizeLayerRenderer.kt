package app.notes.ui

import android.graphics.Canvas
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView

/**
 * Draws a layer of [NoteResizeView]s contents to a canvas.
 */
internal class ResizeLayerRenderer(
  val noteResizeView: NoteResizeView,
  val mode: Int
) : (Canvas) -> Unit {
  override fun invoke(canvas: Canvas) {
    when (mode) {
      // Mode 0 draws the selection mask; any other value draws the resize layer.
      0 -> noteResizeView.drawSelectionMask(canvas)
      else -> noteResizeView.drawResizeLayer(canvas)
    }
  }
}
