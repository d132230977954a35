package app.font

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily

/**
 * Builds platform typefaces for Compose text: a named generic family, or the default family, in a
 * weight and a style (0 normal, 1 italic).
 */
interface TypefaceLoader {
    fun loadFontFamily(name: GenericFontFamily, fontWeight: FontWeight, style: Int): Typeface

    fun loadFont(fontWeight: FontWeight, style: Int): Typeface
}
