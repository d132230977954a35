/*
 * Composable that reads the debug settings, or the default debug block when absent, and renders
 * the capture section for note debug info.
 */
package app.debugmenu

import androidx.compose.runtime.Composable
import app.ui2.BoardSource
import com.quaranix.postit.persistence.settings.Settings

internal val NoteDebugInfoContent: @Composable (Settings) -> Unit = { settings ->
    val debug = settings.debug ?: Settings.Debug.default
    BoardSource.renderCaptureSection(
        debug.isNoteDebugInfoEnabled
    )
}
