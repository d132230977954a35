/*
 * Runs one developer-menu action chosen by mode. Mode 0 hands the joined log lines to
 * CapturePreviewCoroutine on the IO dispatcher, or shows a toast when there are none. Modes 1 and
 * 2 launch CacheCleanupCoroutine with different arguments, and any other mode launches
 * ExtrasHolder. Every launch goes into the view model's scope and returns at once, so the toast in
 * modes 1 to 3 appears before that work finishes.
 */
package app.debugmenu

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.callbacks.CapturePreviewCoroutine
import com.google.android.gms.internal.measurement.UiUtils
import crashreporting.CrashReporting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import library.ExtrasHolder

/**
 * Runs one developer action by mode; every branch casts actions to DeveloperSettingsViewModel. The
 * log collection is crash reporting's logger (its buffer holds the collected lines).
 */
class DebugActionRunner(val actions: DeveloperSettingsActions, val context: Context, val mode: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (mode) {
            0 -> {
                val collector = CrashReporting.delegate
                // Logs are null only when there is no collector or it is disabled. An enabled
                // collector with an empty buffer gives an empty string, which still takes the
                // launch path.
                val logs = if (collector != null && collector.enabled) {
                    // Holds the buffer's monitor while joining, so writers that lock the same
                    // object can't change it partway through.
                    synchronized(collector.buffer) {
                        collector.buffer.joinToString("\n")
                    }
                } else {
                    null
                }
                if (logs != null) {
                    val viewModel = actions as DeveloperSettingsViewModel
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = CapturePreviewCoroutine(viewModel, context, logs, null, 12))
                } else {
                    UiUtils.showToast(context, "First enable logs collection to generate logs")
                }
            }
            1 -> {
                val viewModel = actions as DeveloperSettingsViewModel
                // Runs on Dispatchers.Default and is cancelled with viewModelScope, unlike mode 2.
                viewModel.viewModelScope.launch(Dispatchers.Default, block = CacheCleanupCoroutine(viewModel, null, 2) as suspend CoroutineScope.() -> Unit)
                UiUtils.showToast(context, "Thumbnails rebuilt")
            }
            2 -> {
                val viewModel = actions as DeveloperSettingsViewModel
                // Not cancelled when the screen goes away
                viewModel.viewModelScope.launch(NonCancellable + Dispatchers.Default, block = CacheCleanupCoroutine(viewModel, null, 0) as suspend CoroutineScope.() -> Unit)
                UiUtils.showToast(context, "OCR texts removed")
            }
            else -> {
                val viewModel = actions as DeveloperSettingsViewModel
                // No dispatcher is given, so the block runs on viewModelScope's main dispatcher,
                // and NonCancellable keeps it from being cancelled with that scope.
                viewModel.viewModelScope.launch(NonCancellable, block = ExtrasHolder(viewModel, kind = 6) as suspend CoroutineScope.() -> Unit)
                UiUtils.showToast(context, "Cache cleared")
            }
        }
    }
}
