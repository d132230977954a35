/*
 * Exposes the OCR input's underline stroke color as an int property, so animators can read and set
 * it by name.
 */
package notedetails

import android.util.IntProperty
import com.quaranix.postit.feature.notedetails.OcrInputEditText

object UnderlineColorProperty : IntProperty<OcrInputEditText>("underlineColor") {
    override fun get(view: OcrInputEditText): Int {
        return view.strokePaint.color
    }

    override fun setValue(view: OcrInputEditText, value: Int) {
        view.strokePaint.color = value
        // Changing the paint alone does not redraw, so the view is invalidated.
        view.invalidate()
    }
}
