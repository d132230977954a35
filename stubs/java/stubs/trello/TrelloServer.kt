// Replaces the Trello REST API (https://api.trello.com/1/, the service behind
// com.quaranix.postit.feature.trello.api.TrelloApi), which can't be had: a small server on a free
// loopback port with one signed-in member and one workspace, that stores the boards, lists, cards
// and attachments the app creates and answers the member, workspace, board and avatar reads. Any
// token is accepted (sign-in is a stand-in that grants one) until it is deleted. Point the app at it
// with the system property TrelloApiModule.BASE_URL_PROPERTY (see baseUrl).
package stubs.trello

import stubs.loopbackServer
import stubs.serve
import stubs.pathSegments
import stubs.formFields
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.MultipartReader
import okio.buffer
import okio.source

/**
 * Routes each request by method and path segments to boards held in memory in boardsById,
 * answering with Moshi-encoded maps; unlike Trello, it never reads the key parameter, and any
 * non-empty token passes until DELETE /1/tokens/{token} revokes it.
 */
class TrelloServer : AutoCloseable {

    class Attachment(val id: String, val name: String, val mimeType: String, val bytes: ByteArray)
    class Card(val id: String, val name: String?, val desc: String?, val pos: String) {
        val attachments = mutableListOf<Attachment>()
    }
    class TrelloList(val id: String, val name: String, val pos: String) {
        val cards = mutableListOf<Card>()
    }
    class Board(
        val id: String,
        val name: String,
        val desc: String,
        val organizationId: String?,
        val permissionLevel: String,
        val background: String,
    ) {
        val lists = mutableListOf<TrelloList>()
    }

    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val server = loopbackServer()
    private val boardsById = linkedMapOf<String, Board>()
    private val revokedTokens = mutableSetOf<String>()
    private var nextId = 1

    /** The base URL to give the app (the API root, ending in /1/). */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/1/"

    /**
     * Request limit: the API calls numbered from [rateLimitFrom] (the first call is 1) and the
     * [rateLimitCount] - 1 after it are answered 429 API_TOKEN_LIMIT_EXCEEDED, as Trello does for a
     * token over its rate.
     */
    @Volatile var rateLimitFrom = 0
    @Volatile var rateLimitCount = 0
    private var calls = 0

    /** The boards created so far, in creation order. */
    val boards: List<Board>
        get() = synchronized(boardsById) { boardsById.values.toList() }

