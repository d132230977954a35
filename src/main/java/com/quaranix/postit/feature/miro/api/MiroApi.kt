/*
 * Declares a suspending client contract for the Miro service, covering token exchange and
 * revocation, user and team lookup, picture URLs, and board and widget creation. Each call except
 * the code exchange takes an access token string, and results come back wrapped in ApiResult
 * around the nested data classes. AccountInfo joins a User with the team taken from an
 * Authorization. The log extension reports every non-success result to ErrorReporter.
 */
package com.quaranix.postit.feature.miro.api

import okhttp3.HttpUrl
import app.content.ErrorReporter
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import app.result.ThrowableResult

interface MiroApi {

    // region Authentication

    suspend fun createAccessToken(authCode: String): ApiResult<AccessToken>

    suspend fun revokeAccessToken(accessToken: String): ApiResult<Unit>

    // endregion


    // region Account info

    suspend fun getCurrentUser(accessToken: String): ApiResult<User>

    suspend fun getAuthorization(accessToken: String): ApiResult<Authorization>

    suspend fun getAccountInfo(accessToken: String): ApiResult<AccountInfo>

    fun userPictureUrl(accessToken: String, userId: String): HttpUrl

    fun teamPictureUrl(accessToken: String, teamId: String): HttpUrl

    // endregion


    // region Board

    suspend fun createBoard(accessToken: String, request: MiroRequests.CreateBoard): ApiResult<Board>

    suspend fun deleteBoard(accessToken: String, boardId: String): ApiResult<Unit>

    suspend fun createWidget(
        accessToken: String,
        boardId: String,
        request: MiroRequests.CreateWidget
    ): ApiResult<CreatedWidget>

    // endregion


    data class AccessToken(
        val accessToken: String,
        val tokenType: String,
        val scope: String,
        val userId: String,
        val teamId: String
    )

    data class User(
        val id: String,
        val name: String,
        val email: String,
        val picture: Picture
    ) {
        data class Picture(
            val imageUrl: HttpUrl
        )
    }

    data class Authorization(
        val team: MiniTeam,
        val user: MiniUser
    )

    data class AccountInfo(
        val user: User,
        val team: MiniTeam
    ) {
        /**
         * Keeps only authorization.team, so the MiniUser inside the Authorization is dropped in
         * favour of the full User.
         */
        constructor(user: User, authorization: Authorization) : this(user, authorization.team)
    }

    data class MiniTeam(
        val id: String,
        val name: String
    )

    data class MiniUser(
        val id: String,
        val name: String
    )

    data class Board(
        val id: String,
        val name: String,
        val description: String? = null
    )

    data class CreatedWidget(
        val id: String
    )

}

/**
 * A success returns before the let, so nothing is reported; a throwable result is reported as is.
 */
fun ApiResult<*>.log() {
    // An ErrorResult is expected to hold a MiroApiError, and only its name reaches the
    // MiroApiException.
    when (this) {
        is ApiSuccess -> return
        is ThrowableResult -> throwable
        is ErrorResult -> MiroApiException((error as MiroApiError<*>).name)
    }.let(ErrorReporter::report)
}
