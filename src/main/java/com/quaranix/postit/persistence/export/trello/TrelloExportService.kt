package com.quaranix.postit.persistence.export.trello

import app.analytics.SharingAnalytics
import android.app.Notification
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import bitmaps.cropTo
import bitmaps.toByteArray
import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.api.TrelloApi
import app.content.ErrorReporter
import app.content.LoggingExceptionHandler
import common.lastEmitted
import concurrency.ExportGate
import dao.ImageRequest
import app.debugmenu.ConfigurationException
import app.trello.export2.ExportFlowCache
import ids.BoardUuid
import app.enhance.data.ImageSize
import images.ImageFileManager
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
import app.sync.ImageLoader
import network.MediaTypes
import app.network2.NetworkProvider
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import results.ExportResults
import app.persistence.Database
import app.support.AppUtils
import timing.Timeout
import timing.Timeouts
import trelloexport.BaseExportService
import trelloexport.BoardExportProgress
import app.trello.export2.ExportArguments
import app.trello.export.TeamFunction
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
class TrelloExportService : BaseExportService() {
    lateinit var database: Database
    lateinit var imageFileManager: ImageFileManager
    lateinit var bitmapLoader: ImageLoader
    lateinit var trelloBoardExporter: TeamFunction
    lateinit var activityHelper: SharingAnalytics
    lateinit var exportHelper: ExportFlowCache
    lateinit var networking: NetworkProvider
    lateinit var applicationScope: CoroutineScope
    lateinit var trelloApi: TrelloApi

    /**
     * Rounds down so the text never reads 100% before every upload is done. For example, 0.999
     * formats as 99%.
     */
    private val percentFormat: NumberFormat =
        NumberFormat.getPercentInstance().apply {
            roundingMode = RoundingMode.DOWN
        }

    private val gate = ExportGate(11)

    companion object {
        private val TIMEOUT: Timeout = Timeouts.create(12, 1L)
    }

    override suspend fun startExport(token: String, parcelable: Parcelable) =
        exportBoards(token, parcelable as ExportArguments)

    fun buildProgressNotification(
        boardCount: Int,
        contentIntent: PendingIntent,
        cancelIntent: PendingIntent
    ): Notification {
        val text = resources.getQuantityText(R.plurals.export_trelloExportPreparingExport_text, boardCount)
        return createProgressNotificationBuilder(contentIntent, cancelIntent)
            .setContentTitle(getText(R.string.export_trelloExportPreparingExport_title))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .build()
    }

