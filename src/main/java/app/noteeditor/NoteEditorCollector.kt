package app.noteeditor

import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Pointer.Position
import app.geo.SizeClass
import app.content.ContentScaleMode
import app.content.NoteColor
import app.util.clamp
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

class NoteEditorCollector(
    val fragment: NoteEditorFragment,
    val kind: Int,
) : FlowCollector<Any?> {
    /**
     * The kind fixed at construction decides how the value is cast; a value of another type throws
     * ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as Position
                val picker = fragment.binding.colorPicker
                // Clamping applies only while an original colour exists to fall back to.
                val clampIndex = picker.originalColor != null
                // Each scroll step moves the colour selection by a fraction of an entry.
                picker.scrollOffset = event.x * 15.0f + picker.scrollOffset
                // Rounding picks the nearest entry, so an offset of 2.4 selects index 2 and 2.6
                // selects index 3.
                val index = picker.scrollOffset.roundToInt()
                val colors = NoteColor.values()
                // The clamp upper bound equals colors.size, so an offset past the end still yields
                // null and falls back to the original colour.
                val candidate = colors.getOrNull(if (clampIndex) clamp(index, 0, colors.size) else index)
                val color = if (candidate == null) {
                    picker.originalColor
                } else {
                    // The haptic tick fires only when the selection actually moves to a different
                    // colour.
                    if (candidate != picker.selectedColor) {
                        picker.haptics.tick()
                    }
                    candidate
                }
                if (color != picker.selectedColor) {
                    picker.select(color)
                    if (!picker.drawing.isEditing) {
                        // setNoteColor requires edit mode, which the check below enforces.
                        picker.drawing.startEditing()
                    }
                    val drawing = picker.drawing
                    // With no colour selected the note reverts to the colour of the saved state.
                    val noteColor = color?.colorInt ?: picker.drawing.savedState().color
                    check(drawing.isEditing)
                    drawing.setNoteColor(noteColor)
                }
            }
            1 -> {
                val scaleMode = value as ContentScaleMode
                // The resize view is reapplied only on change, but the preview and save button
                // update on every emission.
                if (scaleMode != fragment.binding.noteResizeView.scaleMode) {
                    fragment.binding.noteResizeView.scaleMode = scaleMode
                    fragment.binding.noteResizeView.applyScaleMode()
                }
                fragment.binding.actionChangeContentScaleMode.setScaleMode(scaleMode, true)
                fragment.updateSaveButton()
            }
            else -> {
                val size = value as SizeClass
                fragment.binding.noteResizeView.setSize(size)
                val adapter = fragment.sizeAdapter
                val items = adapter.items
                // The old selection is refreshed before the field changes, so both old and new
                // rows rebind with the same payload.
                adapter.notifyItemChanged(items.indexOf(adapter.selected), "selected_changed")
                adapter.selected = size
                adapter.notifyItemChanged(items.indexOf(size), "selected_changed")
                fragment.updateSaveButton()
            }
        }
    }
}
