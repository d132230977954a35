// Ids 0 to 5 and 8 of the ViewPropertyAccessor bag, waiting on classes still out of the build (Trello
// progress view, demo capture view, note editor selection box); move each back into
// ViewPropertyAccessor once it compiles.
package app.trello.export

import android.util.FloatProperty
import android.view.View
import app.capture2.DemoCaptureView
import app.noteeditor.SelectionBox
import com.quaranix.postit.feature.trello.export.TrelloProgressView

/** Animatable float value of a view or drawable, chosen by [propertyId]. */
class ViewPropertyAccessorRest(name: String, val propertyId: Int) : FloatProperty<Any>(name) {
    override fun get(`object`: Any): Float {
        return when (propertyId) {
            0 -> (`object` as TrelloProgressView).checkmarkProgress
            1 -> (`object` as TrelloProgressView).arcStart
            2 -> (`object` as DemoCaptureView).overlayAlpha
            3 -> (`object` as DemoCaptureView).baseOffsetX
            4 -> (`object` as DemoCaptureView).baseOffsetY
            5 -> (`object` as DemoCaptureView).rotationDegrees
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
            2 -> {
                val view = `object` as DemoCaptureView
                // Unchanged alpha skips the invalidate, avoiding a redraw on every animation frame
                // that holds the same value.
                if (value != view.overlayAlpha) {
                    view.overlayAlpha = value
                    view.invalidate()
                }
            }
            3 -> {
                val view = `object` as DemoCaptureView
                view.baseOffsetX = value
                view.invalidate()
            }
            4 -> {
                val view = `object` as DemoCaptureView
                view.baseOffsetY = value
                view.invalidate()
            }
            5 -> {
                val view = `object` as DemoCaptureView
                view.rotationDegrees = value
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
