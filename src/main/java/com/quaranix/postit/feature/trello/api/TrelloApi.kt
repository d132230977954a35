/*
 * Declares a Trello client whose suspend calls cover members, organizations, lists, cards,
 * attachments, avatars and boards, each returning a Result instead of throwing. Result splits
 * outcomes into a success body, a local exception, and HTTP-level ApiError cases.
 * Endpoint-specific errors reach callers through ApiError.Other, and of the shown calls only
 * createBoard and deleteBoard declare one (Board.Error); the rest use Nothing.
 * Board.Error.errorConverter turns an HttpException and its response text into such an error, or
 * null when none applies.
 */
package com.quaranix.postit.feature.trello.api

import app.content.ConstantHolder
import java.net.HttpURLConnection
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.HttpException

@Suppress("AddVarianceModifier")
interface TrelloApi {

    /**
     * Both type parameters are covariant and the fixed cases use Nothing, so Success<Member> or
     * Failure can be returned wherever any Result<Member, E> is expected.
     */
    sealed class Result<out R, out E : EndpointSpecificError> {
        data class Success<out R>(val body: R) : Result<R, Nothing>()
        /**
         * Holds an exception that was not turned into an HTTP error case; with Nothing for both
         * parameters it fits every Result.
         */
        data class Failure(val exception: Throwable) : Result<Nothing, Nothing>()
        sealed class ApiError<out E : EndpointSpecificError> : Result<Nothing, E>() {
            object InvalidToken : ApiError<Nothing>() {
                override val name: String
                    get() = "InvalidToken"
            }

            /**
             * Target records which limit was hit, whether the token, the key or the member.
             */
            data class RequestLimitExceeded(
                val target: RateLimitTarget,
                val message: String?
            ) : ApiError<Nothing>() {
                override val name: String
                    get() = "RequestLimitExceededToken: $message"
            }

            data class LockTakenError(val message: String?) : ApiError<Nothing>() {
                override val name: String
                    get() = "LockTakenError: $message"
            }

            /**
             * Fallback for statuses no other case matched; name shows only the code, so a 500
             * prints as "Unknown(500)" while the body stays in the field.
             */
            data class Unknown(val statusCode: Int, val body: String?) :
                ApiError<Nothing>() {
                override val name: String
                    get() = "Unknown(${statusCode})"
            }

            /**
             * Name delegates to the wrapped error, so Other(Board.Error.BoardNotFound) is named
             * "BoardNotFound".
             */
            data class Other<out E : EndpointSpecificError>(val error: E) :
                ApiError<E>() {
                override val name: String
                    get() = error.name
            }

            /**
             * Data class subclasses generate their own toString, so this takes effect for
             * InvalidToken, which prints as its name.
             */
            override fun toString(): String = name

            abstract val name: String
        }
    }

    enum class AvatarSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    enum class RateLimitTarget {
        TOKEN,
        KEY,
        MEMBER
    }

    interface EndpointSpecificError {
        val name: String
    }

    data class GenericErrorBody(
        val message: String?,
        val error: String?
    )

    data class Member(
        val id: String,
        val username: String,
        val fullName: String,
        val initials: String,
        val avatarUrl: okhttp3.HttpUrl?,
        val organizations: List<Organization>
    )

    data class Organization(
        val id: String,
        val displayName: String,
        val preferences: Preferences,
        val limits: Limits
    ) {
        /**
         * A missing "private" key yields null, which is not "admin", so creation counts as
         * allowed.
         */
        val canCreatePrivateBoard: Boolean
            get() = preferences.boardVisibilityRestrict["private"] != "admin"

        /**
         * Any status string other than "ok" or "warn" counts as reached.
         */
        val boardLimitReached: Boolean
            get() {
                val status = limits.organizations.freeBoardsPerOrganization.status
                return status != "ok" && status != "warn"
            }

        data class Preferences(
            val permissionLevel: String,
            val boardVisibilityRestrict: Map<String, String>
        )

        data class Limits(val organizations: Organizations) {
            data class Organizations(val freeBoardsPerOrganization: FreeBoardsPerOrganization) {
                data class FreeBoardsPerOrganization(
                    val status: String
                )
            }
        }
    }

