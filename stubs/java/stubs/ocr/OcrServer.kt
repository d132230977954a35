// Replaces the cloud OCR endpoint (the Azure-style service behind app.ocr.OcrService, called through
// app.renderer.OcrClient), which can't be had: a small server on a free loopback port that takes
// the posted sprite sheet and answers the words that Debian's tesseract-ocr (installed by .ci/run)
// recognises in it, each with its box; an image without text answers no symbols. The sheet goes to
// tesseract in black and white, so that dark writing on a coloured note reads as the service reads it
// (tesseract takes a coloured note for a picture). Point the app at it with the system property
// app.renderer.OcrClient.BASE_URL_PROPERTY (see baseUrl).
package stubs.ocr

import stubs.loopbackServer
import stubs.serve
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class OcrServer : AutoCloseable {

    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val lock = Any()
    private val server = loopbackServer()

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** Sheets received, in order. */
    val received = mutableListOf<ByteArray>()

    /** The next this many requests are refused as the service being unavailable (503), as a busy service does. */
    var unavailable = 0

    init {
        server.serve(lock, { exchange, e -> respond(exchange, 500, error("Server error: $e")) }, ::handle)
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
        if (unavailable > 0) {
            unavailable--
            respond(exchange, 503, error("The service is unavailable, try again later"))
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
        val data = recognise(image).map { (text, box) ->
            mapOf("text" to text, "boundingBox" to box.toList(), "languageCode" to "en-US", "confidence" to 1.0)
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

    /** [image] in black and white: a pixel whose grey level is under half is black. */
    private fun blackAndWhite(image: BufferedImage) = BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_BINARY).also {
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val c = image.getRGB(x, y)
            val grey = ((c shr 16 and 255) * 299 + (c shr 8 and 255) * 587 + (c and 255) * 114) / 1000
            it.setRGB(x, y, if (grey < 128) Color.BLACK.rgb else Color.WHITE.rgb)
        }
    }

    /** The words tesseract finds in [image], each with its corners (x1,y1,...,x4,y4 in pixels). */
    private fun recognise(image: BufferedImage): List<Pair<String, IntArray>> {
        val file = File.createTempFile("ocr", ".png")
        try {
            ImageIO.write(blackAndWhite(image), "png", file)
            val process = ProcessBuilder("tesseract", file.path, "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = process.inputStream.bufferedReader().readLines()
            process.waitFor()
            // columns: level page block par line word left top width height conf text; level 5 is a word
            return tsv.drop(1).map { it.split('\t') }.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }.map { c ->
                val (x, y, w, h) = c.subList(6, 10).map(String::toInt)
                c[11] to intArrayOf(x, y, x + w, y, x + w, y + h, x, y + h)
            }
        } finally {
            file.delete()
        }
    }

    override fun close() {
        server.stop(0)
    }
}
