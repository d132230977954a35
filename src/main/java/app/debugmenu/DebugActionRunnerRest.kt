package app.debugmenu

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.logging.LogCollection
import app.callbacks.CapturePreviewCoroutine
import com.google.android.gms.internal.measurement.a4_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DebugActionRunner's mode 0, sharing the collected logs: no file holds `LogCollection` or the
 * capture preview coroutine's kind 12.
 */
class DebugActionRunnerRest(val actions: DeveloperSettingsActions, val context: Context, val mode: Int) : () -> Unit {
    override fun invoke() {
        val collector = LogCollection.collector
        // Logs are read only when a collector exists and is enabled; the copy is taken
        // under the lines lock so concurrent appends cannot interfere.
        val logs = if (collector != null && collector.enabled) {
            synchronized(collector.lines) {
                collector.lines.joinToString("\n")
            }
        } else {
            null
        }
        if (logs != null) {
            val viewModel = actions as DeveloperSettingsViewModel
            viewModel.viewModelScope.launch(Dispatchers.IO, block = CapturePreviewCoroutine(viewModel, context, logs, null, 12))
        } else {
            // Without collected logs nothing is launched and the user is told to enable
            // collection.
            a4_2.x(context, "First enable logs collection to generate logs")
        }
    }
}
