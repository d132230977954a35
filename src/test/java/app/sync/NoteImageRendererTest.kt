/*
 * Renders a note into one bitmap from a base image, a text element and a freehand drawing, and
 * checks the layer order by sampling pixels of the output. It also checks that the render size for
 * a note size class keeps the note's shape within a pixel budget derived from the renderer's
 * density. The tests run on Robolectric's native graphics, so the pixels are really drawn and can
 * be read back.
 */
package app.sync

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import androidx.emoji2.text.EmojiCompat
import org.robolectric.RuntimeEnvironment
import app.content.Typefaces
import app.geo.SizeClass
import app.geo.TextAlignment
import app.note.TextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteImageRendererTest {
    private val context = RuntimeEnvironment.getApplication()
    private val renderer = NoteImageRenderer(context, Typefaces(context))

    init {
        // No emoji font here: the text's emoji are found by their code points.
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onFailed(null) }) {})
    }

    @Test
    fun textLiesBetweenTheBaseImageAndTheDrawing() {
        val base = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val drawing = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Only the left half of the drawing, columns 0 to 4, is blue; the right half stays
        // transparent, so the base and the text can show through there.
        for (x in 0 until 5) for (y in 0 until 10) drawing.setPixel(x, y, Color.BLUE)
        val text = TextElement("HHHHHHHH", 38.1f, 38.1f, 10f, 60f, 20f, 0f, false, Color.BLACK, TextAlignment.CENTER, "kalam")

        val note = renderer.renderNoteImage2(SizeClass.SIZE_3X3, base, text, drawing, Size(300, 300))

        // The 10-pixel drawing spans the 300-pixel output, so x 60 falls in its blue left half (60
        // / 30 = column 2), and the drawing must cover anything drawn below it.
        assertEquals(Color.BLUE, note.getPixel(60, 150))
        assertEquals(Color.RED, note.getPixel(290, 10))
        // Right of the blue half, in a band across the vertical middle, at least one pixel must
        // differ from the red base, which only the text can cause.
        assertTrue((155..265).any { x -> (140..160).any { y -> note.getPixel(x, y) != Color.RED } })
    }

    @Test
    fun renderSizeKeepsTheNoteShapeWithinTheMemoryBudget() {
        val size = renderer.computeRenderSize(SizeClass.SIZE_4X6)
        // The 1.01 factor below allows for the width and height being rounded to whole pixels.
        val budget = renderer.density * 0.1f / 4
        assertTrue(size.width.toFloat() * size.height <= budget * 1.01f)
        // 101.6 by 152.4 is a 4 to 6 shape, so the ratio must be about 0.667.
        assertEquals(101.6f / 152.4f, size.width.toFloat() / size.height, 0.01f)
    }
}
