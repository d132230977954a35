package app.noteeditor

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Input filter that strips the given characters from typed or pasted text.
 */
class CharBlocklistFilter(private vararg val blockedChars: Char) : InputFilter {

    init {
        // An empty blocklist would never filter anything, so it is rejected at construction.
        require(blockedChars.isNotEmpty())
    }

    /**
     * Returns source from which any char in [blockedChars] is removed.
     *
     * Null return value indicates no changes needed. Empty string indicates all chars were [blockedChars].
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        // Returning null keeps the source unchanged and skips building a copy.
        if ((start until end).none { source[it] in blockedChars }) return null

        // Copies only the start to end range, keeping its spans.
        val result = SpannableStringBuilder(source, start, end)
        var index = 0
        while (index < result.length) {
            val ch = result[index]
            if (ch in blockedChars)
                // The index stays put after a delete, because the next character shifts into this
                // slot.
                result.delete(index, index + 1)
            else
                index += 1
        }
        return result
    }
}