    init {
        server.serve(boardsById, { exchange, e -> respond(exchange, 500, error("Server error: $e", "SERVER_ERROR")) }, ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.pathSegments()
        val query = formFields(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        // Whatever the member id, the avatar is a plain blue square of the size in the file name
        // (30 when that is not a number), not the member's own picture as on Trello.
        if (path.size == 3 && path[0] == "avatars" && method == "GET") {
            return respondPng(exchange, path[2].removeSuffix(".png").toIntOrNull() ?: 30)
        }
        if (path.firstOrNull() != "1") {
            return respond(exchange, 404, error("No such call: $method ${exchange.requestURI}", "NOT_FOUND"))
        }
        val route = path.drop(1)
        val call = synchronized(this) { ++calls }
        if (call >= rateLimitFrom && call < rateLimitFrom + rateLimitCount) {
            return respond(exchange, 429, error("API token limit exceeded", "API_TOKEN_LIMIT_EXCEEDED"))
        }
        // Deleting a token names it in the path alone.
        val token = query["token"] ?: route.getOrNull(1)?.takeIf { route[0] == "tokens" }
        if (token.isNullOrEmpty() || token in revokedTokens) {
            return respondText(exchange, 401, "invalid token")
        }
        when {
            // Any member id or username gives the same stub member, whereas Trello returns the
            // member that was asked for.
            method == "GET" && route.size == 2 && route[0] == "members" -> respond(exchange, 200, member(query["organizations"] == "all"))
            method == "GET" && route.size == 3 && route[0] == "members" && route[2] == "organizations" -> respond(exchange, 200, listOf(organization()))
            method == "POST" && route == listOf("boards") -> {
                val organizationId = query["idOrganization"]
                if (organizationId != null && organizationId != ORGANIZATION_ID) {
                    return respondText(exchange, 401, "unauthorized organization.")
                }
                val board = Board(
                    id("board"), query["name"].orEmpty(), query["desc"].orEmpty(), organizationId,
                    query["prefs_permissionLevel"] ?: "private", query["prefs_background"] ?: "blue",
                )
                if (query["defaultLists"] != "false") {
                    listOf("To Do", "Doing", "Done").forEach { board.lists += TrelloList(id("list"), it, "bottom") }
                }
                boardsById[board.id] = board
                respond(exchange, 200, boardJson(board))
            }
            method == "GET" && route.size == 2 && route[0] == "boards" -> {
                val board = boardsById[route[1]] ?: return respond(exchange, 404, error("board not found", "NOT_FOUND"))
                // Lists with their cards and attachments are always included and other query
                // fields are ignored, whereas Trello's board read leaves lists out unless they are
                // asked for with the lists parameter.
                respond(exchange, 200, boardJson(board) + ("lists" to board.lists.map { list ->
                    mapOf("id" to list.id, "name" to list.name, "cards" to list.cards.map { card ->
                        mapOf("id" to card.id, "name" to card.name, "desc" to card.desc,
                            "attachments" to card.attachments.map { mapOf("id" to it.id, "name" to it.name, "mimeType" to it.mimeType, "bytes" to it.bytes.size) })
                    })
                }))
            }
            method == "DELETE" && route.size == 2 && route[0] == "boards" -> {
                if (boardsById.remove(route[1]) == null) {
                    respond(exchange, 404, error("board not found", "NOT_FOUND"))
                } else {
                    respond(exchange, 200, mapOf("_value" to null))
                }
            }
            method == "POST" && route.size == 3 && route[0] == "boards" && route[2] == "lists" -> {
                val board = boardsById[route[1]] ?: return respond(exchange, 404, error("board not found", "NOT_FOUND"))
                val list = TrelloList(id("list"), query["name"].orEmpty(), query["pos"] ?: "bottom")
                // Only "top" is honoured, and a numeric pos is appended at the end, unlike Trello,
                // which orders lists and cards by that number.
                if (list.pos == "top") board.lists.add(0, list) else board.lists += list
                respond(exchange, 200, mapOf("id" to list.id, "name" to list.name, "idBoard" to board.id))
            }
            method == "POST" && route == listOf("cards") -> {
                val list = boardsById.values.flatMap { it.lists }.firstOrNull { it.id == query["idList"] }
                    ?: return respondText(exchange, 400, "invalid value for idList")
                val card = Card(id("card"), query["name"], query["desc"], query["pos"] ?: "bottom")
                if (card.pos == "top") list.cards.add(0, card) else list.cards += card
                respond(exchange, 200, mapOf("id" to card.id, "name" to card.name.orEmpty(), "idList" to list.id))
            }
            method == "POST" && route.size == 3 && route[0] == "cards" && route[2] == "attachments" -> {
                val card = boardsById.values.flatMap { it.lists }.flatMap { it.cards }.firstOrNull { it.id == route[1] }
                    ?: return respond(exchange, 404, error("card not found", "NOT_FOUND"))
                val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
                val bytes = MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
                    reader.nextPart()?.body?.readByteArray()
                } ?: return respondText(exchange, 400, "no file")
                val attachment = Attachment(id("attachment"), query["name"].orEmpty(), query["mimeType"].orEmpty(), bytes)
                card.attachments += attachment
                respond(exchange, 200, mapOf("id" to attachment.id, "name" to attachment.name, "bytes" to bytes.size))
            }
            method == "DELETE" && route.size == 2 && route[0] == "tokens" -> {
                revokedTokens += route[1]
                respond(exchange, 200, mapOf("_value" to null))
            }
            else -> respond(exchange, 404, error("No such call: $method ${exchange.requestURI}", "NOT_FOUND"))
        }
    }

    /**
     * Ids are the kind's first letter plus a 20-digit counter, unlike the 24-character hex ids
     * that Trello gives.
     */
    private fun id(kind: String) = "%s%020d".format(kind.take(1), nextId++)

    private fun member(withOrganizations: Boolean) = mapOf(
        "id" to MEMBER_ID,
        "username" to "stubuser",
        "fullName" to "Stub User",
        "initials" to "SU",
        "avatarUrl" to "http://127.0.0.1:${server.address.port}/avatars/$MEMBER_ID",
        "organizations" to if (withOrganizations) listOf(organization()) else emptyList(),
    )

    private fun organization() = mapOf(
        "id" to ORGANIZATION_ID,
        "displayName" to "Stub Workspace",
        "prefs" to mapOf("permissionLevel" to "private", "boardVisibilityRestrict" to mapOf("private" to "org", "org" to "org", "public" to "org")),
        "limits" to mapOf("orgs" to mapOf("freeBoardsPerOrg" to mapOf("status" to "ok"))),
    )

    private fun boardJson(board: Board) = mapOf(
        "id" to board.id, "name" to board.name, "desc" to board.desc, "idOrganization" to board.organizationId,
    )

    private fun error(message: String, code: String) = mapOf("message" to message, "error" to code)

    private fun respond(exchange: HttpExchange, code: Int, body: Any) =
        send(exchange, code, "application/json; charset=utf-8", jsonAdapter.toJson(body).toByteArray())

    private fun respondText(exchange: HttpExchange, code: Int, text: String) =
        send(exchange, code, "text/plain; charset=utf-8", text.toByteArray())

    private fun respondPng(exchange: HttpExchange, size: Int) {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color(0x0079BF)
        graphics.fillRect(0, 0, size, size)
        graphics.dispose()
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", bytes)
    }

    private fun send(exchange: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val MEMBER_ID = "5f00000000000000000000aa"
        const val ORGANIZATION_ID = "5f00000000000000000000bb"
    }
}
