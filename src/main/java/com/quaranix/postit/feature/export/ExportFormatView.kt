/*
 * Displays a bold, all-caps, single-line white label on a FormatBackgroundDrawable, with its text
 * auto-sized between 8 and 11 dp in 1 px steps. It is hidden from accessibility services, and it
 * fades to the theme's disabledAlpha when disabled. In the layout editor it skips loading the font
 * and shows a sample orange background with sample text.
 */
package com.quaranix.postit.feature.export

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.material.textview.MaterialTextView
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.FormatBackgroundDrawable
import themes.getFloatAttribute

class ExportFormatView(
    context: Context,
    attrs: AttributeSet?
) : MaterialTextView(context, attrs) {

    private val backgroundDrawable = FormatBackgroundDrawable(context)

    init {
        background = backgroundDrawable

        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        gravity = android.view.Gravity.CENTER

        // Converts 4 dp to pixels and truncates the result; at density 2.75 it gives 11.0, so 11
        // px on each side.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4F,
            resources.displayMetrics
        ).toInt()
        setPadding(padding, padding, padding, padding)

        if (!isInEditMode) {
            typeface = ResourcesCompat.getFont(context, R.font.a_3m_circular_bold)
        }

        // Both bounds are converted to pixels first, which is why the unit passed is
        // COMPLEX_UNIT_PX.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            ResourceUtils.dpToPx(resources, 8F),
            ResourceUtils.dpToPx(resources, 11F),
            1,
            TypedValue.COMPLEX_UNIT_PX
        )

        setTextColor(Color.WHITE)

        letterSpacing = 0F
        maxLines = 1
        isAllCaps = true

        if (isInEditMode) {
            backgroundDrawable.setColor(Color.argb(0xFF, 0xFD, 0xAC, 0x2A))
            text = "POSTIT"
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        val drawableState = drawableState
        // Runs on every drawable state change, so toggling isEnabled updates the alpha right away.
        alpha = if (drawableState.contains(android.R.attr.state_enabled)) {
            1F
        } else {
            context.getFloatAttribute(android.R.attr.disabledAlpha)
        }
    }
}
