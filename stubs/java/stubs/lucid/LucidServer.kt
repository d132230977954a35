// Replaces the Lucid REST API (https://api.lucid.co/, the service behind
// com.quaranix.postit.feature.lucid.api.LucidApi), which can't be had: a small server on a free
// loopback port with one user, that exchanges any authorization code for a token (sign-in is a
// stand-in), refreshes and revokes tokens, answers the profile, and stores the documents the app
// imports (multipart file, title, product, parent). Point the app at it
// with the system property LucidApiModule.BASE_URL_PROPERTY (see baseUrl).
package stubs.lucid

import stubs.loopbackServer
import stubs.serve
import stubs.formFields
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.time.Instant

class LucidServer : AutoCloseable {

    /** An imported document: its multipart fields as posted, and the file's type and bytes. */
    class Document(val id: String, val fields: Map<String, String>, val fileType: String?, val file: ByteArray) {
        val created: String = Instant.now().toString()
    }

    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val server = loopbackServer()
    private val documentsById = linkedMapOf<String, Document>()
    /** Access token to refresh token, and the refresh tokens still valid. */
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableSetOf<String>()
    private var nextId = 1

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** The documents imported so far, in order. */
    val documents: List<Document>
        get() = synchronized(documentsById) { documentsById.values.toList() }

    init {
        server.serve(documentsById, { exchange, e -> respond(exchange, 500, error("internal_error", "Server error: $e")) }, ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/").split('/')
        val method = exchange.requestMethod
        when {
            method == "POST" && path == listOf("oauth2", "token") -> {
                val form = readForm(exchange)
                // Any non-empty client_id and client_secret pass here, whereas a real OAuth token
                // endpoint such as Lucid's checks them against a registered app and refuses
                // unknown ones.
                if (form["client_id"].isNullOrEmpty() || form["client_secret"].isNullOrEmpty()) {
                    return respond(exchange, 401, error("invalid_client", "Unknown client"))
                }
                when (form["grant_type"]) {
                    "authorization_code" -> if (form["code"].isNullOrEmpty()) {
                        return respond(exchange, 400, error("invalid_grant", "Missing code"))
                    }
                    "refresh_token" -> if (!refreshTokens.remove(form["refresh_token"])) {
                        return respond(exchange, 400, error("invalid_grant", "Refresh token is not valid"))
                    }
                    else -> return respond(exchange, 400, error("unsupported_grant_type", "Unknown grant type"))
                }
                val access = id("access")
                val refresh = id("refresh")
                accessTokens[access] = refresh
                refreshTokens += refresh
                val now = System.currentTimeMillis() / 1000
                return respond(exchange, 200, mapOf(
                    "access_token" to access, "refresh_token" to refresh, "user_id" to USER_ID.toString(),
                    "expires_in" to 3600, "expires" to now + 3600, "token_type" to "bearer", "scope" to "lucidchart.document.content",
                ))
            }
            method == "POST" && path == listOf("oauth2", "token", "revoke") -> {
                val token = readForm(exchange)["token"].orEmpty()
                accessTokens.remove(token)?.let { refreshTokens -= it }
                if (refreshTokens.remove(token)) accessTokens.values.remove(token)
                return send(exchange, 200, "application/json", ByteArray(0))
            }
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in accessTokens) {
            return respond(exchange, 401, error("unauthorized", "Invalid access token"))
        }
        when {
            method == "GET" && path == listOf("users", "me", "profile") -> respond(exchange, 200, mapOf(
                "username" to "stub.user", "email" to "stub.user@localhost", "fullName" to "Stub User",
                "id" to USER_ID, "accountId" to ACCOUNT_ID,
            ))
            method == "POST" && path == listOf("documents") -> {
                val parts = readMultipart(exchange)
                    ?: return respond(exchange, 400, error("badRequest", "Expected a multipart body"))
                val file = parts["file"]
                val fields = parts.filterKeys { it != "file" }.mapValues { String(it.value.second) }
                if (file == null || fields["title"].isNullOrEmpty() || fields["product"].isNullOrEmpty()) {
                    return respond(exchange, 400, error("badRequest", "file, title and product are required"))
                }
                val document = Document(id("doc"), fields, file.first, file.second)
                documentsById[document.id] = document
                respond(exchange, 201, json(document))
            }
            else -> respond(exchange, 404, error("notFound", "No such call: $method ${exchange.requestURI}"))
        }
    }

    /**
     * editUrl and viewUrl point back at this server, which has no page at those paths: a browser
     * opening one sends no bearer token and gets the 401 from the token check. Lucid's URLs open
     * the document. The version and pageCount here are always 1 rather than taken from the
     * imported file.
     */
    private fun json(document: Document) = mapOf(
        "documentId" to document.id, "title" to document.fields["title"],
        "editUrl" to "${baseUrl}lucidspark/${document.id}/edit", "viewUrl" to "${baseUrl}lucidspark/${document.id}/view",
        "version" to 1, "pageCount" to 1, "canEdit" to true, "created" to document.created, "creatorId" to USER_ID,
        "lastModified" to document.created, "lastModifiedUserId" to USER_ID, "customTags" to emptyList<String>(),
        "product" to document.fields["product"], "status" to "Active", "parent" to document.fields["parent"]?.toLongOrNull(),
    )

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        formFields(String(exchange.requestBody.readBytes()))

    /** Each part by its name: its content type (if given) and bytes. */
    private fun readMultipart(exchange: HttpExchange): Map<String, Pair<String?, ByteArray>>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        // ISO-8859-1 maps every byte to one char, so the file's bytes come back unchanged.
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
            val headers = part.substringBefore("\r\n\r\n").lines()
            val name = headers.firstNotNullOf { Regex("name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
            val type = headers.firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
            name to (type to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun id(kind: String) = "%s-%08d".format(kind, nextId++)

    private fun error(code: String, message: String) = mapOf("code" to code, "message" to message)

    private fun respond(exchange: HttpExchange, code: Int, body: Any) =
        send(exchange, code, "application/json; charset=utf-8", jsonAdapter.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val USER_ID = 1001L
        const val ACCOUNT_ID = 2002L
    }
}
