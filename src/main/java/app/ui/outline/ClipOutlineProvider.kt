package app.ui.outline

import android.graphics.Outline
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView
import kotlin.math.roundToInt
import com.google.android.material.chip.Chip
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/**
 * Provides a simple clip outline for views based on model type. Models 1 and 2 wait in
 * ClipOutlineProviderRest.
 */
class ClipOutlineProvider(
    @JvmField val target: View,
    @JvmField val model: Int
) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        // model decides which view type target is cast to. A mismatched pair throws
        // ClassCastException.
        when (model) {
            0 -> {
                val dw = (target as Chip).chipDrawable
                // Without a chip drawable, the outline is made fully transparent.
                if (dw != null) { dw.getOutline(outline) }
                else outline.setAlpha(0.0f)
            }

            // The icon switch: its track's pill.
            3 -> (target as IconSwitch).trackBackground.getOutline(outline)

            // The note resize view: its note.
            4 -> {
                val bounds = (target as NoteResizeView).getBounds(RectF())
                outline.setRect(bounds.left.roundToInt(), bounds.top.roundToInt(), bounds.right.roundToInt(), bounds.bottom.roundToInt())
            }

            else -> (target as ProgressButton).backgroundWrapper.getOutline(outline)
        }
    }
}
