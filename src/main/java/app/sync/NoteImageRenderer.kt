/*
 * Builds a note's output bitmap by stacking a base image, an optional text element and a drawing
 * image. computeRenderSize picks a pixel size capped by a memory budget. renderNoteImage2 scales a
 * canvas from note units to pixels and draws the three layers in a fixed order, each in its own
 * traced section. drawText lays text out in a 1024-unit-wide space and positions it by the
 * element's center, rotation and width. When emoji would be drawn larger than the emoji glyph
 * size, a second pass draws them through an intermediate bitmap, using applyForegroundSpans and
 * the shared characterBreaker to hide one group of clusters per pass.
 */
package app.sync

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.Size
import app.content.BitmapPixelSize
import app.content.EmojiPresentationPredicate
import app.content.EmojiSequenceChecker
import app.content.EmojiSupport
import app.content.Typefaces
import app.content.ErrorReporter
import app.geo.SizeClass
import app.geo.TextAlignment
import graphics.getMemoryClassBytes
import app.note.TextElement
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import appsupport.MathUtils
import timber.log.Timber
import java.text.BreakIterator
import java.util.Locale
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Renders a note image from a base image, an optional text element and a drawing image.
 */
class NoteImageRenderer(context: Context, val noteTypefaceRepository: Typefaces) {
    /**
     * Holds the byte count from getMemoryClassBytes; computeRenderSize budgets a tenth of it for
     * one bitmap.
     */
    val density = context.getMemoryClassBytes()

