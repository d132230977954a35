/*
 * Lets animators read and write one color, picked by mode, on a group name view, its text or a
 * note group view; each write repaints the changed drawable or view.
 */
package app.ui2

import android.util.IntProperty
import android.view.View
import app.board4.GroupNameEditText
import app.board4.NoteGroupView

/**
 * Mode 0 and 1 address the fill and stroke of a GroupNameBackground that must be the view's
 * background, 2 a GroupNameEditText's text color, 3 a NoteGroupView's fill and any other value its
 * stroke; a target of another type fails the cast.
 */
class GroupColorProperty(property: String, val mode: Int) : IntProperty<Any>(property) {
	override fun get(thing: Any): Int {
		return when (mode) {
			0 -> ((thing as View).background as GroupNameBackground).fillPaint.color
			1 -> ((thing as View).background as GroupNameBackground).strokePaint.color
			2 -> (thing as GroupNameEditText).getTextColors().defaultColor
			3 -> (thing as NoteGroupView).fillPaint.color
			else -> (thing as NoteGroupView).strokePaint.color
		}
	}
	override fun setValue(thing: Any, value: Int) {
		when (mode) {
			0 -> {
				val drawable =
					(thing as View).background as GroupNameBackground
				drawable.fillPaint.color = value
				drawable.invalidateSelf()
				drawable.invalidateSelf()
			}
			1 -> ((thing as View).background as GroupNameBackground)
				.apply {
					strokePaint.color = value
					invalidateSelf()
				}
			2 -> (thing as GroupNameEditText).setTextColor(value)
			3 -> (thing as NoteGroupView).apply {
				fillPaint.color = value
				invalidate()
			}
			else -> (thing as NoteGroupView).apply {
				strokePaint.color = value
				// Shadow views get the same stroke color and redraw along with the group.
				for (view in shadowViews) {
					view.strokePaint.color = value
					view.invalidate()
				}
				invalidate()
			}
		}
	}
}
