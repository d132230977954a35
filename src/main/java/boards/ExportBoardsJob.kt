/*
 * Publishes summed board progress for a running export and refreshes that export's notification
 * once at least one step is done. exportKind picks the Lucid path (0) or the Miro path (any other
 * value). Each path casts the service and the stored arguments to its own types, so a kind that
 * does not match the service throws ClassCastException. Both paths push progress into the
 * service's board exporter under boardId before touching the notification.
 */
package boards

import android.app.PendingIntent
import android.os.Parcelable
import app.export.BaseExportService
import app.text.adjustFractionDigits
import com.quaranix.postit.R
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import com.quaranix.postit.persistence.export.miro.MiroExportService
import miroexport.Arguments as MiroArguments
import miroexport.Progress as MiroProgress

/**
 * coroutineContext holds the export's arguments and is cast per kind. contentIntent becomes the
 * notification's cancel action.
 */
internal class ExportBoardsJob(
    private val service: BaseExportService,
    private val boardId: String,
    private val coroutineContext: Parcelable,
    private val contentIntent: android.app.PendingIntent,
    private val exportKind: Int,
) {

    // Kind 0 reports Lucid export progress, any other kind Miro export progress.
    suspend fun exportBoards(boardsAcc: Map<String, BoardProgress>) {
        when (this.exportKind) {
            0 -> {
                // This smart-casts the service so the Lucid exporter and the notification helpers
                // are reachable.
                service as LucidExportService
                val progress = Progress(boardsAcc)
                service.lucidBoardExporter.exportBoard(
                    boardId = boardId,
                    progress = progress,
                )
                val done = progress.done
                // Nothing is shown until at least one step is done.
                if (done > 0) {
                    val serviceContext = service.createCancelableNotification(
                        contentIntent = (coroutineContext as Arguments).notificationContentIntent,
                        cancelContentIntent = contentIntent,
                    )
                    // The title is pluralised by the number of boards, not by steps.
                    serviceContext.setContentTitle(
                        service.getResources().getQuantityString(
                            R.plurals.export_exportingBoard_title,
                            boardsAcc.size,
                        ),
                    )
                    val numberFormat = service.numberFormat
                    // Fraction digits are tuned to total before formatting. For example, done 3
                    // and total 8 formats the ratio 0.375.
                    numberFormat.adjustFractionDigits(progress.total)
                    serviceContext.setContentText(
                        numberFormat.format(progress.done / progress.total.toFloat()),
                    )
                    // This gives a determinate bar with maximum total and current value done.
                    serviceContext.setProgress(progress.total, progress.done, false)
                    // Lucid uses notification id 5 and Miro uses 3, so each kind replaces its own
                    // notification in place.
                    service.notificationManager.notify(
                        5,
                        serviceContext.build(),
                    )
                }
            }

            else -> {
                service as MiroExportService
                // Same flow with Miro's progress type and arguments, whose content intent is
                // notificationIntent.
                val progress = MiroProgress(boardsAcc)
                service.miroBoardExporter.exportBoard(
                    boardId = boardId,
                    progress = progress,
                )
                val done = progress.done
                if (done > 0) {
                    val serviceContext = service.createCancelableNotification(
                        contentIntent = (coroutineContext as MiroArguments).notificationIntent,
                        cancelContentIntent = contentIntent,
                    )
                    serviceContext.setContentTitle(
                        service.getResources().getQuantityString(
                            R.plurals.export_exportingBoard_title,
                            boardsAcc.size,
                        ),
                    )
                    val percentFormat = service.percentFormat
                    percentFormat.adjustFractionDigits(progress.total)
                    serviceContext.setContentText(
                        percentFormat.format(progress.done / progress.total.toFloat()),
                    )
                    serviceContext.setProgress(progress.total, progress.done, false)
                    service.notificationManager.notify(
                        3,
                        serviceContext.build(),
                    )
                }
            }
        }
    }
}
