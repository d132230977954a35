/*
 * Fits the first board's frame, padded by the exporter margins, into a fixed area. init picks the
 * smaller axis scale so the whole frame fits, centers it and adds fixed offsets. xPosition and
 * yPosition then place a group's top-left corner, measured from the first board's frame, in this
 * space, and nextId hands out sequential string ids starting at 1001.
 */
package app.board.export

import android.content.Context
import android.text.TextPaint
import app.board.state.BoardState
import kotlin.math.roundToInt

class BoardLayout(
    val context: Context,
    val model: BoardState
) {
  val paint = TextPaint().apply {
    isAntiAlias = true
    isSubpixelText = true
    isLinearText = true
    textSize = 11f
  }

  val scale: Float
  var nextId: Int = 1001
  val offsetY: Int
  val offsetX: Int

  init {
    val frame = model.first.frame
    val frameWidth =
        frame.width() + PptxExporter.MARGIN.left + PptxExporter.MARGIN.right
    val frameHeight =
        frame.height() + PptxExporter.MARGIN.top + PptxExporter.MARGIN.bottom
    // Size of the area the board is scaled and centered into
    val areaWidth = 8304000f
    val areaHeight = 4860810f
    val scaleX = areaWidth / frameWidth
    val scaleY = areaHeight / frameHeight
    // For a padded frame of 1000 by 500, scaleX is 8304 and scaleY about 9721.6, so scale is 8304
    // and the leftover height goes into offsetY.
    scale = Math.min(scaleX, scaleY)
    offsetY = ((areaHeight - frameHeight * scale) / 2).roundToInt() +
        1020000
    offsetX = ((areaWidth - frameWidth * scale) / 2).roundToInt() +
        420000
  }

  fun nextId(): String {
    return (nextId++).toString()
  }

  fun xPosition(group: PptxGroup): Int =
      ((group.frame.left - model.first.frame.left) * scale).roundToInt() + offsetX

  fun yPosition(group: PptxGroup): Int =
      ((group.frame.top - model.first.frame.top) * scale).roundToInt() + offsetY
}
