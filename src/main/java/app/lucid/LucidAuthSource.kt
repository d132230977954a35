package app.lucid

import com.quaranix.postit.feature.lucid.api.LucidApi
import retrofit2.Response

/** Where LucidInterceptor gets a new token for a stored refresh token (Lucid's OAuth token endpoint). */
interface LucidAuthSource {
    suspend fun refreshAccessToken(refreshToken: String): Response<LucidApi.Token>
}
