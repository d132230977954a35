/*
 * Hosts one StripedDrawable tinted gray80, whose bounds follow the view's size on every layout.
 * setGridScale stores the cell size and sets line spacing to 12.7 times that size. The first
 * spacing, while it is still 0, is set directly, and later changes animate through the drawable's
 * spring. When the view is not laid out or not visible, jumpToCurrentState finishes the change at
 * once.
 */
package com.quaranix.postit.feature.noteeditor.resize

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.view.isVisible
import com.melsanor.apputils.appcompat.ui.LayeredDrawableView
import com.quaranix.postit.R
import androidx.core.content.ContextCompat
import app.notes.ui.StripedDrawable
import app.shape.tintWithColor

class NoteGridView(context: Context, attrs: AttributeSet?) : LayeredDrawableView(context, attrs) {
    private val gridDrawable = StripedDrawable(context).also { drawableHost.addDrawable(it, true) }

    init {
        if (isInEditMode) {
            // Only in the preview: 1 mm in pixels, halved, gives a visible grid.
            val unitInCentimeters = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM,
                1F,
                resources.displayMetrics,
            )
            setGridScale(unitInCentimeters / 2F)
        }
        gridDrawable.tintWithColor(ContextCompat.getColor(context, R.color.gray80))
    }

    fun setGridScale(size: Float) {
        if (size != gridDrawable.cellSize) {
            gridDrawable.cellSize = size
            // Example: a size of 2 gives a line spacing of 25.4.
            val distanceToSpacing = size * 12.7F
            when (gridDrawable.lineSpacing) {
                0F -> {
                    if (distanceToSpacing != gridDrawable.lineSpacing) {
                        gridDrawable.lineSpacing = distanceToSpacing
                        gridDrawable.invalidateSelf()
                    }
                    gridDrawable.invalidateSelf()
                }
                else -> gridDrawable.springAnimation.animateToFinalPosition(distanceToSpacing)
            }
        }
        // Skip the animation while the view is not shown
        if (!isLaidOut || !isVisible) gridDrawable.jumpToCurrentState()
    }

    override fun hasOverlappingRendering(): Boolean = false

    override fun onLayout(hasChanged: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(hasChanged, l, t, r, b)
        // Bounds are reset after each layout so the grid always fills the view.
        gridDrawable.setBounds(0, 0, width, height)
    }
}
