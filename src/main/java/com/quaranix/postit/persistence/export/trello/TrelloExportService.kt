/*
 * Runs an Android foreground service that exports boards to Trello and reports progress while it
 * works. Each board's export is a flow of progress values. These flows are combined into one map
 * keyed by board uuid, which is published under the export token and drives notification id 1.
 * When the flows finish, the final map gives the Trello board ids for a success state. On
 * cancellation or failure, boards whose progress reached their total are deleted and a terminal
 * state is published. Helpers build JPEG upload bodies for note images, stream list progress for
 * each group, and run Trello API calls through retryWithTimeout.
 */
package com.quaranix.postit.persistence.export.trello

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.content.ActiveState
import app.content.ActiveStateHolder
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.notes2.SelectNotesForTrelloExport
import app.trello.export2.ApiResultUnwrapper
import app.trello.export2.BitmapProcessor
import app.trello.export2.BoardExporter
import app.trello.export2.BoardProgress
import app.trello.export2.ListExporter
import app.trello.export2.Progress
import android.graphics.BitmapFactory
import android.app.Notification
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.exifinterface.media.ExifInterface
import bitmaps.cropTo
import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.api.TrelloApi
import app.content.ErrorReporter
import app.content.LoggingExceptionHandler
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.channelFlow
import app.trello.export.TeamFunction
import app.debugmenu.ConfigurationException
import app.trello.export2.ExportFlowCache
import app.enhance.data.ImageSize
import app.imaging.ImageStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import app.network2.NetworkProvider
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.util5.ListCopy
import app.persistence.Database
import app.support.AppUtils
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import app.export.BaseExportService
import app.trello.export2.Arguments as ExportArguments
import app.trello.export2.TrelloApiException
import trelloexport.TrelloExportCancelled
import trelloexport.TrelloExportFailure
import trelloexport.TrelloExportState
import trelloexport.TrelloExportSuccess
import utils.retryWithTimeout
import utils.toExifOrientation
import java.io.FileNotFoundException
import java.io.IOException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

@OptIn(ExperimentalCoroutinesApi::class)
class TrelloExportService : Hilt_TrelloExportService() {
    lateinit var database: Database
    lateinit var imageFileManager: ImageStore
    /**
     * Every progress, success, cancelled and failure value in exportBoards is published through
     * this object with emitFor, keyed by the export token.
     */
    lateinit var trelloBoardExporter: ExportFlowCache
    lateinit var activityHelper: ActiveStateHolder
    lateinit var analytics: AnalyticsTracker
    lateinit var exportHelper: ExportFlowCache
    lateinit var networking: NetworkProvider
    lateinit var applicationScope: CoroutineScope
    lateinit var trelloApi: TrelloApi

    /**
     * With RoundingMode.DOWN the percentage never rounds up to completion early; for example, 999
     * of 1000 items formats as 99%, not 100%.
     */
    private val percentFormat: NumberFormat =
        NumberFormat.getPercentInstance().apply {
            roundingMode = RoundingMode.DOWN
        }

    /**
     * The result is cast to a predicate over an Int and a Throwable and passed to retryWithTimeout
     * in runExclusive. The type arguments are not checked by this cast.
     */
    @Suppress("UNCHECKED_CAST")
    private val gate = TeamFunction(11) as (Int, Throwable) -> Boolean

    companion object {
        /**
         * This timeout is passed to retryWithTimeout together with the count 4 in runExclusive.
         */
        private val TIMEOUT: Duration = 1.seconds
    }

    /**
     * The parcelable must be an ExportArguments; any other type throws ClassCastException before
     * any work starts.
     */
    override suspend fun startExport(token: String, parcelable: Parcelable) =
        exportBoards(token, parcelable as ExportArguments)

    /**
     * The plural text is picked by board count and set both as content text and as big text, so
     * the expanded notification shows all of it.
     */
    fun buildProgressNotification(
        boardCount: Int,
        contentIntent: PendingIntent,
        cancelIntent: PendingIntent
    ): Notification {
        val text = resources.getQuantityText(R.plurals.export_trelloExportPreparingExport_text, boardCount)
        return createCancelableNotification(contentIntent, cancelIntent)
            .setContentTitle(getText(R.string.export_trelloExportPreparingExport_title))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .build()
    }

