/*
 * Draws a note color swatch with a checkmark centered on it while selected. The fill is a
 * ColorDrawable layer added to the delegate's layered drawable. onStateChange adds or removes the
 * checkmark layer as state_selected comes and goes, and each color or state change retints the
 * checkmark for contrast against the fill. Bounds changes resize the fill and recenter the
 * checkmark.
 */
package app.identity

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import app.ui2.ColorDrawable
import com.melsanor.apputils.appcompat.ui.withAlphaScale
import com.melsanor.apputils.appcompat.ui.DelegatingDrawable
import com.melsanor.apputils.appcompat.ui.InvalidatingProperty
import com.melsanor.apputils.appcompat.ui.LayeredDrawable
import com.quaranix.postit.R
import app.content.NoteColor
import kotlin.math.roundToInt

internal class NoteColorDrawable(private val context: Context) : DelegatingDrawable(0) {

    private val colorDrawable = ColorDrawable(context).also {
        (delegate as LayeredDrawable).addDrawable(it, true)
    }

    var color: NoteColor by InvalidatingProperty(NoteColor.DEFAULT) {
        updateCheckmarkTint()
        colorDrawable.setColor(color.value)
    }

    /**
     * Holds the checkmark layer only while selected; it is null otherwise, or when the resource
     * fails to load.
     */
    private var formTitleIcon: Drawable? = null

    /**
     * Applies the default color to the fill and the tint at construction, the same steps the color
     * setter's block runs.
     */
    init {
        updateCheckmarkTint()
        colorDrawable.setColor(color.value)
    }

    override fun getIntrinsicHeight() = colorDrawable.intrinsicSize

    override fun getIntrinsicWidth() = colorDrawable.intrinsicSize

    override fun getOpacity() = colorDrawable.opacity

    override fun isStateful() = true

    fun centerCheckmark() {
        val checkmark = formTitleIcon ?: return
        // Example: bounds 0 to 48 wide and a 24 wide checkmark give a center of 24, left 12 and
        // right 36; the same holds vertically.
        val left = (bounds.exactCenterX() - checkmark.intrinsicWidth / 2f).roundToInt()
        val top = (bounds.exactCenterY() - checkmark.intrinsicHeight / 2f).roundToInt()
        checkmark.setBounds(left, top, checkmark.intrinsicWidth + left, checkmark.intrinsicHeight + top)
    }

    fun updateCheckmarkTint() {
        val fillColor: Int = color.value
        var tintColor = Color.WHITE
        // When white does not stand out on the fill, the checkmark switches to black at 70% alpha.
        if (ColorUtils.calculateContrast(tintColor, fillColor) < 2.0) {
            tintColor = Color.BLACK.withAlphaScale(0.7f)
        }
        formTitleIcon?.let { it.setTint(tintColor); it.setTintMode(PorterDuff.Mode.MULTIPLY) }
    }

    override fun onStateChange(state: IntArray): Boolean {
        val layers = delegate as LayeredDrawable
        val changed = super.onStateChange(state)
        val selected = state.contains(android.R.attr.state_selected)
        val current = formTitleIcon
        // Acts only when the selected state and the presence of the checkmark disagree; returning
        // true then requests a redraw even if loading the checkmark failed.
        if (selected != (current != null)) {
            var checkmark: Drawable? = null
            if (selected) {
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_default_note_color_checkmark)
                if (drawable != null) {
                    layers.addDrawable(drawable, true)
                    checkmark = drawable
                }
            } else if (current != null) {
                layers.removeDrawable(current)
            }
            formTitleIcon = checkmark
            updateCheckmarkTint()
            centerCheckmark()
            return true
        }
        return changed
    }

    override fun onBoundsChange(bounds: Rect) {
        colorDrawable.bounds = bounds
        centerCheckmark()
    }

    /**
     * Alpha and color filters are unsupported; any caller setting either gets
     * UnsupportedOperationException.
     */
    override fun setAlpha(alpha: Int) = throw UnsupportedOperationException()

    override fun setColorFilter(colorFilter: ColorFilter?) = throw UnsupportedOperationException()
}
