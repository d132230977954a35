/*
 * Runs Trello exports as an Android service that receives its collaborators by injection when it
 * is created. Every Trello API call goes through makeRequest, which unwraps responses and retries
 * only the transient errors that retryPredicate accepts. attachmentBody turns a stored image into
 * a JPEG upload body, rotating it first when needed. Exporter work is exposed as flows, and
 * notification builders show progress with a cancel action. The lateinit fields can be used only
 * after onCreate has injected them.
 */
package com.quaranix.postit.persistence.export

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import app.core.AppCoroutineContext
import app.core.BaseService
import app.core.Uuid
import app.core.inject
import app.core.logResponse
import app.geometry.Frame
import app.imaging.applyExifOrientation
import app.imaging.compress
import app.imaging.normalizeDegrees
import app.imaging.roundToMultiple
import app.imaging.toExifOrientation
import app.model.ImageEntity
import app.persistence.BitmapLoader
import app.persistence.database.AppDatabase
import app.persistence.database.entity.RotatedImage
import app.persistence.export.R
import app.persistence.export.TrelloBoardExporter
import app.persistence.export.TrelloExport
import app.persistence.files.ImageFileManager
import app.persistence.images.ImageSource
import app.settings.Preferences

import com.quaranix.postit.feature.trello.api.TrelloApi

import common.retry.backoff
import common.retry.retry
import common.tracking.Tracker

