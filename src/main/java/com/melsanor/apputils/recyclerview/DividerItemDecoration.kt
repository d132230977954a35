/*
 * Draws horizontal dividers above or below rows of a vertical linear list, driven by per-holder
 * flags from DividerRules. Sizes and colors come from a themed style read once at construction.
 * getItemOffsets reserves space under a row when it or the next laid-out row asks for a divider.
 * onDraw paints each divider as a background-color strip with a divider-color band over it,
 * following the view's translation and alpha.
 */
package com.melsanor.apputils.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.appcompat.ui.ColorUtils
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R

public class DividerItemDecoration(context: Context, @JvmField public val rules: DividerRules) : RecyclerView.ItemDecoration() {

	@JvmField public val paint = Paint()

	@JvmField public val dividerSize: Int
	@JvmField public var primaryColor: Int = Color.WHITE
	@JvmField public var secondaryColor: Int = Color.BLACK

	init {
		// Falls back to the Widget_AppUtils_DividerDecoration style when the theme sets no
		// bonDividerDecorationStyle.
		val style = context.obtainStyledAttributes(null, DIVIDER_STYLEABLE, R.attr.bonDividerDecorationStyle, R.style.Widget_AppUtils_DividerDecoration)

		// Attribute indices: 0 background color, 1 divider color, 2 divider height
		val resources = context.resources
		// Defaults to 1 dp converted to pixels when the style sets no height.
		dividerSize = style.getDimensionPixelSize(
			2,
			ResourceUtils.dpToPx(resources, 1f)
		)
		primaryColor = style.getColor(0, Color.WHITE)
		secondaryColor = style.getColor(1, Color.BLACK)

		// Throws IllegalArgumentException for any alpha below 255, such as 0x80FFFFFF.
		require(Color.alpha(primaryColor) == 255) { "Divider background color cannot be translucent" }

		style.recycle()
	}

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		outRect.setEmpty()

		val holder = parent.getChildViewHolder(view) ?: return
		val flags = rules.flagsFor(holder)

		// We need this information to combine around edges
		val adapter = parent.adapter!!
		val itemPosition = holder.adapterPosition
		val nextItemPosition = itemPosition + 1
		// Only the next adapter position is checked; for the last item, for NO_POSITION (-1) or
		// for a neighbor not currently laid out, the neighbor flags are 0.
		val neighborFlags = if (itemPosition >= 0 && itemPosition < adapter.itemCount - 1) {
			val neighbor = parent.findViewHolderForAdapterPosition(nextItemPosition)
			if (neighbor != null) {
				rules.flagsFor(neighbor)
			} else {
				0
			}
		} else {
			0
		}

		// Flag 1: divider above the item, flag 2: divider below the item
		val above = (flags and 2) != 0
		val below = (neighborFlags and 1) != 0

		// Example: dividerSize 3 px, this row flags 0, next row flags 1 gives a 3 px bottom
		// offset; only the bottom edge ever grows.
		if (above or below) {
			outRect.set(0, 0, 0, dividerSize)
		}
	}

	override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
		val layoutManager = recyclerView.layoutManager
		// Any other layout manager, or a horizontal orientation, throws IllegalArgumentException
		// on every draw pass.
		require(layoutManager is LinearLayoutManager)
		val isLinear = layoutManager.orientation == LinearLayoutManager.VERTICAL
		require(isLinear) { "Failed requirement." }

		val isRtl = recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL
		val childCount = recyclerView.childCount
		for (childNumber in 0 until childCount) {
			val view = recyclerView.getChildAt(childNumber)
			// Invisible and gone children, and rows with flags 0, draw nothing.
			if (view.visibility != View.VISIBLE) continue

			val holder = recyclerView.getChildViewHolder(view)
			if (holder == null) {
				continue
			}

			val flags = rules.flagsFor(holder)
			if (flags == 0) continue

			val top = view.top.toFloat()
			val offset = view.translationY
			// Dividers track translationY, so they move with animating rows.
			val bottom = top + offset
			val dividerBottom = bottom
			val dividerTop = dividerBottom - dividerSize

			val translationX = view.translationX
			val viewLeft = view.left + translationX
			val viewRight = view.right + translationX
			val bandLeft: Float
			val bandRight: Float
			val inset = 0f
			when {
				isRtl -> {
					bandRight = viewRight - inset
					bandLeft = inset + viewLeft
				}
				else -> {
					bandLeft = viewLeft + inset
					bandRight = viewRight - inset
				}
			}

			// Scale the divider colors by the view's alpha
			val alpha = view.alpha

			// Flag 1 fills the dividerSize strip just above the view's top edge, first in the
			// background color, then with the divider-color band.
			if ((flags and 1) != 0) {
				paint.setColor(ColorUtils.withAlphaScale(primaryColor, alpha))
				canvas.drawRect(viewLeft, dividerTop, viewRight, dividerBottom, paint)

				paint.setColor(ColorUtils.withAlphaScale(secondaryColor, alpha))
				canvas.drawRect(bandLeft, dividerTop, bandRight, dividerBottom, paint)
			}
			if ((flags and 2) != 0) {
				// Shifting by height plus dividerSize moves the strip from above the top edge to
				// just below the bottom edge: top 100, height 50 and size 2 move 98..100 to
				// 150..152.
				val dy = view.height + dividerSize

				paint.setColor(ColorUtils.withAlphaScale(primaryColor, alpha))
				canvas.drawRect(viewLeft, dividerTop + dy, viewRight, dividerBottom + dy, paint)

				paint.setColor(ColorUtils.withAlphaScale(secondaryColor, alpha))
				canvas.drawRect(bandLeft, dividerTop + dy, bandRight, dividerBottom + dy, paint)
			}
		}
	}

	override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
	}

}
