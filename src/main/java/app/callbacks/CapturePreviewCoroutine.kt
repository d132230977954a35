package app.callbacks

import android.content.ActivityNotFoundException
import android.content.Context
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.debugmenu.DeveloperSettingsViewModel
import app.navigation.EmailArguments
import app.navigation.SendEmailContract
import com.google.android.gms.internal.measurement.a4_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.coroutines.Continuation

/**
 * Suspend lambda picked by [kind]; the build calls kind 12 only (DebugActionRunner mode 0): the
 * collected logs [value] go into a temporary text file, which the export provider serves as the
 * attachment of an email to the developers.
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
        val context = context as Context
        val uuid = UUID.randomUUID()
        viewModel.fileManager.getFileForUuid(uuid).writeText(value as String)
        val logs = TemporaryFileExport(uuid.toString(), "Logs", FileType.TXT, "logs")
        val intent = SendEmailContract().createIntent(
            context,
            EmailArguments(to = listOf("developers@mail.example"), text = null, attachments = listOf(logs.toUri())),
        )
        withContext(Dispatchers.Main) {
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                a4_2.x(context, "No email app")
            }
        }
    }
}
