// Replaces the Post-it cloud-sync backend (the service behind
// com.quaranix.postit.feature.cloudsync.api.CloudSyncApi), which can't be had: a small server on a
// free loopback port that stores the board parts the app uploads and answers the board list,
// each board's index file and each part from them. Point the app at it with the system property
// app.cloudsync.CloudSyncApiConfig.BASE_URL_PROPERTY (see baseUrl).
package stubs.cloudsync

import stubs.loopbackServer
import stubs.serve
import stubs.pathSegments
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import okhttp3.MultipartReader
import okio.Buffer
import okio.buffer
import okio.source

class CloudSyncServer : AutoCloseable {

    /**
     * One uploaded part: its bytes, the upload time in epoch milliseconds, and the lowercase hex
     * SHA-256 of the bytes.
     */
    private class StoredPart(val bytes: ByteArray, val timestamp: Long, val hash: String)

    /**
     * changed follows the last upload; parts are sorted by name, so the file lists and the
     * combined hash come out in name order.
     */
    private class StoredBoard(val created: Long) {
        var changed = created
        val parts = sortedMapOf<String, StoredPart>()
    }

    private val moshi = Moshi.Builder().build()
    /**
     * A JSON adapter for Any parses into maps and lists, and serialises the maps built for
     * responses.
     */
    private val jsonAdapter = moshi.adapter(Any::class.java)
    /**
     * Also serves as the lock passed to serve, so requests are handled one at a time and never see
     * a board half updated.
     */
    private val boards = sortedMapOf<String, StoredBoard>()
    private val server = loopbackServer()

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        // Any exception from handle, such as malformed JSON in an index part, is answered with a
        // 500 carrying the exception text.
        server.serve(boards, { exchange, e -> respond(exchange, 500, error("Server error: $e", 500)) }, ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.pathSegments()
        val method = exchange.requestMethod
        when {
            // Only boards that already have an index part are listed. changeType is echoed from
            // the raw query undecoded, so "?changeType=all" gives "all" and no parameter gives
            // null.
            method == "GET" && path == listOf("v1", "boards") -> {
                val changeType = exchange.requestURI.rawQuery?.split('&')
                    ?.firstOrNull { it.startsWith("changeType=") }?.substringAfter('=')
                respond(exchange, 200, mapOf(
                    "fromTime" to null,
                    "changeType" to changeType,
                    "boards" to boards.filter { it.value.parts.containsKey(INDEX) }.map { (id, board) -> info(id, board) },
                ))
            }
            method == "GET" && path.size == 3 && path[0] == "v1" && path[1] == "boards" -> {
                // A board that has parts but no index yet is answered with 404, the same as an
                // unknown board.
                val board = boards[path[2]]?.takeIf { it.parts.containsKey(INDEX) }
                if (board == null) {
                    respond(exchange, 404, error("Board ${path[2]} not found", 404))
                } else {
                    respond(exchange, 200, info(path[2], board) + ("files" to board.parts.map { (name, part) ->
                        mapOf("name" to name, "timestamp" to part.timestamp, "hash" to part.hash)
                    }))
                }
            }
            method == "GET" && path.size >= 4 && path[0] == "v1" && path[1] == "parts" -> {
                // Part names may contain slashes and are rejoined from the fourth segment on, so
                // /v1/parts/b1/img/a.png reads part "img/a.png" of board "b1".
                val part = boards[path[2]]?.parts?.get(path.drop(3).joinToString("/"))
                if (part == null) {
                    respond(exchange, 404, error("No part ${path.drop(2).joinToString("/")}", 404))
                } else {
                    exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                    exchange.sendResponseHeaders(200, part.bytes.size.toLong())
                    exchange.responseBody.write(part.bytes)
                }
            }
            (method == "POST" || method == "PUT") && path.size >= 4 && path[0] == "v1" && path[1] == "parts" -> {
                val boardId = path[2]
                val name = path.drop(3).joinToString("/")
                val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
                // Takes the boundary from the header and strips quotes, so `multipart/form-data;
                // boundary="xyz"` gives xyz; with no boundary this is empty.
                val boundary = contentType.substringAfter("boundary=", "").trim('"')
                // Only the first part of the multipart body is stored; any later parts are
                // ignored.
                val bytes = MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
                    val part = reader.nextPart() ?: run {
                        respond(exchange, 400, error("No part in the request", 400))
                        // Returns from handle itself; use still closes the reader on the way out.
                        return
                    }
                    part.body.readByteArray()
                }
                // The request is read first: a client still sending would see its connection reset.
                if (method == "POST" && boards[boardId]?.parts?.containsKey(name) == true) {
                    respond(exchange, 409, error("Part $boardId/$name already uploaded", 409))
                    return
                }
                if (name == INDEX) {
                    // The index part must name the board.
                    val index = jsonAdapter.fromJson(Buffer().write(bytes)) as? Map<*, *>
                    if (index?.get("boardName") !is String) {
                        respond(exchange, 400, error("index.json needs a boardName", 400))
                        return
                    }
                }
                val now = System.currentTimeMillis()
                // The board is created on its first uploaded part, with that time as its creation
                // time, even before it has an index; until the index arrives, the list and board
                // calls do not show it.
                val board = boards.getOrPut(boardId) { StoredBoard(now) }
                val part = StoredPart(bytes, now, sha256(bytes))
                board.parts[name] = part
                board.changed = now
                respond(exchange, 200, mapOf("name" to name, "timestamp" to part.timestamp, "hash" to part.hash))
            }
            method == "DELETE" && path == listOf("v1", "user") -> {
                // Removes every board, then answers 204 with no body, since -1 means no response
                // body.
                boards.clear()
                exchange.sendResponseHeaders(204, -1)
            }
            else -> respond(exchange, 404, error("No such call: $method ${exchange.requestURI}", 404))
        }
    }

    /**
     * BoardInfoResponse of a stored board: name, parent and hash from its index part (the board's
     * file list that the app uploads last); without a hash there, one over its parts.
     */
    private fun info(id: String, board: StoredBoard): Map<String, Any?> {
        // getValue throws if there is no index part; both callers only pass boards that have one.
        val index = jsonAdapter.fromJson(Buffer().write(board.parts.getValue(INDEX).bytes)) as Map<*, *>
        // The fallback hash covers "name:hash" lines in name order, for example
        // "img/a.png:h1\nindex.json:h2" for two parts.
        val hash = sha256(board.parts.entries.joinToString("\n") { "${it.key}:${it.value.hash}" }.toByteArray())
        return mapOf(
            "boardId" to id,
            "createdTimestamp" to board.created,
            "changedTimestamp" to board.changed,
            "boardName" to index["boardName"],
            "hash" to (index["hash"] ?: hash),
            "parent" to index["parent"],
        )
    }

    private fun error(message: String, code: Int) = mapOf("Message" to message, "ErrorCode" to code)

    private fun respond(exchange: HttpExchange, code: Int, body: Any) {
        val bytes = jsonAdapter.toJson(body).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * Formats each byte as two lowercase hex digits, so every hash is 64 characters long.
     */
    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    override fun close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0)
    }

    private companion object {
        const val INDEX = "index.json"
    }
}
