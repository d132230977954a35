/*
 * Draws text with every ASCII digit centred in a cell as wide as the widest digit, so changing
 * numbers keep a steady width. getSize splits the text into runs and stores them in segments; draw
 * then replays only those stored runs, so it must follow a getSize call on the same text.
 */
package app.animation2

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.max

class DigitSpan:ReplacementSpan()
{
    private val digitBuffer = charArrayOf('0')
    /**
     * Runs found by the last getSize call, reused in place from one call to the next.
     */
    private val segments = ArrayList<TextSettings>()

    override fun draw(
        canvas:Canvas, text:CharSequence, start:Int, end:Int, x:Float, top:Int, y:Int, bottom:Int, paint:Paint
    )
    {
        var fx = x
        for(d in segments)
        {
            // Each run is centred in its cell. Plain runs have spacing equal to size, so their
            // offset is zero, while a digit measuring 5 in an 8-wide cell starts 1.5 further
            // right.
            canvas.drawText(
                d.text,
                d.start,
                d.end,
                (d.spacing - d.size) / 2.0f + fx,
                y.toFloat(),
                paint
            )
            fx += d.spacing
        }
    }

    override fun getSize(
        paint:Paint,
        text:CharSequence,
        start:Int,
        end:Int,
        fmi:Paint.FontMetricsInt?
    ):Int
    {
        // Codes 48 to 57 are '0' to '9'; the widest of them sets the cell width used for every
        // digit.
        val digitSpacing = (48..57).fold(0f) { width, c ->
            digitBuffer[0] = c.toChar()
            max(width, paint.measureText(digitBuffer, 0, 1))
        }

        var index = 0
        var segment = start
        return (run {
            fun recordSegment(size:Float, spacing:Float, segmentStart:Int, segmentEnd:Int):Float
            {
                // Empty runs, such as the gap between two adjacent digits, record nothing and add
                // no width.
                if(segmentStart >= segmentEnd)
                {
                    return 0f
                }
                val current = segments.getOrNull(index++) ?: TextSettings().apply {
                    this.text = ""
                    segments += this
                }

                with(current) {
                    this.text = text
                    this.start = segmentStart
                    this.end = segmentEnd
                    this.size = size
                    this.spacing = spacing
                }
                segment = segmentEnd
                return spacing
            }

            // Without a given spacing the segment takes its own measured width.
            fun measureSegment(segmentStart:Int, segmentEnd:Int, spacing:Float? = null):Float
            {
                val size = paint.measureText(text, segmentStart, segmentEnd)

                return recordSegment(
                    size,
                    spacing ?: size,
                    segmentStart,
                    segmentEnd
                )
            }

            var w = 0f
            for(i in start until end)
            {
                val c = text[i]

                // The text before the digit is flushed first as its own run at its natural width,
                // then the digit gets the fixed cell.
                if(c in '0'..'9')
                {
                    w += measureSegment(
                        segment,
                        i
                    )

                    w += measureSegment(
                        i,
                        i + 1,
                        digitSpacing
                    )
                }
            }

            // The trailing non-digit run completes the width; adding 0.5 before toInt rounds it,
            // so 20.6 becomes 21.
            w + measureSegment(
                segment,
                end
            )
        } + 0.5f).toInt().also {
            if(index < segments.size)
            {
                // Drop segments left over from an earlier, longer measurement.
                segments.subList(index, segments.size).clear()
            }

            if(fmi != null)
            {
                // Ascent is set to the font's top, so the line reserves the font's full upper
                // extent.
                with(paint.fontMetricsInt) {
                    fmi.top = top
                    fmi.ascent = top
                    fmi.descent = descent
                    fmi.bottom = bottom
                }
            }
        }
    }
}
