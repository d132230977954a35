package app.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.icu.lang.UCharacter;
import android.text.TextPaint;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/**
 * Helpers that detect single emoji and check whether a glyph renders.
 */
public abstract class EmojiSupport {
    public static final Lazy<Float> lazyGlyph;

    static {
        lazyGlyph = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, EmojiSupport::largestGlyphSize);
    }

    /**
     * The largest text size at which an emoji glyph still renders.
     */
    public static float largestGlyphSize() {
        TextPaint paint = new TextPaint();
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setTextAlign(Paint.Align.CENTER);
        // Both bounds start at 8. If every size renders, doubling stops past 999999, with
        // low at 524288 and high at 999999.
        float size = 8.0f;
        float low = 8.0f;
        float high;
        // double the size until a glyph no longer renders, then bisect between the bounds
        while (true) {
            high = 999999.0f;
            if (size >= 999999.0f) {
                break;
            }
            if (!isGlyphRendered(bitmap, paint, canvas, size)) {
                high = size;
                break;
            } else {
                low = size;
                size *= 2.0f;
            }
        }

        // This runs until the bounds are within 1. Example: 128 renders and 256 fails, so
        // it tries 192, 224 and so on, and returns low, the largest size seen to render.
        while (high - low > 1.0f) {
            float mid = (high + low) / 2.0f;
            if (!isGlyphRendered(bitmap, paint, canvas, mid)) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return low;
    }

    /**
     * Returns true only if drawing the glyph marks pixel (0,0); the bitmap is cleared first so
     * leftover pixels cannot cause a false positive.
     */
    public static final boolean isGlyphRendered(Bitmap bitmap, TextPaint paint, Canvas canvas, float textSize) {
        bitmap.eraseColor(0);
        paint.setTextSize(textSize);
        // The baseline is placed so the glyph is vertically centred around y = 0.5, keeping pixel
        // (0,0) inside it.
        canvas.drawText("\uD83C\uDF0D", 0.5f, ((0.5f + ((Math.abs(paint.ascent()) + Math.abs(paint.descent())) / 2f)) - Math.abs(paint.descent())), paint);
        return bitmap.getPixel(0, 0) != 0;
    }

    public static final boolean isSingleEmoji(String text) {
        // Counts code points rather than chars, so a surrogate pair counts as one.
        if(text.codePointCount(0, text.length()) == 1) {
            return UCharacter.hasBinaryProperty(text.codePointAt(0), 57);
        }

        return false;
    }

    // A modifier base followed by an emoji modifier.
    public static final boolean isModifiedEmoji(String text) {
        return text.codePointCount(0, text.length()) == 2 && UCharacter.hasBinaryProperty(text.codePointAt(0), 60)
                && UCharacter.hasBinaryProperty(text.codePointAt(text.offsetByCodePoints(0, 1)), 59);
    }

    // An emoji followed by variation selector-16 (U+FE0F).
    public static final boolean isEmojiWithVariationSelector(String text) {
        // Exactly two code points are required; 65039 is U+FE0F.
        return text.codePointCount(0, text.length()) == 2 && UCharacter.hasBinaryProperty(text.codePointAt(0), 57)
                && text.codePointAt(text.offsetByCodePoints(0, 1)) == 65039;
    }
}
