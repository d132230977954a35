package com.quaranix.postit.feature.export

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemExportBinding
import export3.CaptureWorkerImpl
import app.shape.MathUtils
import ui2.RecordMapper

class ExportItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_export, this)
        val binding = ItemExportBinding.bind(this)
        val icon = binding.icon
        val background: RecordMapper? = icon.backgroundDrawable
        val subtitle = binding.subtitle
        val title = binding.title
        setBackground(MathUtils.getThemeDrawable(context, android.R.attr.selectableItemBackground))

        // Converts 16dp to pixels for this screen density, for example 32px at density 2.0.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(margin, margin, margin, margin)

        // The indices 0 to 4 below are positions in CaptureWorkerImpl.styleable, so reordering
        // that array silently swaps which attribute feeds which view.
        val styledAttributes = context.obtainStyledAttributes(attrs, CaptureWorkerImpl.styleable, 0, 0)
        icon.setForeground(styledAttributes.getDrawable(0))
        // Fails with a NullPointerException if the icon's background is not a RecordMapper; when
        // attribute index 3 is unset, the drawable keeps its fallback color.
        background!!.setColor(styledAttributes.getColor(3, background.fallbackColor.getColor()))
        icon.setText(styledAttributes.getText(4))
        title.setText(styledAttributes.getText(1))
        subtitle.setText(styledAttributes.getText(2))
        // The TypedArray must be recycled only after every read above, or later reads would fail.
        styledAttributes.recycle()
    }
}
