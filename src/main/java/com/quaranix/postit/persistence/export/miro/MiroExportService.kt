/*
 * Runs a Miro board export as a foreground service. exportBoard shows a progress notification,
 * looks up the chosen account's Miro access token, uploads every board concurrently through
 * ExportBoardFlow and merges their progress into one map keyed by board UUID. Each merged update
 * is published to the progress registry under progressFlowId and mirrored in the notification. The
 * final map becomes an ExportComplete result and one analytics event per board; when the app is
 * not active, a completion notification is also posted. Failures become ExportCancelled or
 * ExportFailed with a reason, and executeApiRequest retries rate-limited Miro calls while turning
 * other errors into exceptions.
 */
package com.quaranix.postit.persistence.export.miro

import app.content.ActiveState
import app.content.ActiveStateHolder
import app.analytics.SharingAnalytics
import app.analytics.SuccessState
import android.app.Notification
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroApiError
import com.quaranix.postit.feature.miro.api.log
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import app.content.Typefaces
import app.content.ErrorReporter
import app.export2.BoardProgress
import app.export2.ExportBoardFlow
import app.export2.Progress
import app.geo.ItemId
import app.sync.SyncController
import app.export2.Arguments
import exporting.ExportCancelled
import app.export2.ExportComplete
import app.export2.ExportFailed
import app.export2.ExportIdleState
import app.export2.FailureReason
import app.export2.ExportServiceBase
import exporting.ExportedBoard
import app.export2.MiroApiException
import app.export2.ProgressFlowRegistry
import app.trello.export.TeamFunction
import java.io.IOException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.onEach
import navigation.createExportedBoardsIntent
import app.network2.NetworkProvider
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import app.result.ThrowableResult
import app.persistence.Database

class MiroExportService : ExportServiceBase() {
    /**
     * Registry that every export state (Progress, ExportComplete, ExportFailed, ExportCancelled)
     * is published to, keyed by progressFlowId.
     */
    @Inject lateinit var miroBoardExporter: ProgressFlowRegistry
    @Inject lateinit var miroApi: MiroApi
    @Inject lateinit var database: Database
    @Inject lateinit var networking: NetworkProvider
    @Inject lateinit var activityHelper: ActiveStateHolder
    @Inject lateinit var analytics: SharingAnalytics
    @Inject lateinit var noteTypefaceRepository: Typefaces
    @Inject lateinit var accountsRepository: AccountsRepository
    @Inject lateinit var syncController: SyncController

    /**
     * Rounds down so the notification never shows a higher share than is finished: 2 of 3 boards
     * gives 0.666…, shown as 66% rather than 67%.
     */
    private val percentFormat =
        NumberFormat.getPercentInstance().apply { roundingMode = RoundingMode.DOWN }
    @Suppress("UNCHECKED_CAST")
    val requestPool = TeamFunction(10) as (Int, Throwable) -> Boolean

    /**
     * Calls request repeatedly until it settles. A success returns its value, a thrown error is
     * rethrown, and RateLimited loops straight into another call with no delay in between. Every
     * other Miro error is wrapped in MiroApiException so that exportBoard can map it to a failure
     * reason.
     */
    suspend fun <T> executeApiRequest(request: suspend (MiroApi) -> ApiResult<T>): T {
        while (true) {
            val result = request(miroApi)
            result.log()
            when (result) {
                is ApiSuccess -> return result.value
                is ThrowableResult -> throw result.throwable
                is ErrorResult -> when (val error = result.error!!) {
                    // rate limited requests are simply sent again
                    MiroApiError.RateLimited -> Unit
                    MiroApiError.InvalidToken, is MiroApiError.Unknown, is MiroApiError.EndpointSpecific ->
                        throw MiroApiException(error)
                }
            }
        }
    }

    /**
     * The Parcelable arguments are cast to Arguments, so any other type fails here with a
     * ClassCastException.
     */
    override suspend fun startExport(progressFlowId: String, args: Parcelable) =
        exportBoard(progressFlowId, args as Arguments)

    fun buildProgressNotification(
        boardCount: Int,
        contentIntent: PendingIntent,
        exportIntent: PendingIntent,
    ): Notification {
        // The plural form follows the board count, so one board and several boards get different
        // wording.
        val text = resources.getQuantityText(R.plurals.export_miroExportPreparingExport_text, boardCount)
        return createCancelableNotification(contentIntent, exportIntent)
            .setContentTitle(getText(R.string.export_miroExportPreparingExport_title))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .build()
    }

    suspend fun exportBoard(progressFlowId: String, args: Arguments) {
        val progressPendingIntent =
            createExportPendingIntent(progressFlowId)

        // Only API levels above TIRAMISU get the data-sync foreground service type. Both branches
        // use notification id 3, which updateProgressNotification later replaces in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(
                3,
                buildProgressNotification(args.boards.size, args.notificationContentIntent, progressPendingIntent),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(
                3,
                buildProgressNotification(args.boards.size, args.notificationContentIntent, progressPendingIntent)
            )
        }

