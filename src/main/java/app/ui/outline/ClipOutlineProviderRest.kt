// Models 1, 2 and 4 of ClipOutlineProvider and its settings-header constructor (their views are still out of the build);
// model 0 (chip), 3 (icon switch) and the ProgressButton default are in ClipOutlineProvider.
package app.ui.outline

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import app.animation.SpringStackView
import app.compose.util.MathUtils
import com.google.android.material.chip.Chip
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView
import com.quaranix.postit.feature.settings.main.MainSettingsFragment

/**
 * Provides a simple clip outline for views based on model type.
 */
class ClipOutlineProviderRest(
    @JvmField val target: View,
    @JvmField val model: Int
) : ViewOutlineProvider() {

    /**
     * Builds the provider for the settings screen with model 1, so the fragment binding's header
     * must be a RoundedHeaderView or getOutline throws a ClassCastException.
     */
    constructor(fragment: MainSettingsFragment) : this(fragment.binding.header, 1)

    override fun getOutline(view: View, outline: Outline) {
        // The model decides which view type target is cast to, and a mismatch throws a
        // ClassCastException. Any model other than 0, 1, 2 or 4, including 3 and negative values,
        // falls through to the ProgressButton branch.
        when (model) {
            0 -> {
                val dw = (target as Chip).chipDrawable
                // With no chip drawable, the outline is given alpha 0 and its shape is left as it
                // is.
                if (dw != null) { dw.getOutline(outline) }
                else outline.setAlpha(0.0f)
            }

            1 -> (target as RoundedHeaderView).applyOutline(outline)

            2 -> {
                target as SpringStackView
                // Alpha is read from the view passed in and capped at ALPHA_THRESHOLD, while the
                // geometry comes from target.
                val alpha = view.alpha.let { if (it > ALPHA_THRESHOLD) ALPHA_THRESHOLD else it }
                outline.setAlpha(alpha)
                // Only the bottom panelOffset pixels are clipped. For example, height 300 and
                // panelOffset 120 give a rect from top 180 to bottom 300, with target.cornerRadius
                // corners.
                outline.setRoundRect(
                    0,
                    MathUtils.roundFloatToInt(target.height - target.panelOffset),
                    target.width,
                    target.height,
                    target.cornerRadius
                )
            }

            4 -> {
                // The outline is emptied first, so a zero aspect side below leaves an empty
                // outline with alpha set.
                outline.setEmpty()
                val alpha = ALPHA_THRESHOLD
                outline.setAlpha(alpha)
                target as NoteResizeView
                if (target.aspectHeight != 0.0f && target.aspectWidth != 0.0f) {
                    val maxWidth = target.width.toFloat() - target.paddingLeft -
                            target.paddingRight
                    val maxHeight = target.height.toFloat() - target.paddingTop -
                            target.paddingBottom
                    // The scale is the smaller of the two fits, so the rect keeps the aspect ratio
                    // inside the padded area. For example, a 200x100 view, no padding and aspect
                    // 1:1 give min(200, 100) = 100, a 100x100 rect, left 50, top 0, and so (50, 0,
                    // 150, 100).
                    val min = minOf(maxWidth / target.aspectWidth,
                        maxHeight / target.aspectHeight)
                    val width = (min * target.aspectWidth)
                    val height = (min * target.aspectHeight)
                    val left = (target.width - width) / 2f
                    val top = (target.height - height) / 2f
                    outline.setRect(
                        MathUtils.roundFloatToInt(left),
                        MathUtils.roundFloatToInt(top),
                        MathUtils.roundFloatToInt(width + left),
                        MathUtils.roundFloatToInt(height + top)
                    )
                }
            }

            else -> (target as ProgressButton).backgroundWrapper.getOutline(outline)
        }
    }

    companion object {
        /**
         * Upper bound on outline alpha for models 2 and 4.
         */
        private const val ALPHA_THRESHOLD = 0.99f
    }
}
