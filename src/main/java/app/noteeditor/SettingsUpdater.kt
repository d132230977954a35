package app.noteeditor

import com.quaranix.postit.persistence.settings.Settings

class SettingsUpdater(
    val kind: Int,
    val value: Float,
) : (Settings) -> Settings {
    /**
     * Kind 0 sets the eraser size; any other kind collapses the pen size range to the single value.
     */
    override fun invoke(current: Settings): Settings {
        return when (kind) {
            0 -> current.copy(noteEditorEraserSize = value)
            else -> current.copy(
                noteEditorPenSize = value..value
            )
        }
    }
}
