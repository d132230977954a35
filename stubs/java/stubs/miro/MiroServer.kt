// Replaces the Miro REST API v1 (https://api.miro.com/, the service behind
// com.quaranix.postit.feature.miro.api.MiroApi), which can't be had: a small server on a free
// loopback port with one user and one team, that exchanges any authorization code for a token
// (sign-in is a stand-in), stores the boards and widgets the app creates, answers the user, token
// and picture reads, and counts request credits per token with the X-RateLimit-* headers (a 429
// "tooManyRequests" when they run out). Point the app at it with the system property
// MiroApiModule.BASE_URL_PROPERTY (see baseUrl).
package stubs.miro

import stubs.loopbackServer
import stubs.serve
import stubs.pathSegments
import stubs.formFields
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import okio.buffer
import okio.source

/** [creditsPerMinute] are given back every [windowSeconds] (Miro's window is a minute). */
class MiroServer(private val creditsPerMinute: Long = 10000, private val windowSeconds: Long = 60) : AutoCloseable {

    class Board(val id: String, val name: String, val description: String?, val sharingPolicy: Map<*, *>?) {
        /** The widget requests as posted (type, text, x, y, style...). */
        val widgets = mutableListOf<Map<*, *>>()
    }

    private class Credits(var remaining: Long, var resetAt: Long)

    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val server = loopbackServer()
    private val boardsById = linkedMapOf<String, Board>()
    private val tokens = mutableSetOf<String>()
    private val credits = mutableMapOf<String, Credits>()
    private var nextId = 1

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** The boards created so far, in creation order. */
    val boards: List<Board>
        get() = synchronized(boardsById) { boardsById.values.toList() }

