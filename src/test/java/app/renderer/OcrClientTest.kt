package app.renderer

import app.geo.PointF2
import app.ocr.CodedError
import app.ocr.Failure
import app.ocr.Success
import com.quaranix.postit.azurebackend.model.OcrSymbol
import com.squareup.moshi.Moshi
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
import stubs.ocr.OcrServer

class OcrClientTest {
    private val server = OcrServer()

    private fun client(): OcrClient {
        System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
        return OcrClient.create(OkHttpClient(), Moshi.Builder().build())
    }

    private fun sheet(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @After
    fun tearDown() {
        System.clearProperty(OcrClient.BASE_URL_PROPERTY)
        server.close()
    }

    @Test
    fun sendsTheSheetAndReadsBackItsText() = runBlocking {
        val image = sheet()
        server.holdText(image, "Buy milk", intArrayOf(2, 2, 18, 2, 18, 10, 2, 10))

        val result = client().recognize("run-1", image)

        assertArrayEquals(image, server.received.single())
        val symbol = ((result as Success).value as List<*>).single() as OcrSymbol
        assertEquals("Buy milk", symbol.text)
        assertEquals(PointF2(18f, 10f), symbol.boundingBox[2])
        assertEquals(Locale.US, symbol.languageCode)
    }

    @Test
    fun refusedRequestGivesItsStatus() = runBlocking {
        val result = client().recognize("run-2", "not an image".toByteArray())

        assertEquals(400, (result as CodedError).code)
    }

    @Test
    fun unreachableEndpointIsAFailure() = runBlocking {
        val client = client()
        server.close()

        assertTrue(client.recognize("run-3", sheet()) is Failure)
    }
}
