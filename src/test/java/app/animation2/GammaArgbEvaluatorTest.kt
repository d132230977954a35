/*
 * Checks that the shared gamma-aware ARGB evaluator blends colour channels in linear light, blends
 * alpha straight, and returns the exact end colours at 0 and 1.
 */
package app.animation2

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GammaArgbEvaluatorTest {
    private fun at(fraction: Float, from: Int, to: Int) = GammaArgbEvaluator.INSTANCE.evaluate(fraction, from, to) as Int

    @Test
    fun coloursMixInLinearLightAndAlphaAsIs() {
        // Half way from black to white is sRGB 188 (half the light), not 128.
        assertEquals(Color.rgb(188, 188, 188), at(0.5f, Color.BLACK, Color.WHITE))
        // Red to fully transparent red: the channels stay 255 and alpha moves linearly, 255 × 0.5
        // = 127.5, expected as 128.
        assertEquals(Color.argb(128, 255, 0, 0), at(0.5f, Color.RED, 0x00ff0000))
        assertEquals(Color.RED, at(0f, Color.RED, Color.BLUE))
        assertEquals(Color.BLUE, at(1f, Color.RED, Color.BLUE))
    }
}
