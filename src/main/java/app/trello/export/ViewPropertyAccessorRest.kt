// Ids 0, 1 and 8 of the ViewPropertyAccessor bag, waiting on classes still out of the build (Trello
// progress view, note editor selection box); move each back into
// ViewPropertyAccessor once it compiles.
package app.trello.export

import android.util.FloatProperty
import android.view.View
import app.noteeditor.SelectionBox
import com.quaranix.postit.feature.trello.export.TrelloProgressView

/** Animatable float value of a view or drawable, chosen by [propertyId]. */
class ViewPropertyAccessorRest(name: String, val propertyId: Int) : FloatProperty<Any>(name) {
    override fun get(`object`: Any): Float {
        return when (propertyId) {
            0 -> (`object` as TrelloProgressView).checkmarkProgress
            1 -> (`object` as TrelloProgressView).arcStart
            else -> (`object` as SelectionBox).boxAlpha
        }
    }

    override fun setValue(`object`: Any, value: Float) {
        when (propertyId) {
            0 -> {
                val view = `object` as TrelloProgressView
                view.checkmarkProgress = value
                // The checkmark path depends on checkmarkProgress, so it is rebuilt before the
                // redraw; invalidating alone would draw the old path.
                view.updateCheckmarkPath()
                view.invalidate()
            }
            1 -> {
                val view = `object` as TrelloProgressView
                view.arcStart = value
                view.invalidate()
            }
            else -> {
                val box = `object` as SelectionBox
                if (value != box.boxAlpha) {
                    box.boxAlpha = value
                    // Paint is refreshed from boxAlpha before the host view redraws, otherwise the
                    // old alpha would be painted.
                    box.updatePaint()
                    box.view.invalidate()
                }
            }
        }
    }
}