    private suspend fun exportBoards(token: String, arguments: ExportArguments) {
        val cancelIntent = createCancelIntent(token)
        // The service type argument is passed only on API levels above TIRAMISU; older levels use
        // the two-argument call.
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
        var progressByBoard: Map<BoardUuid, BoardExportProgress> = emptyMap()
        try {
            try {
                val results = combine(
                    arguments.boards.map { board ->
                        flow {
                            // Each board first gets a remote board id; its progress only starts
                            // emitting after this call returns, so combine waits until every board
                            // has been created before the first progress map appears.
                            val boardId = callTrelloApi { api ->
                                api.createBoard(arguments.accessToken, board.name, board.visibility)
                            }
                            emitAll(
                                observeBoards(arguments.accessToken, board.uuid, boardId)
                                    .map { uploaded -> board.uuid to BoardExportProgress(boardId, uploaded) }
                            )
                        }
                    }
                ) { it.toMap() }
                    .conflate()
                    .onEach { progress ->
                        progressByBoard = progress
                        // Sums across all boards. For example, 3 of 4 uploads done on one board
                        // and 1 of 6 on another gives 4 of 10, shown as 40%.
                        val uploaded = progress.values.sumOf { it.uploadedCount }
                        val total = progress.values.sumOf { it.totalCount }
                        val notification =
                            createProgressNotificationBuilder(arguments.notificationContentIntent, cancelIntent)
                                .setContentTitle(getText(R.string.export_trelloExportPreparingExport_title))
                                .setContentText(
                                    percentFormat.format(if (total == 0) 0.0 else uploaded.toDouble() / total)
                                )
                                .setProgress(total, uploaded, false)
                                .build()
                        notificationManager().notify(1, notification)
                    }
                    .lastEmitted()

                // Maps each local board uuid to the remote board id it was exported to.
                val boardIds = results.mapValues { it.value.boardId }
                trelloBoardExporter.emitFor(token, TrelloExportSuccess(boardIds))
                // The completion notification is posted only when isOnline() returns false.
                if (!activityHelper.isOnline()) {
                    val contentIntent = PendingIntent.getActivity(
                        this,
                        0,
                        ExportResults.open(this, boardIds.values),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val notification = createNotificationBuilder(contentIntent)
                        .setContentTitle(getText(R.string.export_trelloExportComplete_title))
                        .setContentText(
                            resources.getQuantityText(
                                R.plurals.export_trelloExportComplete_text,
                                results.size
                            )
                        )
                        .build()
                    // Tagged with the export token so notifications from different exports do not
                    // replace each other.
                    notificationManager().notify(token, 2, notification)
                }
            } catch (cause: CancellationException) {
                cleanUpBoards(arguments.accessToken, progressByBoard)
                trelloBoardExporter.emitFor(token, TrelloExportCancelled)
            } catch (cause: Exception) {
                ErrorReporter.report(cause, "Trello export failed")
                cleanUpBoards(arguments.accessToken, progressByBoard)

                val exportState = when (cause) {
                    is TrelloApiException -> when (cause.error) {
                        is TrelloApi.Result.ApiError.RequestLimitExceeded -> TrelloExportState.RATE_LIMITED
                        is TrelloApi.Result.ApiError.InvalidToken -> TrelloExportState.INVALID_TOKEN
                        else -> TrelloExportState.UNKNOWN
                    }

                    is IOException -> {
                        // An IOException with no network connection is reported as NO_NETWORK;
                        // with a connection its cause is unknown.
                        if (networking.hasNetworkConnection()) {
                            TrelloExportState.UNKNOWN
                        } else {
                            TrelloExportState.NO_NETWORK
                        }
                    }

                    else -> TrelloExportState.UNKNOWN
                }
                trelloBoardExporter.emitFor(token, TrelloExportFailure(exportState))
                // Same condition as the success path: the failure notification is only posted when
                // isOnline() returns false.
                if (!activityHelper.isOnline()) {
                    val errorMessage = getText(R.string.export_trelloExportFailed_text)
                    val notification = createNotificationBuilder(arguments.notificationContentIntent)
                        .setContentTitle(getText(R.string.export_trelloExportFailed_title))
                        .setContentText(errorMessage)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(errorMessage))
                        .build()
                    notificationManager().notify(token, 2, notification)
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike, so the foreground notification is
            // always removed.
            stopForeground(true)
        }
    }

    private fun cleanUpBoards(accessToken: String, progressByBoard: Map<BoardUuid, BoardExportProgress>) {
        for (progress in progressByBoard.values) {
            // Only boards whose uploaded count has reached their total count are deleted; boards
            // with fewer uploads than their total are left in place.
            if (progress.uploadedCount >= progress.totalCount) {
                val boardId = progress.boardId
                // Runs in the application scope so the delete can finish even when this export's
                // coroutine has been cancelled or the service is stopping.
                applicationScope.launch(LoggingExceptionHandler) {
                    callTrelloApi { api -> api.deleteBoard(accessToken, boardId) }
                }
            }
        }
    }

    private suspend fun buildImageBody(imageRequest: ImageRequest): RequestBody {
        // Converts the stored rotation from radians to whole degrees, normalizes it, and snaps it
        // with a step of 90 before mapping it to an EXIF orientation value.
        val orientation = toExifOrientation(
            AppUtils.calculateSmartRotation(
                AppUtils.normalizeDegrees(
                    Math.toDegrees(imageRequest.rotation.toDouble()).toFloat().roundToInt()
                ),
                90
            )
        )

        val contentFile = imageFileManager.load(imageRequest.contentUuid, ImageSize.FULL)

        // A missing full-size image is rethrown as ConfigurationException, which the export's
        // catch block reports as an UNKNOWN failure.
        if (!contentFile.exists()) {
            throw ConfigurationException(FileNotFoundException(contentFile.toString()))
        }

        // ORIENTATION_NORMAL: the file can be uploaded unchanged
        if (orientation == 1) {
            return contentFile.asRequestBody(MediaTypes.IMAGE)
        }

        val image = bitmapLoader.loadBitmap(Uri.fromFile(contentFile))
            ?: throw ConfigurationException(FileNotFoundException(contentFile.toString()))

        val rotated = image.cropTo(orientation)
        // Bitmap encoding is CPU work, so it runs on the Default dispatcher.
        return withContext(Dispatchers.Default) { rotated.toByteArray() }
            .toRequestBody(MediaTypes.IMAGE)
    }

    /**
     * Emits a running count of distinct non-null export results: 0 first, then +1 for each new
     * distinct result. transformLatest abandons an in-flight export when the stored board changes,
     * so only the newest version is uploaded.
     */
    private fun observeBoards(token: String, boardUuid: BoardUuid, boardId: String): Flow<Int> =
        database.boardRepository.query(boardUuid)
            .flowOn(Dispatchers.IO)
            .filterNotNull()
            .transformLatest { board ->
                emit(callTrelloApi { api -> api.exportBoard(token, boardId, board) })
            }
            .filterNotNull()
            .distinctUntilChanged()
            .runningFold(0) { uploaded, _ -> uploaded + 1 }
            .conflate()

    /**
     * Every Trello call goes through the shared gate and is retried with TIMEOUT; 4 is passed as
     * the retry count.
     */
    private suspend fun <T> callTrelloApi(block: suspend (TrelloApi) -> T): T =
        retryWithTimeout(4, TIMEOUT, gate) { block(trelloApi) }
}
