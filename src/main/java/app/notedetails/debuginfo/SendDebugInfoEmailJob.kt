package app.notedetails.debuginfo

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.os.Build

import app.board.BoardExport
import app.board.OcrRequestsExport
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.board.export.ViewMode
import app.content.DeviceInfo
import app.content.ErrorReporter
import app.navigation.EmailArguments

import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gathers the note, its OCR requests and an optional screenshot, then opens an email client with
 * them attached.
 */
class SendDebugInfoEmailJob(
    private val fragment: NoteDetailsDebugInfoFragment,
) {
    suspend fun run() {
        val note = withContext(Dispatchers.Default) { loadNote(fragment) }
        // Runs after the note is loaded because the OCR requests are looked up for that note.
        val ocrRequests = withContext(Dispatchers.Default) { loadOcrRequests(fragment, note) }
        // The screenshot is only attached when its file is still there.
        val screenshot = fragment.args.screenshot
            ?.takeIf { withContext(Dispatchers.IO) { hasScreenshotFile(fragment, it) } }

        val screenshotAttachment = screenshot?.let { s ->
            val filename = "${note.name} - Note Details"
            // Some of the compress formats checked below are deprecated, so the warning is
            // silenced for this block.
            @Suppress("DEPRECATION")
            val fileType = when {
                s.format == Bitmap.CompressFormat.PNG -> FileType.PNG
                s.format == Bitmap.CompressFormat.WEBP -> FileType.WEBP
                // WEBP_LOSSY and WEBP_LOSSLESS exist only from API level R, so each check is
                // guarded by the SDK version.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && s.format == Bitmap.CompressFormat.WEBP_LOSSY -> FileType.WEBP
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && s.format == Bitmap.CompressFormat.WEBP_LOSSLESS -> FileType.WEBP
                s.format == Bitmap.CompressFormat.JPEG -> FileType.JPEG
                else -> {
                    // An unrecognised format is reported but not fatal; the screenshot is still
                    // attached, labelled as JPEG.
                    ErrorReporter.report(IllegalArgumentException("Unknown compress format ${s.format}"))
                    FileType.JPEG
                }
            }
            TemporaryFileExport(s.path, filename, fileType, filename)
        }

        val ocrExports = withContext(Dispatchers.IO) { convertOcrRequests(fragment, ocrRequests) }

        // With no app able to handle the email intent, launch throws ActivityNotFoundException and
        // an alert is shown instead.
        try {
            fragment.emailLauncher.launch(
                EmailArguments(
                    recipients = listOf("developers@mail.example"),
                    text = """
                    
                    
                    Sent from Post-it® (${fragment.appInfo.appVersion()})
                    Android version: ${Build.VERSION.RELEASE}
                    Device: ${DeviceInfo.deviceName()}
                """.trimIndent(),
                    items = sequenceOf(
                        screenshotAttachment,
                        BoardExport(boardUuid = note.boardUuid, name = note.name, viewMode = ViewMode.POST_IT_ARCHIVE),
                        OcrRequestsExport(boardUuid = note.boardUuid, name = note.name, noteUuid = UUID.randomUUID()),
                        *ocrExports,
                    ).filterNotNull()
                        .map { it.toAttachment() }
                        .toList(),
                ),
                null,
            )
        } catch (e: ActivityNotFoundException) {
            showAlert(fragment.noEmailClientAlert)
        }
    }
}
