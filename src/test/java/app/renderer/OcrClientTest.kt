/*
 * Runs OcrClient against a local stub OcrServer. Each client points at the stub through a system
 * property set just before create. The tests check the three kinds of result: success with
 * symbols, a coded status error, and a failure. sheet renders text into a real PNG so the stub
 * receives image bytes, and tearDown clears the property and closes the stub after each test.
 */
package app.renderer

import app.ocr.CodedError
import app.ocr.Failure
import app.ocr.Success
import com.quaranix.postit.azurebackend.model.OcrSymbol
import com.squareup.moshi.Moshi
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ocr.OcrServer

@RunWith(RobolectricTestRunner::class)
class OcrClientTest {
    private val server = OcrServer()

    private fun client(): OcrClient {
        // The base URL is set before create is called. tearDown clears it so no later test sees
        // this stub's address.
        System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
        return OcrClient.create(OkHttpClient(), Moshi.Builder().build())
    }

    /** A white sheet with [text] written on it in black. */
    private fun sheet(text: String = ""): ByteArray = ByteArrayOutputStream().also {
        // The canvas is 400 by 120 pixels, filled white, with black 48-point sans-serif text drawn
        // at x 20 and baseline y 80. With the default empty text the sheet stays blank.
        val image = BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 400, 120)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
            drawString(text, 20, 80)
            dispose()
        }
        // The image is encoded as PNG into the stream, and those bytes are what the client sends.
        ImageIO.write(image, "png", it)
    }.toByteArray()

    @After
    fun tearDown() {
        System.clearProperty(OcrClient.BASE_URL_PROPERTY)
        server.close()
    }

    @Test
    fun sendsTheSheetAndReadsBackItsText() = runBlocking {
        val image = sheet("Buy milk")

        val result = client().recognize("run-1", image)

        // The stub must have received exactly one request, and its body must be the PNG bytes
        // unchanged.
        assertArrayEquals(image, server.received.single())
        val symbols = ((result as Success).value as List<*>).map { it as OcrSymbol }
        assertEquals(listOf("Buy", "milk"), symbols.map { it.text })
        // The point at index 2 of the first word's box must lie left of the point at index 0 of
        // the second word's box, so the two words come back in reading order.
        assertTrue(symbols[0].boundingBox[2].x < symbols[1].boundingBox[0].x)
        assertEquals(Locale.US, symbols[0].languageCode)
    }

    @Test
    fun refusedRequestGivesItsStatus() = runBlocking {
        // Bytes that are not an image are refused, and the client must report the HTTP status as a
        // CodedError rather than throw.
        val result = client().recognize("run-2", "not an image".toByteArray())

        assertEquals(400, (result as CodedError).code)
    }

    @Test
    fun unreachableEndpointIsAFailure() = runBlocking {
        val client = client()
        // The stub is closed after the client is built, so the request has no endpoint and must
        // come back as a Failure.
        server.close()

        assertTrue(client.recognize("run-3", sheet()) is Failure)
    }
}
