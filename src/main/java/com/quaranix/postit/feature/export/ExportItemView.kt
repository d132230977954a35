/*
 * Builds one export row from XML. The constructor inflates the item layout into this
 * ConstraintLayout and sets a theme selection background and 16dp padding. It then reads the
 * ExportItemView styleable to fill the icon's foreground drawable, background colour and text, and
 * the title and subtitle.
 */
package com.quaranix.postit.feature.export

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemExportBinding
import app.shape.MathUtils
import com.quaranix.postit.common.ui.FormatBackgroundDrawable

class ExportItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    init {
        // Passing this as root attaches the inflated children to this view, so bind on the next
        // line can find them.
        LayoutInflater.from(context).inflate(R.layout.item_export, this)
        val binding = ItemExportBinding.bind(this)
        val icon = binding.icon
        val background = icon.background as? FormatBackgroundDrawable
        val subtitle = binding.subtitle
        val title = binding.title
        setBackground(MathUtils.getThemeDrawable(context, android.R.attr.selectableItemBackground))

        // Converts 16dp to pixels with the display density and truncates the result; at density
        // 2.0 that gives 32 pixels on every side.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(margin, margin, margin, margin)

        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExportItemView, 0, 0)
        icon.setForeground(styledAttributes.getDrawable(R.styleable.ExportItemView_exportIcon))
        // Fails with a NullPointerException if the icon's background is not a FormatBackgroundDrawable;
        // when the colour attribute is unset, the drawable keeps its fallback color.
        background!!.setColor(styledAttributes.getColor(R.styleable.ExportItemView_exportColor, background.fallbackColor.getColor()))
        icon.setText(styledAttributes.getText(R.styleable.ExportItemView_exportIconText))
        title.setText(styledAttributes.getText(R.styleable.ExportItemView_exportTitle))
        subtitle.setText(styledAttributes.getText(R.styleable.ExportItemView_exportSubtitle))
        // Recycling must come after the last attribute read, because the TypedArray may not be
        // used once it is returned.
        styledAttributes.recycle()
    }
}
