// Replaces the cloud OCR endpoint (the Azure-style service behind app.ocr.OcrService, called through
// app.renderer.OcrClient), which can't be had: a small server on a free loopback port that takes
// the posted sprite sheet, reads its size, and answers the text that the image holds. What an
// image holds is set with holdText (keyed by the image's bytes); an image without text answers no
// symbols. Point the app at it with the system property app.renderer.OcrClient.BASE_URL_PROPERTY
// (see baseUrl).
package stubs.ocr

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import javax.imageio.ImageIO
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class OcrServer : AutoCloseable {

    private class Symbol(val text: String, val box: IntArray?)

    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val texts = mutableMapOf<String, MutableList<Symbol>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** Sheets received, in order. */
    val received = mutableListOf<ByteArray>()

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(texts) { handle(exchange) }
            } catch (e: Exception) {
                respond(exchange, 500, error("Server error: $e"))
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    /**
     * Makes [image] hold [text] inside [box] (x1,y1,...,x4,y4 in pixels; the whole image when null).
     * Each call adds one symbol.
     */
    fun holdText(image: ByteArray, text: String, box: IntArray? = null) {
        synchronized(texts) { texts.getOrPut(sha256(image)) { mutableListOf() } += Symbol(text, box) }
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/") {
            respond(exchange, 404, error("No such call: ${exchange.requestMethod} ${exchange.requestURI}"))
            return
        }
        if (exchange.requestHeaders.getFirst("X-Api-Key").isNullOrEmpty()) {
            respond(exchange, 401, error("Access denied due to missing subscription key"))
            return
        }
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        val bytes = MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            reader.nextPart()?.body?.readByteArray()
        }
        val image = bytes?.let { ImageIO.read(ByteArrayInputStream(it)) }
        if (bytes == null || image == null) {
            respond(exchange, 400, error("The request holds no readable image"))
            return
        }
        received += bytes
        val whole = intArrayOf(0, 0, image.width, 0, image.width, image.height, 0, image.height)
        val data = texts[sha256(bytes)].orEmpty().map { symbol ->
            mapOf(
                "text" to symbol.text,
                "boundingBox" to (symbol.box ?: whole).toList(),
                "languageCode" to "en-US",
                "confidence" to 1.0,
            )
        }
        respond(exchange, 200, mapOf("data" to data))
    }

    private fun error(message: String) = mapOf("error" to message)

    private fun respond(exchange: HttpExchange, code: Int, body: Any) {
        val bytes = jsonAdapter.toJson(body).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    override fun close() {
        server.stop(0)
    }
}
