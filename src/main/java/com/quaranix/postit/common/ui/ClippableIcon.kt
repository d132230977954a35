package com.quaranix.postit.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.core.graphics.withSave
import app.ui3.SquareImageView

/**
 * An image view whose drawing can be limited by a clip path.
 */
class ClippableIcon(context: Context, attrs: AttributeSet?) : SquareImageView(
  context,
  attrs,
  0,
) {
  val clipPath = Path()

  /**
   * The clip is applied inside a save and restore, so it has no effect on later drawing on the
   * canvas; an empty path draws nothing.
   */
  override fun draw(canvas: Canvas) = canvas.withSave {
    clipPath(clipPath)
    super.draw(canvas)
  }
}
