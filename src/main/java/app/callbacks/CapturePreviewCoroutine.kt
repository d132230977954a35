package app.callbacks

import app.board.TemporaryFileExport
import app.board.export.FileType
import app.debugmenu.DeveloperSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.coroutines.Continuation

/**
 * Suspend lambda picked by [kind]; the build calls kind 12 only (DebugActionRunner mode 0): the
 * collected logs [value] go into a temporary text file, which the export provider serves as the
 * attachment of the support email (SuspendTask 6).
 */
class CapturePreviewCoroutine(
    private val owner: Any?,
    private val context: Any?,
    private val value: Any?,
    completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = owner as DeveloperSettingsViewModel
        val uuid = UUID.randomUUID()
        viewModel.fileManager.getFileForUuid(uuid).writeText(value as String)
        val logs = TemporaryFileExport(uuid.toString(), "Logs", FileType.TXT, "logs")
        withContext(Dispatchers.Main) {
            SuspendTask(context, viewModel.appInfo, logs.toUri(), 6).invoke(null)
        }
    }
}
