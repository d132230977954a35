package app.ui2

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A span to replace the typeface (font) family of the marked text. The difference to
 * [android.text.style.TypefaceSpan] is that this uses [Typeface] instead of
 * its name.
 */
class TypefaceSpan(private val typeface: Typeface?, private val kind: Int) : MetricAffectingSpan() {
  /**
   * Set for both drawing and measuring so that measured widths match the rendered glyphs. A null
   * typeface clears any typeface already on the paint.
   */
  override fun updateDrawState(ds: TextPaint) {
    ds.typeface = typeface
  }

  override fun updateMeasureState(paint: TextPaint) {
    paint.typeface = typeface
  }
}
