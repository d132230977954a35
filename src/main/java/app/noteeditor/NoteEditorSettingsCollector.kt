/*
 * Copies each emitted Settings into the editor view model and its undoRedo. Debug options come
 * from Settings.Debug.default when the settings carry no debug block.
 */
package app.noteeditor

import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.flow.FlowCollector

internal class NoteEditorSettingsCollector(
    val target: NoteEditorViewModel,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        target.isSaving = (value.debug ?: Settings.Debug.default).isShowNoteEditorTextBoundsEnabled
        target.undoRedo.technique = (value.debug ?: Settings.Debug.default).noteEditorDrawingTechnique
        target.textSizeRange = (value.debug ?: Settings.Debug.default).noteEditorTextSize
        target.undoRedo.strokeWidth = value.noteEditorEraserSize
        // Only the start of the pen size range is used as the brush size.
        target.undoRedo.brushSize = value.noteEditorPenSize.start
    }
}
