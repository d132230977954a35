package app.net.auth

import app.session.ContactIntentFactory
import com.quaranix.postit.feature.identity.model.TokensResponse
import com.quaranix.postit.feature.identity.model.UserDataResponse
import com.quaranix.postit.feature.identity.utils.JWTBody
import com.quaranix.postit.persistence.accounts.Accounts
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** The identity server's client: the sign-in's token exchange and the signed-in user's data. */
class ApiClient(private val httpClient: OkHttpClient, moshi: Moshi, val config: IdentityApiConfig) : app.identity.IdentityLinker {

    private val tokensAdapter = moshi.adapter(TokensResponse::class.java)
    private val jwtBodyAdapter = moshi.adapter(JWTBody::class.java)
    private val userDataAdapter = moshi.adapter(UserDataResponse::class.java)

    /**
     * Trades the sign-in's authorization code, with the PKCE verifier of the sign-in that sent its
     * challenge, for the account's tokens; the user is read from the ID token's claims.
     */
    override suspend fun exchangeCode(code: String): ApiResult<Accounts.Identity> = call {
        val form = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("client_id", "YOUR_CLIENT_ID")
            .add("redirect_uri", "https://notes-portal.example/auth/identityserver")
            .add("code_verifier", ContactIntentFactory.codeVerifier.orEmpty())
            .build()
        val request = Request.Builder().url(config.baseUrl + "connect/token").post(form).build()
        val tokens = httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Token exchange answered ${response.code}" }
            checkNotNull(tokensAdapter.fromJson(response.body!!.source()))
        }
        // The ID token is header.claims.signature, each part base64url-encoded.
        val claims = checkNotNull(jwtBodyAdapter.fromJson(String(Base64.getUrlDecoder().decode(tokens.idToken.split('.')[1]))))
        Accounts.Identity(
            tokens.accessToken,
            tokens.refreshToken,
            tokens.idToken,
            System.currentTimeMillis() + tokens.expiresIn * 1000,
            false,
            Accounts.Identity.User(claims.sub, claims.email, claims.givenName.orEmpty(), claims.familyName.orEmpty()),
        )
    }

    /** The signed-in user's name, email and picture, as the account holding [accessToken] has them now. */
    suspend fun fetchUserData(accessToken: String): ApiResult<UserDataResponse> = call {
        val request = Request.Builder().url(config.baseUrl + "v1/Users/me").header("Authorization", "Bearer $accessToken").build()
        httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "User data answered ${response.code}" }
            checkNotNull(userDataAdapter.fromJson(response.body!!.source()))
        }
    }

    /** Runs [block] off the main thread: a connection failure is a NetworkError, any other an UnknownError. */
    private suspend fun <T> call(block: () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            Success(block())
        } catch (e: IOException) {
            Failure(NetworkError(e))
        } catch (e: Exception) {
            Failure(UnknownError(e))
        }
    }
}