    init {
        server.serve(boardsById, { exchange, e -> respond(exchange, 500, error("internalError", "Server error: $e")) }, ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.pathSegments()
        val query = formFields(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        if (path.firstOrNull() != "v1") {
            return respond(exchange, 404, error("notFound", "No such call: $method ${exchange.requestURI}"))
        }
        val route = path.drop(1)
        // OAuth calls: no bearer token, no credits.
        when {
            method == "POST" && route == listOf("oauth", "token") -> {
                // client_secret and redirect_uri are never read here, whereas Miro's token
                // endpoint checks them against the app that asks.
                if (query["grant_type"] != "authorization_code" || query["code"].isNullOrEmpty() || query["client_id"].isNullOrEmpty()) {
                    return respond(exchange, 400, error("invalidRequest", "Missing code or client"))
                }
                val token = id("token")
                tokens += token
                return respond(exchange, 200, mapOf(
                    "access_token" to token, "token_type" to "bearer", "scope" to "boards:read boards:write identity:read team:read",
                    "user_id" to USER_ID, "team_id" to TEAM_ID,
                ))
            }
            method == "POST" && route == listOf("oauth", "revoke") -> {
                tokens -= query["access_token"].orEmpty()
                return send(exchange, 204, "application/json", ByteArray(0))
            }
            // Every user or team id gets the same solid square PNG, size by size pixels (420 when
            // size is missing or not a number). Miro serves the account's own picture.
            method == "GET" && route.size == 3 && route[2] == "picture" && (route[0] == "users" || route[0] == "teams") -> {
                if (query["access_token"] !in tokens) return respond(exchange, 401, error("tokenNotProvided", "Invalid token"))
                return respondPng(exchange, query["size"]?.toIntOrNull() ?: 420)
            }
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) {
            return respond(exchange, 401, error("tokenNotProvided", "Invalid token"))
        }
        // Credits as the client counts them: reads 50, widgets 100, boards 500.
        val cost = when {
            method == "POST" && route == listOf("boards") -> 500L
            method == "POST" && route.size == 3 && route[2] == "widgets" -> 100L
            else -> 50L
        }
        val now = System.currentTimeMillis() / 1000
        val account = credits.getOrPut(token) { Credits(creditsPerMinute, now + windowSeconds) }
        if (now >= account.resetAt) {
            account.remaining = creditsPerMinute
            account.resetAt = now + windowSeconds
        }
        exchange.responseHeaders.set("X-RateLimit-Limit", creditsPerMinute.toString())
        exchange.responseHeaders.set("X-RateLimit-Reset", account.resetAt.toString())
        exchange.responseHeaders.set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)))
        if (account.remaining < cost) {
            exchange.responseHeaders.set("X-RateLimit-Remaining", account.remaining.toString())
            return respond(exchange, 429, error("tooManyRequests", "Rate limit exceeded"))
        }
        account.remaining -= cost
        exchange.responseHeaders.set("X-RateLimit-Remaining", account.remaining.toString())
        when {
            method == "GET" && route == listOf("users", "me") -> respond(exchange, 200, mapOf(
                "id" to USER_ID, "name" to "Stub User", "email" to "stub.user@localhost",
                "picture" to mapOf("imageUrl" to "${baseUrl}v1/users/$USER_ID/picture?access_token=$token"),
            ))
            method == "GET" && route == listOf("oauth-token") -> respond(exchange, 200, mapOf(
                "team" to mapOf("id" to TEAM_ID, "name" to "Stub Team"),
                "user" to mapOf("id" to USER_ID, "name" to "Stub User"),
            ))
            method == "POST" && route == listOf("boards") -> {
                val request = readJson(exchange)
                val name = request?.get("name") as? String
                    ?: return respond(exchange, 400, error("invalidParameters", "name is required"))
                val board = Board(id("board"), name, request["description"] as? String, request["sharingPolicy"] as? Map<*, *>)
                boardsById[board.id] = board
                respond(exchange, 201, mapOf("id" to board.id, "name" to board.name, "description" to board.description))
            }
            method == "DELETE" && route.size == 2 && route[0] == "boards" -> {
                if (boardsById.remove(route[1]) == null) {
                    respond(exchange, 404, error("boardNotFound", "Board not found"))
                } else {
                    send(exchange, 204, "application/json", ByteArray(0))
                }
            }
            method == "POST" && route.size == 3 && route[0] == "boards" && route[2] == "widgets" -> {
                val board = boardsById[route[1]] ?: return respond(exchange, 404, error("boardNotFound", "Board not found"))
                val request = readJson(exchange)
                // Only sticker, shape and text are accepted, and the rest of the body is stored as
                // posted without checks. Miro's v1 widget endpoint also creates other types, such
                // as cards, lines and frames.
                if (request?.get("type") !in setOf("sticker", "shape", "text")) {
                    return respond(exchange, 400, error("invalidParameters", "Unknown widget type"))
                }
                val widgetId = id("widget")
                board.widgets += request!! + ("id" to widgetId)
                respond(exchange, 201, mapOf("id" to widgetId) + request)
            }
            else -> respond(exchange, 404, error("notFound", "No such call: $method ${exchange.requestURI}"))
        }
    }

    private fun readJson(exchange: HttpExchange): Map<*, *>? =
        exchange.requestBody.source().buffer().use { jsonAdapter.fromJson(it) } as? Map<*, *>

    private fun id(kind: String) = "%s_%012d".format(kind, nextId++)

    private fun error(code: String, message: String) = mapOf("code" to code, "message" to message, "status" to null)

    private fun respond(exchange: HttpExchange, code: Int, body: Any) =
        send(exchange, code, "application/json; charset=utf-8", jsonAdapter.toJson(body).toByteArray())

    private fun respondPng(exchange: HttpExchange, size: Int) {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color(0xFFD02F)
        graphics.fillRect(0, 0, size, size)
        graphics.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", bytes)
    }

    private fun send(exchange: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val USER_ID = "3074457350000000001"
        const val TEAM_ID = "3074457350000000002"
    }
}
