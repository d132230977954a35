package app.net.auth

import app.session.ContactIntentFactory
import com.quaranix.postit.feature.identity.model.TokensResponse
import com.quaranix.postit.feature.identity.model.UserDataResponse
import com.quaranix.postit.feature.identity.utils.JWTBody
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.squareup.moshi.Moshi
import dagger.Lazy
import java.io.File
import java.io.IOException
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The identity server's client: the sign-in's token exchange, the signed-in user's data and the
 * account calls of the profile (names, avatar, password, sign-out, deletion), made with the access token of the
 * account that [accounts] holds.
 */
class ApiClient(
    private val httpClient: OkHttpClient,
    moshi: Moshi,
    val config: IdentityApiConfig,
    private val accounts: Lazy<AccountsRepository>,
) : app.identity.IdentityLinker {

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

    /** Runs the account call [block] on this client, its failure's error passed through [failure]. */
    suspend fun <T> safeCall(block: suspend ApiClient.() -> ApiResult<T>, failure: (ApiError) -> ApiError): ApiResult<T> =
        when (val result = block()) {
            is Failure -> Failure(failure(result.error))
            is Success -> result
        }

    /** Runs the account call [block] on this client, its result as it is. */
    suspend fun <T> safeCallDefault(block: suspend ApiClient.() -> ApiResult<T>): ApiResult<T> = safeCall(block) { it }

    /** Sends a form's account call [block], its failure's error passed through [errorMapper]. */
    suspend fun <T> submitRequest(block: suspend ApiClient.() -> ApiResult<T>, errorMapper: (ApiError) -> ApiError): ApiResult<T> =
        safeCall(block, errorMapper)

    /** A server error (5xx) or a busy answer (429) may pass later: it becomes a [RetryableError]. */
    fun mapFailure(error: ApiError): ApiError {
        val code = ((error as? UnknownError)?.cause as? HttpStatusException)?.code ?: return error
        return if (code >= 500 || code == 429) RetryableError(code) else error
    }

    /** Saves the signed-in user's first and family names. */
    suspend fun updateNames(firstName: String, familyName: String): ApiResult<Unit> = call {
        val json = JSONObject().put("firstName", firstName).put("lastName", familyName).toString()
        execute(authorized("v1/Users/me").put(json.toRequestBody(JSON)))
    }

    /** Uploads [file] of type [mediaType] as the signed-in user's avatar. */
    suspend fun uploadAvatar(file: File, mediaType: MediaType): ApiResult<Unit> = call {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody(mediaType)).build()
        execute(authorized("v1/Avatars/me").post(body))
    }

    /** Removes the signed-in user's avatar. */
    suspend fun deleteAvatar(): ApiResult<Unit> = call { execute(authorized("v1/Avatars/me").delete()) }

    /**
     * Changes the signed-in user's password from [currentPassword] to [newPassword]; a refused current
     * password (400) is an [InvalidPasswordError], a locked account (423) an [AccountLockedError].
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): ApiResult<Unit> {
        val result = call {
            val json = JSONObject().put("currentPassword", currentPassword).put("newPassword", newPassword)
                .put("confirmPassword", confirmPassword).toString()
            execute(authorized("v1/Users/me/password").post(json.toRequestBody(JSON)))
        }
        return when (((result as? Failure)?.error as? UnknownError)?.cause.let { it as? HttpStatusException }?.code) {
            400 -> Failure(InvalidPasswordError)
            423 -> Failure(AccountLockedError)
            else -> result
        }
    }

    /** Deletes the signed-in user's account on the server. */
    suspend fun deleteUser(): ApiResult<Unit> = call { execute(authorized("v1/Users/me").delete()) }

    /** Ends [identity]'s session on the server: its refresh token is revoked. */
    suspend fun revokeSession(identity: Accounts.Identity): ApiResult<Unit> = call {
        val form = FormBody.Builder().add("token", identity.refreshToken).add("token_type_hint", "refresh_token")
            .add("client_id", "YOUR_CLIENT_ID").build()
        execute(Request.Builder().url(config.baseUrl + "connect/revocation").post(form))
    }

    /** A request to the account API at [path], with the signed-in account's access token. */
    private suspend fun authorized(path: String): Request.Builder {
        val identity = checkNotNull(accounts.get().awaitCurrent().identity) { "Not signed in" }
        return Request.Builder().url(config.baseUrl + path).header("Authorization", "Bearer ${identity.accessToken}")
    }

    private fun execute(request: Request.Builder) {
        httpClient.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw HttpStatusException(response.code)
        }
    }

    /** Runs [block] off the main thread: a connection failure is a NetworkError, any other an UnknownError. */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            Success(block())
        } catch (e: IOException) {
            Failure(NetworkError(e))
        } catch (e: Exception) {
            Failure(UnknownError(e))
        }
    }

    /** An answer of the server with the error status [code]. */
    class HttpStatusException(val code: Int) : Exception("The account server answered $code")

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
