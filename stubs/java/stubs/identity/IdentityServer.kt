// Replaces the identity server (sign-in page and token endpoint of the Post-it account), which can't be
// had: a small server on a free loopback port. Its sign-in page signs in one account without asking and
// redirects to the app's redirect URI with an authorization code; its token endpoint trades that code
// (PKCE-checked) for tokens whose ID token names the account; v1/Users/me answers the account's user data
// to a bearer of an access token it gave, and keeps what the profile changes: the names, the avatar,
// the password (checked against the current one) and revoked sessions; deleting the account ends its
// access tokens. Point the app at it with the system
// property app.net.auth.IdentityApiConfig.BASE_URL_PROPERTY (see baseUrl).
package stubs.identity

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import org.json.JSONObject
import stubs.formFields
import stubs.loopbackServer
import stubs.pathSegments
import stubs.serve

class IdentityServer(
    /** The account the sign-in page signs in. */
    val userId: String = "0b9f6d4e-2c1a-4e8b-9a57-3f1d2c6e8a10",
    val email: String = "ada@example.org",
    var givenName: String = "Ada",
    var familyName: String = "Lovelace",
    /** The account's password, which a password change must name. */
    var password: String = "Analytical#1843",
) : AutoCloseable {

    /** The avatar last uploaded (the multipart body's file part), or null. */
    var avatar: ByteArray? = null

    /** Whether the account was deleted. */
    var deleted = false

    /** The refresh tokens whose sessions were ended. */
    val revokedTokens = mutableSetOf<String>()

    private class Grant(val challenge: String, val redirectUri: String)

    private val grants = mutableMapOf<String, Grant>()
    private val accessTokens = mutableSetOf<String>()
    private val server = loopbackServer()

    /** The base URL to give the app, ending in a slash. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.serve(grants, { exchange, e -> respond(exchange, 500, """{"error":"server_error","error_description":"$e"}""") }, ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.pathSegments()
        when {
            // The sign-in page: auth/loginProviders or auth/registerProviders?returnUrl=<authorize callback>.
            exchange.requestMethod == "GET" && path.size == 2 && path[0] == "auth" -> {
                val authorize = formFields(formFields(exchange.requestURI.rawQuery)["returnUrl"]?.substringAfter('?'))
                val code = UUID.randomUUID().toString()
                val redirectUri = authorize.getValue("redirect_uri")
                grants[code] = Grant(authorize.getValue("code_challenge"), redirectUri)
                exchange.responseHeaders.add("Location", "$redirectUri?code=$code&state=${authorize.getValue("state")}")
                exchange.sendResponseHeaders(302, -1)
            }
            exchange.requestMethod == "POST" && path == listOf("connect", "token") -> {
                val form = formFields(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                // A code is good for one exchange, with the verifier whose SHA-256 was its challenge.
                val grant = grants.remove(form["code"])
                val challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(form["code_verifier"].orEmpty().toByteArray()))
                if (form["grant_type"] != "authorization_code" || grant == null || grant.challenge != challenge || grant.redirectUri != form["redirect_uri"]) {
                    respond(exchange, 400, """{"error":"invalid_grant"}""")
                } else {
                    val accessToken = UUID.randomUUID().toString().also { accessTokens += it }
                    respond(exchange, 200, """{"access_token":"$accessToken","expires_in":3600,"refresh_token":"${UUID.randomUUID()}",""" +
                        """"id_token":"${idToken()}","token_type":"Bearer","scope":"openid offline_access"}""")
                }
            }
            exchange.requestMethod == "POST" && path == listOf("connect", "revocation") -> {
                formFields(exchange.requestBody.readBytes().toString(Charsets.UTF_8))["token"]?.let { revokedTokens += it }
                respond(exchange, 200, "{}")
            }
            exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") !in accessTokens ->
                respond(exchange, 401, """{"error":"invalid_token"}""")
            exchange.requestMethod == "GET" && path == listOf("v1", "Users", "me") ->
                respond(exchange, 200, """{"firstName":"$givenName","lastName":"$familyName","email":"$email","emailConfirmed":true,""" +
                    """"provider":null,"userPicUrl":null,"hasPicture":${avatar != null},"isLockedOut":false}""")
            exchange.requestMethod == "DELETE" && path == listOf("v1", "Users", "me") -> {
                deleted = true
                accessTokens.clear()
                respond(exchange, 200, "{}")
            }
            exchange.requestMethod == "PUT" && path == listOf("v1", "Users", "me") -> {
                val names = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                givenName = names.getString("firstName")
                familyName = names.getString("lastName")
                respond(exchange, 200, "{}")
            }
            exchange.requestMethod == "POST" && path == listOf("v1", "Users", "me", "password") -> {
                val change = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                if (change.getString("currentPassword") != password || change.getString("newPassword") != change.getString("confirmPassword")) {
                    respond(exchange, 400, """{"error":"invalid_password"}""")
                } else {
                    password = change.getString("newPassword")
                    respond(exchange, 200, "{}")
                }
            }
            path == listOf("v1", "Avatars", "me") -> when (exchange.requestMethod) {
                "POST" -> {
                    avatar = filePart(exchange)
                    respond(exchange, 200, "{}")
                }
                "DELETE" -> {
                    avatar = null
                    respond(exchange, 200, "{}")
                }
                else -> avatar?.let { image ->
                    exchange.sendResponseHeaders(200, image.size.toLong())
                    exchange.responseBody.write(image)
                } ?: respond(exchange, 404, """{"error":"not_found"}""")
            }
            else -> respond(exchange, 404, """{"error":"not_found"}""")
        }
    }

    /** The content of a multipart/form-data body's first part. */
    private fun filePart(exchange: HttpExchange): ByteArray {
        val boundary = ("--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")).toByteArray(Charsets.ISO_8859_1)
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n", text.indexOf(String(boundary, Charsets.ISO_8859_1))) + 4
        val end = text.indexOf("\r\n" + String(boundary, Charsets.ISO_8859_1), start)
        return body.copyOfRange(start, end)
    }

    private fun idToken(): String {
        val now = System.currentTimeMillis() / 1000
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = """{"sub":"$userId","name":"$givenName $familyName","email":"$email","auth_time":$now,""" +
            """"given_name":"$givenName","family_name":"$familyName","iat":$now,"exp":${now + 3600}}"""
        return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + encoder.encodeToString(claims.toByteArray()) + "."
    }

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