    fun drawText(canvas: Canvas, textElement: TextElement, sx: Float, sy: Float) {
        // Uses the kalam typeface when the element's typeface cannot be resolved.
        val fontChoice = noteTypefaceRepository.getTypeface(textElement.typeface) ?: noteTypefaceRepository.kalam

        val textPaint = TextPaint().apply {
            this.isSubpixelText = true
            this.isAntiAlias = true
            this.isLinearText = true
            this.typeface = fontChoice.getTypeface()
            // Sizes text for a layout 1024 units wide; after canvas.scale(width / 1024) it appears
            // at textElement.textSize. For example, width 512 and textSize 32 give a paint size of
            // 64, then a scale of 0.5.
            this.textSize = 1024f * textElement.textSize / textElement.width
        }

        val string = textElement.content
        val checker = EmojiSequenceChecker(string)

        // Emojis are drawn separately through an intermediate bitmap when the scaled text size
        // exceeds the emoji bitmap size.
        val scale = (textElement.width / 1024f)
        val emojiRanges = checker.spans
        val hasEmoji = if (emojiRanges != null) {
            emojiRanges.isNotEmpty()
        } else {
            // When the checker reports no span list, code points are scanned directly for emoji
            // presentation.
            string.codePoints().anyMatch(EmojiPresentationPredicate())
        }
        // Takes the on-screen text height as paint size × layout scale × the larger pixel scale.
        // For example, 64 × 0.5 × 3 gives 96 px, which is then compared with the emoji glyph size.
        val largeText = hasEmoji && textPaint.textSize * scale * max(sx, sy) > EmojiSupport.lazyGlyph.value

        val spannable = SpannableString(string)
        /** StaticLayout is used to handle line breaks as well as multiple character cluster handling. */
        val layout = StaticLayout.Builder.obtain(spannable, 0, spannable.length, textPaint, 1024)
            .apply {
                // Fallback line spacing exists only from API 28. It keeps lines tall enough for
                // glyphs taken from fallback fonts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setUseLineSpacingFromFallbacks(
                    true
                )
            }
            .setAlignment(
                when (textElement.alignment) {
                    TextAlignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
                    TextAlignment.CENTER -> Layout.Alignment.ALIGN_CENTER
                    TextAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                    else -> throw NoWhenBranchMatchedException()
                }
            )
            .build()
        // Records the save count so restoreToCount undoes every transform below, even if drawing
        // throws.
        val ts = canvas.save()
        try {
            // The transforms take effect on points in reverse order: the layout is centered on the
            // origin, scaled to the element width, rotated (radians converted to degrees), then
            // moved to the element center.
            canvas.translate(textElement.centerX, textElement.centerY)
            canvas.rotate(Math.toDegrees(textElement.rotation.toDouble()).toFloat())
            canvas.scale(scale, scale)
            canvas.translate(-layout.width / 2.0f, -layout.height / 2.0f)

            when (largeText) {
                true -> {
                    // Draw the text with the emoji glyphs made transparent, then draw the emojis
                    // separately.
                    applyForegroundSpans(spannable, checker::isEmojiCluster)
                    // This pass draws only non-emoji text. The spans are then removed so the
                    // spannable is clean for the inverse spans in drawScaledLayout.
                    layout.draw(canvas)
                    spannable.getSpans(0, spannable.length, Any::class.java).forEach(spannable::removeSpan)
                    drawScaledLayout(canvas, layout, spannable, checker)
                }

                else -> {
                    layout.draw(canvas)
                }
            }
        } finally {
            canvas.restoreToCount(ts)
        }
    }

    fun drawScaledLayout(
        canvas: Canvas,
        layout: StaticLayout,
        string: SpannableString,
        checker: EmojiSequenceChecker
    ) {
        // Render the layout into an intermediate bitmap scaled to the emoji bitmap size.
        val scale = (EmojiSupport.lazyGlyph.value) / layout.paint.textSize

        // Sizes the bitmap so the text renders at the emoji glyph size. For example, a paint size
        // of 64 and a glyph size of 128 give scale 2, so a 1024×300 layout becomes 2048×600.
        val bitmap = Bitmap.createBitmap(
            MathUtils.roundToInt(layout.width * scale),
            MathUtils.roundToInt(layout.height * scale),
            Bitmap.Config.ARGB_8888
        )

        // Inverts the predicate: non-emoji clusters are made transparent, so only emoji reach the
        // bitmap.
        applyForegroundSpans(string) { start, end -> !checker.isEmojiCluster(start, end) }

        // After drawing, the spans are cleared. The bitmap is then drawn back into a layout-sized
        // rectangle, so the outer canvas transform from drawText places it over the first pass.
        Canvas(bitmap).let { canvas ->
            canvas.scale(scale, scale)
            layout.draw(canvas)
            string.getSpans(0, string.length, Any::class.java).forEach(string::removeSpan)
        }

        // Render the intermediate bitmap into the editor's coordinate system again.
        canvas.drawBitmap(
            bitmap,
            null,
            Rect(0, 0, layout.width, layout.height),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
    }

    /** Covers each run of non-blank characters for which [predicate] holds with a transparent foreground span. */
    fun applyForegroundSpans(string: SpannableString, predicate: (Int, Int) -> Boolean) {
        val rendered = string.toString()
        // Resets the shared iterator on the current text, so callers must not use it concurrently.
        characterBreaker.setText(rendered)
        var current = characterBreaker.first()
        var next = characterBreaker.next()
        var span: ForegroundColorSpan? = null
        while (next != BreakIterator.DONE) {
            // Blank clusters neither start nor end a run, so whitespace between matching clusters
            // falls inside the extended span.
            if (!string.subSequence(current, next).toString()
                    .isBlank()
            ) {
                // A non-matching, non-blank cluster clears span, so the next match starts a new
                // span. In "a😀 😀b" with an emoji predicate, one span covers "😀 😀".
                if (predicate(current, next)) {
                    if (span != null) {
                        // Setting a span that is already attached moves it, so this extends the
                        // run from its original start to next.
                        string.setSpan(
                            span,
                            string.getSpanStart(span),
                            next,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        span = ForegroundColorSpan(Color.TRANSPARENT)
                        string.setSpan(span, current, next, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                } else span = null
            }
            current = next
            next = characterBreaker.next()
        }
    }

    /**
     * A single iterator is shared by every call to applyForegroundSpans.
     */
    val characterBreaker: BreakIterator = BreakIterator.getCharacterInstance()

    fun computeRenderSize(sizeClass: SizeClass): Size {
        // Budgets a tenth of the memory-class bytes for one render bitmap.
        val TARGET_MEMORY_BYTES = density * 0.1f

        // Limit the pixel count so that the bitmap stays within the byte budget.
        val maxPixels =
            TARGET_MEMORY_BYTES / BitmapPixelSize.bytesPerPixel()
        val baseScale = 13.438321f
        val noteWidth = sizeClass.noteSize.width
        val noteHeight = sizeClass.noteSize.height
        var width = noteWidth * baseScale
        var height = baseScale * noteHeight

        // When over budget, height = sqrt(noteHeight × maxPixels / noteWidth) and width =
        // maxPixels / height. This keeps the note's aspect ratio with width × height = maxPixels.
        // For example, a 100×50 note with 200000 pixels gives about 632×316.
        if ((width * height) > maxPixels) {
            height = sqrt((noteHeight * maxPixels / noteWidth).toDouble()).toFloat()
            width = maxPixels / height
        }

        return Size(MathUtils.roundToInt(width), MathUtils.roundToInt(height))
    }

    fun renderNoteImage2(
        sizeClass: SizeClass,
        baseImage: Bitmap,
        textElement: TextElement?,
        drawingImage: Bitmap,
        renderSize: Size,
    ): Bitmap {
        val width = renderSize.width
        val height = renderSize.height
        Timber.d("Rendering a %s note with size %dx%d", sizeClass.name, width, height)

        val traceName = String.format(Locale.ROOT, "renderNoteImage(%s)", sizeClass.name)
        val implementation = PerformanceTracer.implementation
        // Without a tracer implementation the error is reported and rendering continues with
        // NoopRenderTrace.
        val trace = if (implementation != null) {
            implementation.newTrace("NoteImageRenderer", traceName, true)
        } else {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
            NoopRenderTrace
        }
        try {
            trace.putMetric(width, "width")
            trace.putMetric(height, "height")
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Pixels per note unit. The canvas is scaled by these, so destinationRect and text
            // positions stay in note units.
            val xScale = width / sizeClass.noteSize.width
            val yScale = height / sizeClass.noteSize.height
            val destinationRect = RectF(0f, 0f, sizeClass.noteSize.width, sizeClass.noteSize.height)

            val baseSection = trace.startChild("drawBaseImage")
            try {
                // This scale stays on the canvas for the text and drawing layers too.
                canvas.scale(xScale, yScale)
                canvas.drawBitmap(
                    baseImage,
                    null,
                    destinationRect,
                    paint
                )
            } catch (e: Throwable) {
                // Each section records and rethrows its error, so the outer trace also sees it,
                // and the section is stopped either way.
                baseSection.onError(e)
                throw e
            } finally {
                baseSection.stop()
            }

            if (textElement != null) {
                val textSection = trace.startChild("drawText")
                try {
                    // Passes the pixel scales so drawText can decide whether emoji need the bitmap
                    // pass.
                    drawText(canvas, textElement, xScale, yScale)
                } catch (e: Throwable) {
                    textSection.onError(e)
                    throw e
                } finally {
                    textSection.stop()
                }
            }

            // Drawn last, so the drawing sits above the base image and the text.
            val drawingSection = trace.startChild("drawDrawingImage")
            try {
                canvas.drawBitmap(
                    drawingImage,
                    null,
                    destinationRect,
                    paint
                )
            } catch (e: Throwable) {
                drawingSection.onError(e)
                throw e
            } finally {
                drawingSection.stop()
            }
            return bitmap
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            // Stops the whole-render trace on both success and failure.
            trace.stop()
        }
    }
}