import java.io.FileNotFoundException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class TrelloExportService : BaseService() {

    override fun onCreate() {
        super.onCreate()

        // Every lateinit field below is set here, so reading one before this call throws
        // UninitializedPropertyAccessException.
        inject(this)
    }

    companion object {
        private val JPEG_MEDIA_TYPE = "image/jpeg".toMediaType()

        /**
         * Delay policy handed to retry in makeRequest between attempts.
         */
        private val RETRY_DELAY = backoff(1L, TimeUnit.SECONDS)

        /**
         * Intent.filterEquals ignores extras, so the id is also put in the data Uri. Otherwise
         * cancel PendingIntents for different exports would match and replace each other.
         */
        fun cancelIntent(context: Context, id: String) =
            Intent(context, TrelloExportService::class.java).apply {
                action = "com.quaranix.postit.export.ACTION_CANCEL"

                putExtra("uuid", id)

                data = Uri.fromParts("post-it", "export/cancel/$id", null)
            }

        @Parcelize
        data class Arguments(
            val id: String,

            val trelloApiToken: String,

            val boards: List<TrelloExport.Board>,

            val notificationContentIntent: PendingIntent,
        ) : Parcelable {

            init {
                // The uuids are collected into a set, so the sizes differ only when uuids repeat.
                // For example, boards with uuids a, b, a give a set of 2 against a list of 3, and
                // require throws IllegalArgumentException.
                require(boards.mapTo(LinkedHashSet()) { it.uuid }.size == boards.size) {
                    "Duplicate boards found: $boards"
                }
            }
        }
    }

    /**
     * Wraps either a cause, such as a missing image file, or a plain message. retryPredicate never
     * retries it.
     */
    private class ExportException : Exception {
        constructor(cause: Throwable? = null) : super(cause)

        constructor(message: String) : super(message)
    }

    /**
     * Carries an Error response as an exception so that retryPredicate can inspect its concrete
     * type.
     */
    private class ApiErrorException(val response: TrelloApi.Response.Error<*>) :
        Exception(response.toString())

    @Inject
    lateinit var trelloApi: TrelloApi

    @Inject
    lateinit var database: AppDatabase

    @Inject
    lateinit var imageFileManager: ImageFileManager

    @Inject
    lateinit var bitmapLoader: BitmapLoader

    @Inject
    lateinit var trelloBoardExporter: TrelloBoardExporter

    @Inject
    lateinit var tracker: Tracker

    @Inject
    lateinit var preferences: Preferences

    /**
     * Each map call is synchronized, but iterating the map still requires holding its lock.
     */
    private val pendingJobs = Collections.synchronizedMap(
        mutableMapOf<String, Job>()
    )

    /**
     * Percent format rounds down, so a ratio of 0.999 shows as 99% rather than 100%.
     */
    private val percentFormat: NumberFormat = NumberFormat.getPercentInstance().apply {
        roundingMode = RoundingMode.DOWN
    }

    /* Retries server-side and transient API failures */
    private val retryPredicate: (Int, Throwable) -> Boolean = { _, throwable ->
        if (throwable is ApiErrorException) {
            // The attempt index is ignored. For example, Http 503 is retried, Http 404 is not, and
            // Api errors are retried only for an Unavailable board reason.
            when (val response = throwable.response) {
                is TrelloApi.Response.Error.Timeout, is TrelloApi.Response.Error.Network -> true

                is TrelloApi.Response.Error.Http -> response.code in 500..599

                is TrelloApi.Response.Error.Api -> response.reason is TrelloApi.Board.Error.Unavailable

                else -> false
            }
        } else {
            // Any other throwable, including a Failure's own exception, ends retrying at once.
            false
        }
    }

    private data class Group(val uuid: Uuid, val name: String?, val frame: Frame?)

    private fun launchCancel(boardUuid: String, notificationId: String) {
        /**
         * Launched on GlobalScope, so the cancel is not tied to any caller's lifetime, and its
         * errors never reach the caller.
         */
        GlobalScope.launch(AppCoroutineContext) { trelloBoardExporter.cancel(boardUuid, notificationId) }
    }

    private fun launchCancelAll(boardName: String, jobs: Iterable<TrelloExport.BoardProgress>) {
        for (job in jobs) {
            // Only entries whose current count has reached total lead to a cancel call, and each
            // call is launched separately.
            if (job.current >= job.total) launchCancel(boardName, job.name)
        }
    }

    private fun boardFlow(s: String, image: ImageEntity, jsonName: String, jsonToken: TrelloApi.BoardList): Flow<Any?> =
        flow { emit(trelloBoardExporter.export(image, s, jsonName, jsonToken)) }

    private fun progressFlow(boardName: String, groupName: String, group: Group, index: Int): Flow<Any?> =
        channelFlow {
            // channelFlow lets each item from the exporter's group flow be forwarded with send.
            trelloBoardExporter.exportGroup(boardName, groupName, group.uuid, index).collect { send(it) }
        }

    /**
     * Uses only the first non-null, distinct group list. It starts one progress flow per group
     * with a 1-based index, merges them concurrently and counts their emissions. scan starts at 0,
     * so two groups emitting three items in total yield 0, 1, 2, 3.
     */
    private fun boardsFlow(s: String, image: ImageEntity, jsonToken: String): Flow<Int> =
        database.exportDao().observeGroups(image)
            .filterNotNull()
            .distinctUntilChanged()
            .take(1)
            .flatMapMerge { groups ->
                groups.mapIndexed { index, group ->
                    progressFlow(s, jsonToken, Group(group.uuid, group.name, group.frame), index + 1)
                }.merge()
            }
            .scan(0) { count, _ -> count + 1 }
            .distinctUntilChanged()

    /**
     * The !! throws NullPointerException if the system service cannot be obtained.
     */
    private fun notificationManager() =
        ContextCompat.getSystemService(this, NotificationManager::class.java)!!

    private suspend fun attachmentBody(image: RotatedImage): RequestBody {
        // The rotation is taken as radians and converted to whole degrees, normalized and snapped
        // to a multiple of 90 before the EXIF mapping. For example, 1.5708 becomes 90.
        val orientation = Math.toDegrees(image.rotation.toDouble()).toFloat().roundToInt()
            .normalizeDegrees()
            .roundToMultiple(90)
            .toExifOrientation()

        val file = imageFileManager.imageFile(image.image, ImageSource.FULL)

        // A missing file fails the export through ExportException, which is never retried.
        if (!file.exists()) {
            throw ExportException(FileNotFoundException(file.toString()))
        }

        /* Orientation 1 needs no rotation, so the file is sent as is */
        if (orientation == 1) {
            return file.asRequestBody(JPEG_MEDIA_TYPE)
        }

        // A null bitmap is treated the same as a missing file.
        val bitmap = bitmapLoader.load(file.toUri(), false)
            ?: throw ExportException(FileNotFoundException(file.toString()))

        val oriented = bitmap.applyExifOrientation(orientation)

        // JPEG encoding is CPU-bound, so it runs on the Default dispatcher.
        return withContext(Dispatchers.Default) {
            oriented.compress(Bitmap.CompressFormat.JPEG)
        }.toRequestBody(JPEG_MEDIA_TYPE)
    }

    private fun createNotificationBuilder(tapAction: PendingIntent) =
        NotificationCompat.Builder(this, "export").apply {
            setSmallIcon(R.drawable.ic_notification)
            setCategory(NotificationCompat.CATEGORY_PROGRESS)
            setContentIntent(tapAction)

            // Tapping dismisses plain notifications; the progress variant below turns this off.
            setAutoCancel(true)
        }

    private fun progressNotification(tapAction: PendingIntent, cancelIntent: PendingIntent): NotificationCompat.Builder =
        createNotificationBuilder(tapAction).apply {
            // An ongoing, non-auto-cancel notification cannot be swiped away while the export
            // runs.
            setAutoCancel(false)
            setOngoing(true)

            // Indeterminate progress with a maximum of 100 is shown until a real value is set.
            setProgress(100, 0, true)

            setPriority(NotificationCompat.PRIORITY_MAX)

            setCategory(NotificationCompat.CATEGORY_PROGRESS)

            addAction(R.drawable.ic_close_24dp, getText(R.string.general_cancel_action), cancelIntent)
        }.setContentIntent(tapAction)

    /**
     * Logs every response, then returns the value of a Success. A Failure throws its own
     * exception, which is not retried. An Error is wrapped in ApiErrorException so that
     * retryPredicate decides whether retry, given 4 and RETRY_DELAY, calls the request again.
     */
    private suspend fun <R> makeRequest(request: suspend TrelloApi.() -> TrelloApi.Response<R, *>): R =
        retry(4, RETRY_DELAY, retryPredicate) {
            val result = request(trelloApi)

            result.logResponse()

            when (result) {
                is TrelloApi.Response.Success -> result.value
                is TrelloApi.Response.Failure -> throw result.exception
                is TrelloApi.Response.Error -> throw ApiErrorException(result)
            }
        }
}
