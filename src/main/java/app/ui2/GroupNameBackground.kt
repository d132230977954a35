/*
 * Draws a group name's pill-shaped background: a filled and stroked rounded rectangle that grows
 * past its bounds by expansionProgress, with a faint, wider halo behind it while haloProgress is
 * above zero. The companion's property objects let animators drive these values; the
 * GroupColorProperty ones write fillPaint and strokePaint and invalidate the drawable.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import app.trello.export.ViewPropertyAccessor
import com.quaranix.postit.R

class GroupNameBackground(context: Context) : Drawable() {
	companion object {
		val dragStates = intArrayOf(android.R.attr.state_drag_can_accept, android.R.attr.state_drag_hovered)
		val noteDropTargetStates = intArrayOf(R.attr.state_note_drop_target)
		val noteDropTargetTitleStates = intArrayOf(R.attr.state_note_drop_target_title)
		val groupNameStroke = GroupColorProperty("groupNameStroke", 1)
		val groupNameBackgroundFill = GroupColorProperty(
			"groupNameBackgroundFill",
			0,
		)
		val groupNameBackgroundHalo = ViewPropertyAccessor(
			"groupNameBackgroundHalo",
			7,
		)
		val groupNameBackgroundExpansion = ViewPropertyAccessor(
			"groupNameBackgroundExpansion",
			6,
		)
	}
	// Interpolation between normal and expanded state.
	var expansionProgress = 0f
	// Interpolation between expanded/non-expanded and highlighted states.
	var haloProgress = 0f
	/**
	 * Both sizes are 1 and 8 density-independent pixels, converted to pixels once from the
	 * context's display metrics at construction.
	 */
	val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
	val expansionUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)
	val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
	val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeWidth = this@GroupNameBackground.strokeWidth
	}
	var alphaFactor = 1f
	/** Board zoom the stroke width was last scaled for. */
	var scale = 1f
	override fun draw(canvas: Canvas) {
		// Example: an expansionUnit of 16 px (8 dp at density 2) and an expansionProgress of 0.5
		// give 8 px. A bounds of 100 by 20 px then draws from (-8, -8) to (108, 28) with corner
		// radius (20 + 16) / 2 = 18, half the drawn height, which keeps the ends fully round.
		val expansionAmount = expansionProgress * expansionUnit
		if (haloProgress > 0) {
			val haloAmount = haloProgress * expansionUnit
			val alpha = fillPaint.alpha
			// The halo reuses fillPaint at alpha 64 of 255, and the previous alpha is restored
			// afterwards so the main fill is unaffected.
			fillPaint.alpha = 64
			val cornerRadius = (
				bounds.height() + 2 * haloAmount) / 2f
			canvas.drawRoundRect(
				-haloAmount,
				-haloAmount,
				bounds.width() + haloAmount,
				bounds.height() + haloAmount,
				cornerRadius,
				cornerRadius,
				fillPaint,
			)
			fillPaint.alpha = alpha
		}
		val cornerRadius = (
			bounds.height() + 2 * expansionAmount) / 2f
		canvas.drawRoundRect(
			-expansionAmount,
			-expansionAmount,
			bounds.width() + expansionAmount,
			bounds.height() + expansionAmount,
			cornerRadius,
			cornerRadius,
			fillPaint,
		)
		// The outline is drawn over the fill, using the same rectangle and radius.
		canvas.drawRoundRect(
			-expansionAmount,
			-expansionAmount,
			bounds.width() + expansionAmount,
			bounds.height() + expansionAmount,
			cornerRadius,
			cornerRadius,
			strokePaint,
		)
	}
	override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
	override fun setAlpha(alpha: Int) = throw UnsupportedOperationException()
	override fun setColorFilter(colorFilter: ColorFilter?) =
		throw UnsupportedOperationException()
}
