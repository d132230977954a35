/*
 * Static helpers for emoji text: a lazily computed float shared across threads, a pixel probe that
 * reports whether a test glyph drew anything, and code-point checks for a single emoji, a modifier
 * pair and a variation-selector pair.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.icu.lang.UCharacter;
import android.text.TextPaint;

import app.capture2.ContentViewFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

public abstract class EmojiSupport {
    public static final Lazy<Float> lazyGlyph;

    static {
        // PUBLICATION mode lets several threads run the factory at once, but all of them then see
        // the first stored value.
        lazyGlyph = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, (Function0) new ContentViewFactory(27));
    }

    public static final boolean isGlyphRendered(Bitmap bitmap, TextPaint paint, Canvas canvas, float textSize) {
        // Clearing first keeps an earlier draw from leaving the probed pixel set.
        bitmap.eraseColor(Color.TRANSPARENT);
        paint.setTextSize(textSize);
        // Places the glyph's vertical centre near y 0.5; with ascent magnitude 10 and descent 2,
        // the baseline is 0.5 + 6 - 2 = 4.5, so the text spans -5.5 to 6.5 and covers row 0.
        canvas.drawText("\uD83C\uDF0D", 0.5f, ((0.5f + ((Math.abs(paint.ascent()) + Math.abs(paint.descent())) / 2f)) - Math.abs(paint.descent())), paint);
        // Only pixel (0,0) is read, and any non-transparent value there counts as rendered.
        return bitmap.getPixel(0, 0) != Color.TRANSPARENT;
    }

    public static final boolean isSingleEmoji(String text) {
        // Counts code points rather than chars, so an emoji stored as a surrogate pair counts as
        // one.
        if(text.codePointCount(0, text.length()) == 1) {
            return UCharacter.hasBinaryProperty(text.codePointAt(0), 57);
        }

        return false;
    }

    // A modifier base followed by an emoji modifier.
    public static final boolean isModifiedEmoji(String text) {
        // offsetByCodePoints(0, 1) finds where the second code point starts and skips a surrogate
        // pair; longer sequences fail the count check.
        return text.codePointCount(0, text.length()) == 2 && UCharacter.hasBinaryProperty(text.codePointAt(0), 60)
                && UCharacter.hasBinaryProperty(text.codePointAt(text.offsetByCodePoints(0, 1)), 59);
    }

    // An emoji followed by variation selector-16 (U+FE0F).
    public static final boolean isEmojiWithVariationSelector(String text) {
        return text.codePointCount(0, text.length()) == 2 && UCharacter.hasBinaryProperty(text.codePointAt(0), 57)
                && text.codePointAt(text.offsetByCodePoints(0, 1)) == 65039;
    }
}