    data class TrelloList(
        val id: String,
        val name: String
    )

    data class Card(
        val id: String,
        val name: String
    )

    data class Attachment(
        val id: String
    )

    data class Board(
        val id: String,
        val name: String,
        val description: String,
        val organizationId: String? = null
    ) {
        sealed class Error : EndpointSpecificError {
            object BoardNotFound : Error() {
                override val name: String
                    get() = "BoardNotFound"
            }

            object UnauthorizedOrganization : Error() {
                override val name: String
                    get() = "UnauthorizedOrganization"
            }

            object UnableToDeleteBoard : Error() {
                override val name: String
                    get() = "UnableToDeleteBoard"
            }

            companion object {
                /**
                 * A 404 always maps to BoardNotFound whatever the text, while 401 and 409 need an
                 * exact, case-sensitive match of the response text, e.g. 409 with "Unable to
                 * delete board" gives UnableToDeleteBoard. Null means no endpoint error applies,
                 * and the parsed body argument is not consulted.
                 */
                internal val errorConverter: suspend (HttpException, String?, GenericErrorBody?) -> Error? =
                    { e, res, body ->
                        when (e.code()) {
                            HttpURLConnection.HTTP_NOT_FOUND -> BoardNotFound
                            HttpURLConnection.HTTP_UNAUTHORIZED -> when (res) {
                                "unauthorized organization." -> UnauthorizedOrganization
                                else -> null
                            }
                            HttpURLConnection.HTTP_CONFLICT -> when (res) {
                                "Unable to delete board" -> UnableToDeleteBoard
                                else -> null
                            }
                            else -> null
                        }
                    }
            }
        }
    }

    /**
     * getConstant returns the value sent to the API, e.g. ORGANIZATION gives "org".
     */
    enum class BoardVisibility(private val value: String) :
        ConstantHolder {
        PRIVATE("private"),
        ORGANIZATION("org"),
        ENTERPRISE("enterprise"),
        PUBLIC("public");
        override fun getConstant() = value
    }

    suspend fun getMember(
        token: String,
        id: String = "me"
    ): Result<Member, Nothing>

    suspend fun getMemberOrganizations(
        token: String,
        id: String = "me"
    ): Result<List<Organization>, Nothing>

    suspend fun deleteToken(
        token: String
    ): Result<Unit, Nothing>

    suspend fun createList(
        token: String,
        boardId: String,
        name: String,
        position: String = "top"
    ): Result<TrelloList, Nothing>

    suspend fun createCard(
        token: String,
        listId: String,
        name: String? = null,
        description: String? = null,
        position: String = "top"
    ): Result<Card, Nothing>

    /**
     * The default is evaluated from body, so omitting mimeType for a body with no content type
     * throws a NullPointerException before any request.
     */
    suspend fun createAttachment(
        token: String,
        cardId: String,
        name: String,
        body: RequestBody,
        mimeType: MediaType = body.contentType()!!
    ): Result<Attachment, Nothing>

    /**
     * Success may carry a null bitmap.
     */
    suspend fun getMemberAvatar(
        member: Member,
        size: AvatarSize
    ): Result<android.graphics.Bitmap?, Nothing>

    /**
     * Not suspending and returns no Result: it derives a URL from the base and size without a
     * network call.
     */
    fun getMemberAvatarUrl(
        avatarBaseUrl: okhttp3.HttpUrl,
        size: AvatarSize
    ): okhttp3.HttpUrl

    suspend fun createBoard(
        token: String,
        name: String,
        organizationId: String?,
        visibility: BoardVisibility,
        description: String,
        background: String = "grey",
        defaultLists: Boolean = false
    ): Result<Board, Board.Error>

    /**
     * Errors from this call can be decoded with Board.Error.errorConverter, e.g. a 409 conflict
     * with the matching text becoming UnableToDeleteBoard.
     */
    suspend fun deleteBoard(
        token: String,
        boardId: String
    ): Result<Unit, Board.Error>
}
