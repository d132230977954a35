/*
 * Gathers a note, its OCR requests, an optional screenshot and OCR exports off the main thread,
 * then opens an email client with all of them attached as a debug report. The note is loaded first
 * because the OCR requests, the attachment filename and both board exports depend on it. Each
 * loading step is switched to Default or IO, while the launch itself runs back on the caller's
 * context. Attachments are collected in a sequence with nulls dropped, so a missing screenshot is
 * simply left out. If no activity can handle the email, an alert is shown instead.
 */
package app.notedetails.debuginfo

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.os.Build
import androidx.fragment.app.DialogFragment

import app.board.BoardExport
import app.board.OcrRequestsExport
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.board.export.ViewMode
import app.content.DeviceInfo
import app.content.ErrorReporter
import app.common.AlertDialogConfig
import app.navigation.EmailArguments
import com.quaranix.postit.common.ui.AlertDialogFragment

import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendDebugInfoEmailJob(
    private val fragment: NoteDetailsDebugInfoFragment,
) {
    suspend fun run() {
        val note = withContext(Dispatchers.Default) { loadNote(fragment) }
        val ocrRequests = withContext(Dispatchers.Default) { loadOcrRequests(fragment, note) }
        // The screenshot is only attached when its file is still there.
        val screenshot = fragment.args.screenshot
            ?.takeIf { withContext(Dispatchers.IO) { hasScreenshotFile(fragment, it) } }

        // A note named "Sprint" gives the filename "Sprint - Note Details", which is passed both
        // as the display name and as the last constructor argument.
        val screenshotAttachment = screenshot?.let { s ->
            val filename = "${note.name} - Note Details"
            val format = s.compressFormat
            // The plain WEBP constant is deprecated, hence the suppression; the lossy and lossless
            // variants exist only from Android R, so the SDK check guards them, and all three map
            // to WEBP.
            @Suppress("DEPRECATION")
            val fileType = when {
                format == Bitmap.CompressFormat.PNG -> FileType.PNG
                format == Bitmap.CompressFormat.WEBP -> FileType.WEBP
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && format == Bitmap.CompressFormat.WEBP_LOSSY -> FileType.WEBP
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && format == Bitmap.CompressFormat.WEBP_LOSSLESS -> FileType.WEBP
                format == Bitmap.CompressFormat.JPEG -> FileType.JPEG
                else -> {
                    ErrorReporter.report(IllegalArgumentException("Unknown compress format $format"))
                    FileType.JPEG
                }
            }
            TemporaryFileExport(s.temporaryFileName, filename, fileType, filename)
        }

        // Conversion touches files, so it runs on IO; the result is spread into the attachment
        // sequence below.
        val ocrExports = withContext(Dispatchers.IO) { convertOcrRequests(fragment, ocrRequests) }

        try {
            // The second argument null means the launch uses no activity options.
            fragment.emailLauncher.launch(
                EmailArguments(
                    to = listOf("developers@mail.example"),
                    text = """
                    
                    
                    Sent from Post-it® (${fragment.appInfo.appVersion()})
                    Android version: ${Build.VERSION.RELEASE}
                    Device: ${DeviceInfo.getDeviceName()}
                """.trimIndent(),
                    attachments = sequenceOf(
                        screenshotAttachment,
                        BoardExport(boardUuid = note.boardUuid, boardName = note.name, format = ViewMode.POST_IT_ARCHIVE),
                        OcrRequestsExport(boardUuid = note.boardUuid, boardName = note.name, version = UUID.randomUUID()),
                        *ocrExports,
                    ).filterNotNull()
                        .map { it.toUri() }
                        .toList(),
                ),
                null,
            )
        } catch (e: ActivityNotFoundException) {
            // Reached when the device has no app that can handle the email intent.
            showAlert(fragment.noEmailClientAlert)
        }
    }

    /** Shows [alert] over the debug screen. */
    private fun showAlert(alert: AlertDialogConfig) {
        (AlertDialogFragment.createFragment(alert) as DialogFragment).show(fragment.childFragmentManager, "dialog:noEmailClient")
    }
}
