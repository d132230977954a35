/*
 * Abstract view that draws an optional bitmap stretched over its whole area, then an outline
 * rectangle, both with one shared paint.
 */
package app.board4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.ui2.StatefulHostView
import com.quaranix.postit.R

abstract class NoteOutlineView(context: Context) : StatefulHostView(context) {
	open var bitmap: Bitmap? = null
	val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		isFilterBitmap = true
		color = context.getColor(R.color.board_noteOutline)
		style = Paint.Style.STROKE
		// A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
		strokeWidth = 0f
	}
	val bounds = RectF()
	final override fun hasOverlappingRendering(): Boolean = false
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val bitmap = bitmap
		if (bitmap != null) canvas.drawBitmap(bitmap, null, bounds, paint)
		canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// The bitmap's target rect is set only here, so it stays empty until the first size
		// change.
		bounds.set(0f, 0f, w.toFloat(), h.toFloat())
	}
}
