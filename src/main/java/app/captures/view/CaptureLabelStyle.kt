/*
 * Holds the paints, paddings and number format used by CaptureOverlayView to draw each note's size
 * label: white centered text on a rounded black background scaled to 0.3 alpha. Sizes are
 * converted from dp to pixels once, when the style is built.
 */
package app.captures.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import app.util.loadTypeface
import com.melsanor.apputils.appcompat.ui.ColorUtils
import com.quaranix.postit.R
import java.text.DecimalFormat

class CaptureLabelStyle(context: Context) {

    val cornerRadius: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)

    val verticalPadding: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)

    val horizontalPadding: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)

    val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorUtils.withAlphaScale(Color.BLACK, 0.3f)
    }

    /**
     * Prints at most one decimal, e.g. 7.0 gives 7 and 7.36 gives 7.4.
     */
    val sizeFormat: DecimalFormat = DecimalFormat("0.#")

    /**
     * A shared scratch rect that drawNote overwrites with each label's text bounds.
     */
    val bounds = Rect()

    val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
        color = Color.WHITE
        typeface = context.loadTypeface(R.font.a_3m_circular_light)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
}
