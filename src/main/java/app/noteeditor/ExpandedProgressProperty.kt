/*
 * Exposes a NoteColorPickerView's expandedProgress as an animatable float property; setting it
 * also rotates the picker's children by the value and hides the view at zero or below.
 */
package app.noteeditor

import android.util.FloatProperty
import android.view.View
import com.quaranix.postit.feature.noteeditor.NoteColorPickerView

class ExpandedProgressProperty(name: String) :
    FloatProperty<NoteColorPickerView>(name) {

    override fun get(rotatedView: NoteColorPickerView): Float = rotatedView.expandedProgress

    override fun setValue(rotatedView: NoteColorPickerView, value: Float) {
        // Equal values are skipped, so repeated frames leave rotations and visibility untouched.
        if (value != rotatedView.expandedProgress) {
            rotatedView.expandedProgress = value
            rotatedView.updateChildRotations(value)
            rotatedView.visibility = if (value > 0f) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    companion object {
        @JvmField
        val EXPANDED_PROGRESS = ExpandedProgressProperty("expandedProgress")
    }
}
