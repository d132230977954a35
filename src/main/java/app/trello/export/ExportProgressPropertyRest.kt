// Kinds 0, 1, 2 and 4 of ExportProgressProperty (Trello progress view, drawable level, spring stack: still out of
// the build); kinds 3 (rotation) and the ProgressButton default are in ExportProgressProperty.
package app.trello.export

import android.view.View
import app.animation.SpringStackView
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.feature.trello.export.TrelloProgressView

/**
 * Animators use this accessor to read and write one float per variant: w reads the value and E
 * writes it back. Any variant without its own branch reads and writes a ProgressButton's progress.
 */
internal class ExportProgressPropertyRest(private val variant: Int) : zf.s_2() {
    override fun w(o: Any): Float {
        return when (variant) {
            0 -> (o as TrelloProgressView).arcStart

            1 -> (o as TrelloProgressView).arcSweep

            // The drawable's C field is stored as a fraction but animated at 10000 times its size,
            // so C = 0.25 reads as 2500. E divides by 10000 to turn the animated value back into
            // C.
            2 -> (o as hb.g).C * 10000.0f

            3 -> (o as View).rotation

            4 -> (o as SpringStackView).panelOffset

            else -> (o as ProgressButton).progress
        }
    }

    override fun E(o: Any, v: Float) {
        when (variant) {
            0 -> {
                val view = o as TrelloProgressView
                view.arcStart = v
                view.invalidate()
                view.invalidate()
            }

            1 -> {
                val view = o as TrelloProgressView
                view.arcSweep = v
                view.invalidate()
                view.invalidate()
            }

            2 -> {
                val drawable = o as hb.g
                drawable.C = v / 10000.0f
                drawable.invalidateSelf()
            }

            3 -> {
                val view = o as View
                // A rotation of exactly 180 is stored as 179.9; every other value is stored as
                // given.
                view.rotation = (if (v == 180.0f) 179.9f else v)
            }

            4 -> {
                val c = o as SpringStackView
                c.panelOffset = v
                c.invalidate()
                // After the offset changes, the view is redrawn and its outline is recomputed, so
                // the outline follows the new panel offset.
                c.invalidateOutline()
            }

            else -> {
                val button = o as ProgressButton
                // The default variant only sets progress; this branch makes no redraw call.
                button.progress = v
            }
        }
    }
}
