package app.content

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * A typeface offered for note text: [id] is what settings and notes store, [labelId] its name,
 * [resId] the font resource and [multiplier] the text size scale that evens out fonts drawn smaller.
 */
class FontChoice(
    val context: Context,
    val id: String,
    val labelId: Int,
    val resId: Int,
    val multiplier: Float
) {
    private val loaded: Typeface by lazy { ResourcesCompat.getFont(context, resId) ?: Typeface.DEFAULT }

    val scale: Float get() = multiplier

    fun typeface(): Typeface = loaded

    fun getTypeface(): Typeface = loaded

    fun typefaceName(context: Context): String = context.getString(labelId)
}
