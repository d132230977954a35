package com.quaranix.postit.persistence.export.lucid

import android.app.Notification
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import app.analytics.SharingAnalytics
import app.lucid.LucidAuthSource
import app.content.ErrorReporter
import app.content.Typefaces
import app.content.UuidFileResolver
import app.content.awaitFirst
import app.details.loadBoardDetails
import app.navigation.ActivityFinder
import app.network2.NetworkProvider
import app.persistence.Database
import app.sync.DispatchWrapper
import app.ui.ActivityHelper
import boards.BoardExportService
import boards.BoardExporter
import boards.CreatedBoard
import boards.CreatedBoards
import boards.ExportArguments
import boards.ExportCancelled
import boards.ExportErrorType
import boards.ExportFailure
import com.quaranix.postit.R
import com.quaranix.postit.persistence.accounts.AccountsRepository
import java.io.IOException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class LucidExportService : BoardExportService() {
    
    @Inject lateinit var lucidBoardExporter: BoardExporter
    @Inject lateinit var activityHelper: ActivityHelper
    @Inject lateinit var analytics: SharingAnalytics
    @Inject lateinit var accountsRepository: AccountsRepository
    @Inject lateinit var networking: NetworkProvider
    @Inject lateinit var uuidFileResolver: UuidFileResolver
    @Inject lateinit var dispatchWrapper: DispatchWrapper
    @Inject lateinit var noteTypefaceRepository: Typefaces
    @Inject lateinit var lucidAuthSource: LucidAuthSource
    @Inject lateinit var database: Database

    override suspend fun runJob(tag: String, args: Parcelable) {
        export(tag, args as ExportArguments)
    }

    private val DEFAULT_ID = 5
    /**
     * Rounds down, so a percentage only shows 100% once the work is actually complete, e.g. 0.999
     * is shown as 99%.
     */
    private val percentFormat = NumberFormat.getPercentInstance().apply {
        roundingMode = RoundingMode.DOWN
    }

    fun createNotification(
        boardCount: Int,
        contentIntent: PendingIntent,
        deleteIntent: PendingIntent,
    ): Notification =
        resources
            .getQuantityText(R.plurals.export_lucidExportPreparingExport_text, boardCount)
            .let { text ->
                notificationBuilder(contentIntent, deleteIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportPreparingExport_title))
                    setContentText(text)
                    setStyle(NotificationCompat.BigTextStyle().bigText(text))
                }.build()
            }

    suspend fun export(tag: String, args: ExportArguments) {
        val deletePendingIntent = pendingIntentFor(tag)

        // The three-argument startForeground with a service type is only used above API 33; older
        // levels take the two-argument form.
        if (Build.VERSION.SDK_INT > 33) {
            startForeground(DEFAULT_ID, createNotification(args.boards.size, args.notificationContentIntent, deletePendingIntent), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(DEFAULT_ID, createNotification(args.boards.size, args.notificationContentIntent, deletePendingIntent))
        }

        try {
            val boardFlows = args.boards.map { itemId ->
                flow {
                    emitAll(lucidBoardExporter.uploadBoard(itemId).map { progress -> itemId to progress })
                }
            }
            // Waits for the first combined snapshot in which every board has a boardId. combine
            // only emits once each board flow has emitted at least once, and conflate drops
            // intermediate progress so a slow filter never backs up the uploads. With an empty
            // board list combine never emits, so this wait does not finish on its own.
            val boardIds = combine(boardFlows) { it.toMap() }
                .conflate()
                .filter { results -> results.values.all { it.boardId != null } }
                .awaitFirst()

            // The !! is backed by the filter above, which only lets through maps where every
            // boardId is non-null.
            val boards = CreatedBoards(boardIds.mapValues { (_, progress) -> CreatedBoard(progress.boardId!!, progress.info) })
            lucidBoardExporter.exportBoard(tag, boards)
            args.boards
                .map { itemId -> database.loadBoardDetails(itemId, noteTypefaceRepository) }
                .forEach { boardDetails ->
                    val boardTypeExtra = when (boardDetails?.isStartStopContinueBoard()) {
                        true -> "SSC"
                        else -> ""
                    }
                    analytics.logLucidSharing(boardTypeExtra)
                }

            // The completion notification is only posted while the app is not visible.
            if (!activityHelper.isAppVisible()) {
                val activityPendingIntent = PendingIntent.getActivity(
                    this@LucidExportService,
                    0,
                    ActivityFinder.boardsIntent(this@LucidExportService, boards.boardsById.values),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val n = resultNotificationBuilder(activityPendingIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportComplete_title))
                    setContentText(this@LucidExportService.resources.getQuantityText(R.plurals.export_lucidExportComplete_text, boardIds.size))
                }.build()
                // Uses DEFAULT_ID + 1 so the result notification gets its own id and is not
                // removed by stopForeground, which clears the DEFAULT_ID foreground notification.
                notificationManager().notify(tag, DEFAULT_ID + 1, n)
            }
        } catch (e: CancellationException) {
            lucidBoardExporter.exportBoard(tag, ExportCancelled)
        } catch (e: Exception) {
            ErrorReporter.report(e, "Lucid export failed")
            val exportErrorType =  when (e) {
                is IOException -> when {
                    networking.isOnline() -> ExportFailure(ExportErrorType.UNKNOWN)
                    else -> ExportFailure(ExportErrorType.NO_NETWORK)
                }
                else -> ExportFailure(ExportErrorType.UNKNOWN)
            }

            lucidBoardExporter.exportBoard(tag, exportErrorType)
            
            if (!activityHelper.isAppVisible()) {
                val text = getText(R.string.export_lucidExportFailed_text)

                val n = resultNotificationBuilder(args.notificationContentIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportFailed_title))
                    setContentText(text)
                    setStyle(NotificationCompat.BigTextStyle().bigText(text))
                }.build()
                notificationManager().notify(tag, DEFAULT_ID + 1, n)
            }
        } finally {
            // Always removes the foreground notification, whether the export succeeded, failed or
            // was cancelled.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    companion object {
        // Scales a length by 160 / 76.2, rounded to the nearest integer.
        @JvmStatic
        fun toLucidUnits(size: Float): Int = (size * 160 / 76.2).roundToInt()
    }
}
