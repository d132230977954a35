/*
 * Implements the Lucid API by delegating each call to a Retrofit-generated service whose relative
 * paths resolve against the Retrofit base URL. The two token calls share one form-encoded endpoint
 * and differ only in grant_type and in which optional fields they fill. The client id and secret
 * come from LucidApiModule. Calls return raw Responses, so HTTP error statuses reach the caller as
 * status codes, not exceptions.
 */
package com.quaranix.postit.feature.lucid.api

import app.lucid.LucidAuthConfig
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Calls the Lucid REST API through Retrofit; the OAuth calls carry the app's client credentials.
 */
class LucidApiImpl(
    retrofit: Retrofit,
    private val config: LucidAuthConfig,
) : LucidApi {
    /**
     * The service is created once per instance; Retrofit builds its proxy from the annotations on
     * ApiService.
     */
    private val service = retrofit.create(ApiService::class.java)

    /**
     * The redirect URI sent here comes from LucidAuthConfig. OAuth requires it to match the one
     * used in the sign-in request.
     */
    override suspend fun exchangeAuthCode(code: String) = service.token(
        "authorization_code", LucidApiModule.CLIENT_ID, LucidApiModule.CLIENT_SECRET,
        code = code, redirectUri = config.redirectUri.toString()
    )

    override suspend fun refreshAccessToken(refreshToken: String) = service.token(
        "refresh_token", LucidApiModule.CLIENT_ID, LucidApiModule.CLIENT_SECRET, refreshToken = refreshToken
    )

    override suspend fun revokeAccessToken(token: String) =
        service.revoke(token, LucidApiModule.CLIENT_ID, LucidApiModule.CLIENT_SECRET)

    override suspend fun fetchUserProfile(accessToken: String) = service.profile("Bearer $accessToken")

    override suspend fun uploadDocument(body: MultipartBody) = service.importDocument(body)

    private interface ApiService {
        // Retrofit leaves out any @Field whose value is null. An authorization-code request
        // therefore carries no refresh_token field, and a refresh request carries no code or
        // redirect_uri.
        @FormUrlEncoded
        @POST("oauth2/token")
        suspend fun token(
            @Field("grant_type") grantType: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String,
            @Field("code") code: String? = null,
            @Field("redirect_uri") redirectUri: String? = null,
            @Field("refresh_token") refreshToken: String? = null,
        ): Response<LucidApi.Token>

        @FormUrlEncoded
        @POST("oauth2/token/revoke")
        suspend fun revoke(
            @Field("token") token: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String,
        ): Response<Unit>

        @GET("users/me/profile")
        suspend fun profile(@Header("Authorization") authorization: String): Response<LucidApi.User>

        @POST("documents")
        suspend fun importDocument(@Body body: MultipartBody): Response<LucidApi.Document>
    }
}
