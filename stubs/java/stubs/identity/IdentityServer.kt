// Replaces the identity server (sign-in page and token endpoint of the Post-it account), which can't be
// had: a small server on a free loopback port. Its sign-in page signs in one account without asking and
// redirects to the app's redirect URI with an authorization code; its token endpoint trades that code
// (PKCE-checked) for tokens whose ID token names the account; v1/Users/me answers the account's user data
// to a bearer of an access token it gave. Point the app at it with the system
// property app.net.auth.IdentityApiConfig.BASE_URL_PROPERTY (see baseUrl).
package stubs.identity

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import stubs.formFields
import stubs.loopbackServer
import stubs.pathSegments
import stubs.serve

class IdentityServer(
    /** The account the sign-in page signs in. */
    val userId: String = "user-1",
    val email: String = "ada@example.org",
    val givenName: String = "Ada",
    val familyName: String = "Lovelace",
) : AutoCloseable {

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
            exchange.requestMethod == "GET" && path == listOf("v1", "Users", "me") ->
                if (exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") in accessTokens) {
                    respond(exchange, 200, """{"firstName":"$givenName","lastName":"$familyName","email":"$email","emailConfirmed":true,""" +
                        """"provider":null,"userPicUrl":null,"hasPicture":false,"isLockedOut":false}""")
                } else {
                    respond(exchange, 401, """{"error":"invalid_token"}""")
                }
            else -> respond(exchange, 404, """{"error":"not_found"}""")
        }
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