    /**
     * Collects every board's progress until all boards finish, then publishes a terminal state.
     * The service stays in the foreground for the whole call.
     */
    private suspend fun exportBoards(token: String, arguments: ExportArguments) {
        val cancelIntent = createExportPendingIntent(token)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(
                1,
                buildProgressNotification(
                    arguments.boards.size, arguments.notificationContentIntent, cancelIntent
                ),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(
                1,
                buildProgressNotification(
                    arguments.boards.size, arguments.notificationContentIntent, cancelIntent
                )
            )
        }

        // Latest progress per board, used to clean up after a cancelled or failed export
        var progressByBoard: Map<ParcelableUuid2, BoardProgress> = emptyMap()
        try {
            try {
                // Each board becomes a cold flow in which BoardExporter emits into the collector.
                // combine emits only after every board has emitted once, and it then emits again
                // on each later change, mapping each board uuid to its latest progress.
                val results = combine(
                    arguments.boards.map { board ->
                        flow {
                            BoardExporter(this@TrelloExportService, board.uuid, board.organizationId,
                                arguments.trelloApiToken, board.boardVisibility).export(this)
                        }
                    }
                ) { it.associateBy { progress -> progress.boardUuid } }
                    .conflate()
                    .onEach { progress ->
                        progressByBoard = progress
                        // The uuid keys are turned into strings before the map is published as
                        // Progress.
                        trelloBoardExporter.emitFor(token, Progress(progress.mapKeys { it.key.toString() }))
                        // The done and total counts are summed across boards. For example, board A
                        // at 3 of 10 and board B at 5 of 10 give 8 of 20, which shows as 40% with
                        // a bar at 8/20.
                        val uploaded = progress.values.sumOf { it.done }
                        val total = progress.values.sumOf { it.total }
                        val notification =
                            createCancelableNotification(arguments.notificationContentIntent, cancelIntent)
                                .setContentTitle(getText(R.string.export_trelloExportPreparingExport_title))
                                .setContentText(
                                    percentFormat.format(if (total == 0) 0.0 else uploaded.toDouble() / total)
                                )
                                .setProgress(total, uploaded, false)
                                .build()
                        notificationManager.notify(1, notification)
                    }
                    .last()

                // last() returned the final progress map, so each board's id here is the one from
                // its last emission.
                val boardIds = results.mapValues { it.value.id }
                trelloBoardExporter.emitFor(token, TrelloExportSuccess(boardIds))
                // The completion notification is posted only when the app is not in the active
                // state. It uses the export token as tag with id 2, so it stays apart from the
                // foreground notification and from other exports.
                if (activityHelper.state.value != ActiveState.ACTIVE) {
                    val contentIntent = PendingIntent.getActivity(
                        this,
                        0,
                        ListCopy.createBoardIntent(this, boardIds.values),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val notification = createProgressNotification(contentIntent)
                        .setContentTitle(getText(R.string.export_trelloExportComplete_title))
                        .setContentText(
                            resources.getQuantityText(
                                R.plurals.export_trelloExportComplete_text,
                                results.size
                            )
                        )
                        .build()
                    notificationManager.notify(token, 2, notification)
                }
            } catch (cause: CancellationException) {
                // progressByBoard holds the last map seen by onEach, or an empty map if no map had
                // arrived, in which case nothing is deleted.
                cleanUpBoards(arguments.trelloApiToken, progressByBoard)
                trelloBoardExporter.emitFor(token, TrelloExportCancelled)
            } catch (cause: Exception) {
                ErrorReporter.report(cause, "Trello export failed")
                cleanUpBoards(arguments.trelloApiToken, progressByBoard)

                // TrelloApiException is split by its error kind, and IOException is split by
                // connectivity at the time of failure. Everything else becomes UNKNOWN.
                val exportState = when (cause) {
                    is TrelloApiException -> when (cause.error) {
                        is TrelloApi.Result.ApiError.RequestLimitExceeded -> TrelloExportState.RATE_LIMITED
                        is TrelloApi.Result.ApiError.InvalidToken -> TrelloExportState.INVALID_TOKEN
                        else -> TrelloExportState.UNKNOWN
                    }

                    is IOException -> {
                        if (networking.isOnline) {
                            TrelloExportState.UNKNOWN
                        } else {
                            TrelloExportState.NO_NETWORK
                        }
                    }

                    else -> TrelloExportState.UNKNOWN
                }
                trelloBoardExporter.emitFor(token, TrelloExportFailure(exportState))
                if (activityHelper.state.value != ActiveState.ACTIVE) {
                    val errorMessage = getText(R.string.export_trelloExportFailed_text)
                    val notification = createProgressNotification(arguments.notificationContentIntent)
                        .setContentTitle(getText(R.string.export_trelloExportFailed_title))
                        .setContentText(errorMessage)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(errorMessage))
                        .build()
                    notificationManager.notify(token, 2, notification)
                }
            }
        } finally {
            // stopForeground(true) removes notification id 1 on every path, including exceptions
            // thrown from inside the catch blocks.
            stopForeground(true)
        }
    }

