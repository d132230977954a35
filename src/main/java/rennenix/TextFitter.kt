package rennenix

import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

class TextFitter(typeface : Typeface) : PageStage {
    /**
     * Lazy so the paint is only built on the first fits call, then reused for every later
     * measurement.
     */
    private val paint = lazy { TextPaint().also { it.typeface = typeface } }

    // True when the text, laid out centered at the given size and width, is no taller than maxHeight.
    override fun fits(width : Int, maxHeight : Int, text : String, textSize : Float): Boolean {
      val paint = paint.value
      // The shared paint is resized on every call, so concurrent callers would interfere with each
      // other.
      paint.textSize = textSize

        // Line spacing from fallback fonts is only available from Android P, so older versions use
        // the default.
        val staticLayout : StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .apply { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setUseLineSpacingFromFallbacks(true) }
                    .build()

        return staticLayout.height <= maxHeight
    }

    /**
     * The largest whole text size, from the height down to 1, at which the text fits a note-wide
     * (76.2) box of the given height.
     */
    fun measure(text: String, height: Float): Float {
        var size = height.toInt()
        while (size > 1 && !fits(76, height.toInt(), text, size.toFloat())) size--
        return size.toFloat()
    }
}
