package app.trello.export

import android.util.FloatProperty
import android.view.View
import app.capture2.DemoCaptureView
import viewutil.getScale
import viewutil.setScale
import app.board4.NoteGroupView
import app.ui2.GroupNameBackground

/** Animatable float value of a view or drawable, chosen by [propertyId]. */
class ViewPropertyAccessor(name: String, val propertyId: Int) : FloatProperty<Any>(name) {
    /**
     * Ids 0 and 1 expect a TrelloProgressView, 2 to 5 a DemoCaptureView, 6 and 7 a view whose
     * background is a GroupNameBackground, 8 a SelectionBox, 9 any View; every other id reads
     * groupAlpha of a NoteGroupView. A mismatched target throws ClassCastException.
     */
    // Ids 2 to 7, 9 and the group alpha; ids 0, 1 and 8 are in ViewPropertyAccessorRest.
    override fun get(`object`: Any): Float {
        return when (propertyId) {
            2 -> (`object` as DemoCaptureView).overlayAlpha
            3 -> (`object` as DemoCaptureView).baseOffsetX
            4 -> (`object` as DemoCaptureView).baseOffsetY
            5 -> (`object` as DemoCaptureView).rotationDegrees
            6 -> ((`object` as View).background as GroupNameBackground).expansionProgress
            7 -> ((`object` as View).background as GroupNameBackground).haloProgress
            9 -> getScale(`object` as View)
            else -> (`object` as NoteGroupView).chromeAlpha
        }
    }

    /**
     * Writes must mirror get for the same id, since an animator reads the start value through get
     * and then drives it through setValue.
     */
    override fun setValue(`object`: Any, value: Float) {
        when (propertyId) {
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
            6 -> {
                val background = (`object` as View).background as GroupNameBackground
                background.expansionProgress = value
                // The value lives on the drawable, so the drawable invalidates itself rather than
                // its host view.
                background.invalidateSelf()
            }
            7 -> {
                val background = (`object` as View).background as GroupNameBackground
                background.haloProgress = value
                background.invalidateSelf()
            }
            9 -> setScale(`object` as View, value)
            else -> (`object` as NoteGroupView).setGroupAlpha(value)
        }
    }
}