    /**
     * A board is deleted only when its done count is at least its total. For example, 10 of 10 is
     * deleted, while 4 of 10 is left alone. Each delete is launched on applicationScope, so it is
     * not tied to this call, and any failure goes to LoggingExceptionHandler instead of the
     * caller.
     */
    private fun cleanUpBoards(accessToken: String, progressByBoard: Map<ParcelableUuid2, BoardProgress>) {
        for (progress in progressByBoard.values) {
            if (progress.done >= progress.total) {
                val boardId = progress.id
                applicationScope.launch(LoggingExceptionHandler.handler) {
                    runExclusive { api -> api.deleteBoard(accessToken, boardId) }
                }
            }
        }
    }

    /**
     * The layout rotation is converted from radians to whole degrees, then normalized and passed
     * to calculateSmartRotation with 90. The resulting angle is turned into an EXIF orientation
     * constant.
     */
    suspend fun buildImageBody(imageRequest: SelectNotesForTrelloExport): RequestBody {
        val orientation = toExifOrientation(
            AppUtils.calculateSmartRotation(
                AppUtils.normalizeDegreesInt(
                    Math.toDegrees(imageRequest.layoutRotation.toDouble()).toFloat().roundToInt()
                ),
                90
            )
        )

        val contentFile = imageFileManager.noteImageFile(imageRequest.contentImageUuid, ImageSize.FULL)

        // A missing full-size image throws ConfigurationException, wrapping FileNotFoundException
        // with the file path.
        if (!contentFile.exists()) {
            throw ConfigurationException(FileNotFoundException(contentFile.toString()))
        }

        // ORIENTATION_NORMAL: the file can be uploaded unchanged
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            // In this case the file is streamed as it is, without decoding it into a bitmap.
            return contentFile.asRequestBody("image/jpeg".toMediaType())
        }

        // Decoding happens on the IO dispatcher. A null result, meaning the file could not be
        // decoded, raises the same exception as a missing file.
        val image = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(contentFile.path) }
            ?: throw ConfigurationException(FileNotFoundException(contentFile.toString()))

        val rotated = image.cropTo(orientation)
        // The image is re-encoded on the Default dispatcher. The result of process is cast to
        // ByteArray, and any other type throws ClassCastException.
        return withContext(Dispatchers.Default) { BitmapProcessor(0, rotated).process() as ByteArray }
            .toRequestBody("image/jpeg".toMediaType())
    }

    /**
     * One step for each list, card and attachment made while the board's groups are exported,
     * each group as a list (in its index order) holding its notes as cards; the groups run
     * together.
     */
    fun observeBoards(token: String, boardUuid: ParcelableUuid2, boardId: String): Flow<Any?> =
        channelFlow {
            // The group query runs on the IO dispatcher, and the whole result is loaded as a list
            // before any export starts.
            val groups = withContext(Dispatchers.IO) {
                database.groupDao.selectGroupsForTrelloExport(ItemId(boardUuid.raw)).executeAsList()
            }
            // Each group gets its own child coroutine, and its index is passed to ListExporter.
            // channelFlow completes only after every child finishes, and a failure in one child
            // cancels the others and fails the flow.
            groups.forEachIndexed { index, group ->
                launch { ListExporter(index, this@TrelloExportService, group, token, boardId).export(this@channelFlow) }
            }
        }

    /**
     * The block's Result is handled by ApiResultUnwrapper to yield T. The whole call is run
     * through retryWithTimeout with the count 4, TIMEOUT and gate.
     */
    suspend fun <T> runExclusive(block: suspend (TrelloApi) -> TrelloApi.Result<T, *>): T =
        retryWithTimeout(4, TIMEOUT, gate) { ApiResultUnwrapper({ block(this) }, this) }
}