        try {
            val account: Accounts = accountsRepository.awaitCurrent()
            // A missing account entry for miroID and a null token are treated alike: INVALID_TOKEN
            // is published and the method returns, with the finally block still leaving
            // foreground.
            val miroAccount = account.miro[args.miroID]
            val miroAccessToken = miroAccount?.accessToken ?: run {
                miroBoardExporter.publishProgress(
                    progressFlowId,
                    ExportFailed(FailureReason.INVALID_TOKEN),
                )
                return
            }

            // combine emits only after every board flow has emitted at least once, and then emits
            // on any board's update. associateBy keeps the last entry when two boards share a
            // UUID. conflate lets slow notification updates skip stale maps, and last suspends
            // until every upload finishes, returning the final map.
            val results = combine(
                args.boards
                    .map { board -> flow { uploadBoard(board, miroAccessToken) } }
            ) { it.associateBy { progress -> progress.boardUuid.toString() } }
                .conflate()
                .onEach { progress ->
                    updateProgressNotification(progressFlowId, args, progressPendingIntent, progress)
                }
                .last()

            // LinkedHashMap keeps the iteration order of the final progress map. Each entry keeps
            // only the board's Miro id and url.
            val exportComplete =
                ExportComplete(LinkedHashMap(results.mapValues { (_, board) -> ExportedBoard(board.id, board.url) }))
            miroBoardExporter.publishProgress(progressFlowId, exportComplete)

            // A board with no database row yields null, which logs an empty label instead of
            // "SSC".
            val boardDetails = args.boards.map { board ->
                database.boardQueries.selectByUuid(board as ItemId).executeAsOneOrNull()
            }
            // One success event is logged per exported board. The current account is fetched again
            // on each pass to report how many Miro accounts it holds.
            for (details in boardDetails) {
                SharingAnalytics.logMiroSharing(
                    analytics, SuccessState.Success,
                    accountsRepository.awaitCurrent().miro.size,
                    if (details?.isSsc() == true) "SSC" else "",
                )
            }

            // The completion notification is posted only while the app is not active. It uses id 4
            // tagged with progressFlowId, so it is separate from the foreground notification (id
            // 3) that stopForeground removes.
            if (activityHelper.state.value != ActiveState.ACTIVE) {
                val openBoardsIntent = PendingIntent.getActivity(
                    this,
                    0,
                    createExportedBoardsIntent(this, exportComplete.createdBoards.values as Collection<ExportedBoard>),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val notification = createProgressNotification(openBoardsIntent)
                    .setContentTitle(getText(R.string.export_miroExportComplete_title))
                    .setContentText(
                        resources.getQuantityText(R.plurals.export_miroExportComplete_text, results.size)
                    )
                    .build()

                notificationManager.notify(progressFlowId, 4, notification)
            }
        } catch (e: CancellationException) {
            // kotlinx coroutine cancellation uses this CancellationException type, so it must be
            // caught before the general Exception branch, or a user cancel would be reported as a
            // failure.
            miroBoardExporter.publishProgress(progressFlowId, ExportCancelled)
        } catch (e: Exception) {
            ErrorReporter.report(e, "Miro export failed")
            // Maps the exception to a reason. MiroApiException with InvalidToken gives
            // INVALID_TOKEN and any other Miro error gives UNKNOWN. IOException gives NO_NETWORK
            // only when the device is offline, and UNKNOWN otherwise. Anything else gives UNKNOWN.
            miroBoardExporter.publishProgress(
                progressFlowId, ExportFailed(
                    when (e) {
                        is MiroApiException -> {
                            when (e.error) {
                                is MiroApiError.InvalidToken -> {
                                    // reset miro access token
                                    accountsRepository.updateMiroAccount(args.miroID) { null }

                                    FailureReason.INVALID_TOKEN
                                }

                                // Rate limits are already retried inside executeApiRequest
                                else -> FailureReason.UNKNOWN
                            }
                        }

                        is IOException -> if (networking.isOnline) FailureReason.UNKNOWN
                        else FailureReason.NO_NETWORK

                        else -> FailureReason.UNKNOWN
                    }
                )
            )

            // As on success, the failure notification is shown only when the app is in the
            // background, and it opens the caller's content intent.
            if (activityHelper.state.value != ActiveState.ACTIVE) {
                val boardString = getText(R.string.export_miroExportFailed_text)
                val notificationBuilder = createProgressNotification(args.notificationContentIntent)
                    .setContentTitle(getText(R.string.export_miroExportFailed_title))
                    .setContentText(boardString)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(boardString))

                notificationManager.notify(progressFlowId,
                    4, notificationBuilder.build())
            }
        } finally {
            // Runs after success, failure, cancellation and the early return on a missing token,
            // removing the foreground progress notification each time.
            stopForeground(true)
        }
    }

    /** Publishes the boards' progress and shows the share of finished uploads in the foreground notification. */
    private fun updateProgressNotification(
        progressFlowId: String,
        args: Arguments,
        cancelIntent: PendingIntent,
        progress: Map<String, BoardProgress>,
    ) {
        // Progress derives total and done from the per-board map. Zero boards in progress shows 0%
        // instead of dividing by zero.
        val state = Progress(progress)
        miroBoardExporter.publishProgress(progressFlowId, state)
        // For example, 3 done of 8 gives 0.375, formatted as "37%", with a determinate bar at 3/8.
        val notification = createCancelableNotification(args.notificationContentIntent, cancelIntent)
            .setContentTitle(getText(R.string.export_miroExportPreparingExport_title))
            .setContentText(percentFormat.format(if (state.total == 0) 0.0 else state.done.toDouble() / state.total))
            .setProgress(state.total, state.done, false)
            .build()
        // Posting under id 3 replaces the foreground notification started in exportBoard instead
        // of adding a new one.
        notificationManager.notify(3, notification)
    }

    /** Exports one board (its ItemId) to Miro with the access token, emitting its progress. */
    private suspend fun FlowCollector<BoardProgress>.uploadBoard(board: Parcelable?, accessToken: String) =
        ExportBoardFlow(this@MiroExportService, board as ItemId, accessToken)(this)

    companion object {
        // Scales a size by 199 / 76.2 and rounds it to whole units
        @JvmStatic
        fun toMiroUnits(size: Float): Int = (size * 199 / 76.2).roundToInt()
    }
}
