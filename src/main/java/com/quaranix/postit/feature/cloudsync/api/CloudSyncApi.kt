package com.quaranix.postit.feature.cloudsync.api

import androidx.annotation.Keep
import com.quaranix.postit.feature.cloudsync.model.BoardsResponse
import com.quaranix.postit.feature.cloudsync.model.ErrorResponse
import com.quaranix.postit.feature.cloudsync.model.FileResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The cloud-sync backend: a board is a set of parts (files) under "<boardId>/<name>"; its
 * "index.json" part names it, and the server answers the board list and each board's index file
 * (its parts with their hashes) from what was uploaded.
 */
interface CloudSyncApi {

    @GET("v1/boards")
    suspend fun listBoards(@Query("changeType") changeType: String): Response<BoardsResponse>

    @GET("v1/boards/{boardId}")
    suspend fun fetchIndexFile(@Path("boardId") boardId: String): Response<IndexFileResponse>

    @Multipart
    @POST("v1/parts/{partKey}")
    suspend fun uploadPart(
        @Path("partKey", encoded = true) partKey: String,
        @Part part: MultipartBody.Part,
    ): Response<FileResponse>

    /** Reads a part down: a board's file as it was uploaded. */
    @GET("v1/parts/{partKey}")
    suspend fun downloadPart(@Path("partKey", encoded = true) partKey: String): Response<ResponseBody>

    /** Uploads a part again over one the server already holds. */
    @Multipart
    @PUT("v1/parts/{partKey}")
    suspend fun retryPartUpload(
        @Path("partKey", encoded = true) partKey: String,
        @Part part: MultipartBody.Part,
    ): Response<FileResponse>

    @DELETE("v1/user")
    suspend fun deleteUserData(): Response<Void>

    /**
     * Marked keep so the sealed error types survive code shrinking.
     */
    @Keep
    sealed class CloudSyncAPIError {
        /** The call was cancelled. */
        object Cancelled : CloudSyncAPIError()

        /** 401: the session is not (or no longer) signed in. */
        object Idle : CloudSyncAPIError()

        data class NotFound(val response: ErrorResponse?) : CloudSyncAPIError()

        data class Conflict(val response: ErrorResponse?) : CloudSyncAPIError()

        /** Any other unsuccessful status. */
        data class HttpError(val code: Int) : CloudSyncAPIError()

        /** An I/O failure while the device is offline. */
        data class NetworkNotConnectedError(val cause: Throwable) : CloudSyncAPIError()

        data class UnknownError(val cause: Throwable) : CloudSyncAPIError()
    }
}
