/*
 * Decides whether a slice of a fixed text forms one emoji cluster. When EmojiCompat has loaded,
 * the constructor processes the whole text once and keeps the sorted ranges of its emoji spans,
 * and isEmojiCluster answers by binary search over them. Otherwise isEmojiCluster falls back to
 * code point rules built on EmojiSupport and ICU properties: single or modified emoji, keycaps,
 * flag pairs, zero-width-joiner sequences and tag sequences. Callers pass end-exclusive indices
 * into the same text given to the constructor.
 */
package app.content

import android.icu.lang.UCharacter
import android.icu.lang.UProperty
import android.text.Spanned
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiSpan

class EmojiSequenceChecker(private val text: String) {
    // sorted ranges of the emoji spans, or null when spans are unavailable
    val spans = EmojiCompat.get().let {
        // Spans are used only once EmojiCompat has loaded; any other state falls back to the code point
        // checks.
        if(it.loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) return@let null
        (it.process(text, 0, text.length, Integer.MAX_VALUE) as? Spanned)?.let { spanned ->
            spanned.getSpans(-1, text.length, EmojiSpan::class.java)
                .mapTo(ArrayList<IntRange>()) { s -> spanned.getSpanStart(s) until spanned.getSpanEnd(s) }
                .apply { sortWith(compareBy<IntRange>({ r -> r.first }, { r -> r.last })) }
        }
    }

    /**
     * start is inclusive and end exclusive. In the fallback path, out-of-range indices make
     * substring throw; in the span path they just give false.
     */
    fun isEmojiCluster(start: Int, end: Int): Boolean {
        if(spans == null) {
            val cps = text.substring(start, end)
            if(cps.isBlank()) return false
            // A lone emoji counts only if it is not an emoji component, so a bare digit or
            // skin-tone modifier on its own is rejected here.
            if(EmojiSupport.isSingleEmoji(cps)
                && !UCharacter.hasBinaryProperty(cps.codePointAt(0), UProperty.EMOJI_COMPONENT)
                || EmojiSupport.isModifiedEmoji(cps)
            ) return true

            // keycap sequence: digit, '#' or '*', then U+FE0F and U+20E3
            if(cps.codePointCount(0, cps.length) == 3) {
                if((cps.codePointAt(0) in 48..57 || cps.codePointAt(0) == 0x23 || cps.codePointAt(0) == 0x2a)
                    && cps.codePointAt(cps.offsetByCodePoints(0, 1)) == 0xfe0f
                    && cps.codePointAt(cps.offsetByCodePoints(0, 2)) == 0x20e3
                ) return true
            }

            // pair of regional indicators
            if(EmojiSupport.isEmojiWithVariationSelector(cps)
                || cps.codePointCount(0, cps.length) == 2
                &&  UCharacter.hasBinaryProperty(cps.codePointAt(0), UProperty.REGIONAL_INDICATOR)
                &&  UCharacter.hasBinaryProperty(
                        cps.codePointAt(cps.offsetByCodePoints(0, 1)),
                        UProperty.REGIONAL_INDICATOR)
            ) return true

            // zero-width-joiner sequence made only of emoji
            if(!cps.isBlank()) {
                val split = cps.split("\u200d")
                // split keeps empty pieces, so a leading, trailing or doubled joiner gives an
                // empty part that must also pass these checks.
                if(split.size > 1 && split.all {
                        EmojiSupport.isSingleEmoji(it)
                            || EmojiSupport.isModifiedEmoji(it)
                            || EmojiSupport.isEmojiWithVariationSelector(it)
                    }
                ) {
                    return true
                }
            }

            // tag sequence ending with U+E007F
            if(cps.codePointCount(0, cps.length) >= 3
                && cps.codePointAt(cps.offsetByCodePoints(cps.length, -1)) == 0xe007f) {
                // lastTag is the code point just before U+E007F. For a base emoji, five tag
                // letters and the cancel tag, the loop walks back to the base, and before becomes
                // only that base.
                val lastTag = cps.offsetByCodePoints(cps.length, -2)
                // skip back over the tag characters
                var index = lastTag
                while(index > 0 && cps.codePointAt(index) in 0xe0020..0xe007e) {
                    index = cps.offsetByCodePoints(index, -1)
                }
                // If no tag character precedes the cancel tag, nothing was skipped, and the text
                // falls through to false.
                if(index != lastTag) {
                    val before = cps.substring(0, cps.offsetByCodePoints(index, 1))
                    return EmojiSupport.isSingleEmoji(before)
                        || EmojiSupport.isEmojiWithVariationSelector(before)
                        || EmojiSupport.isModifiedEmoji(before)
                }
            }
            return false
        }

        if(spans.isEmpty()) return false
        // A cluster that starts before the first span or ends after the last one cannot lie inside
        // any span.
        if (start < spans.first().first
            || end - 1 > spans.last().last
        ) return false
        // binary search for a span containing the whole cluster
        var l = 0
        var h = spans.size
        while (l < h) {
            val m = (l + h) / 2
            val range = spans[m]

            // The ranges are sorted by first, then by last, and each holds inclusive indices,
            // hence end - 1. Example: with spans [0..1], [2..5], [6..6] and a query of 3 to 6, m =
            // 1 gives 2..5, which covers 3..5, so the result is true.
            if (start >= range.first && end - 1 <= range.last)
                return true

            // If start precedes the range, the search moves left. If the cluster starts inside the
            // range but does not fit, it moves right. When both hold, h = m and l = m + 1 leave l
            // > h, and the loop ends with false.
            if (start < range.first)
                h = m
            if (end - 1 > range.last
                || start >= range.first
            ) l = m + 1
        }
        return false
    }
}
