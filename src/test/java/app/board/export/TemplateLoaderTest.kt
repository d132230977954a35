/*
 * Checks how an EXIF orientation maps to slide transforms, and checks XML escaping.
 */
package app.board.export

import android.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Test

class TemplateLoaderTest {

    @Test
    fun mirroredQuarterTurnGivesFlipAndRotation() {
        val transforms = transformsFor(ExifInterface.ORIENTATION_TRANSVERSE).toMap()
        assertEquals("1", transforms["FLIP_HORIZONTAL"])
        assertEquals("5400000", transforms["ROTATION"])
    }

    @Test
    fun escapeXmlEscapesAmpersandOnce() {
        // The & produced by the other entities is not escaped a second time.
        assertEquals("a &amp; &lt;b&gt; &quot;c&apos;", "a & <b> \"c'".escapeXml())
    }
}
