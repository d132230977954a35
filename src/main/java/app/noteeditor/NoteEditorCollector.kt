package app.noteeditor

import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Pointer.Position
import app.geo.SizeClass
import app.content.ContentScaleMode
import app.content.NoteColor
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
                val clampIndex = picker.previousColor != null
                // Each scroll step moves the colour selection by a fraction of an entry.
                picker.selectedPosition = event.x * 15.0f + picker.selectedPosition
                // Rounding picks the nearest entry, so an offset of 2.4 selects index 2 and 2.6
                // selects index 3.
                val index = picker.selectedPosition.roundToInt()
                val colors = NoteColor.values()
                // The clamp upper bound is the last index, so an offset past the end stays on the
                // last colour.
                val candidate = colors.getOrNull(if (clampIndex) index.coerceIn(0, colors.size - 1) else index)
                val color = if (candidate == null) {
                    picker.previousColor
                } else {
                    // The haptic tick fires only when the selection actually moves to a different
                    // colour.
                    if (candidate != picker.selectedColor) {
                        picker.haptics.vibrate()
                    }
                    candidate
                }
                if (color != picker.selectedColor) {
                    picker.setSelectedColor(color)
                    if (!picker.colorPickerState.drawing) {
                        // setActiveIndex needs a stroke in progress, which the check below enforces.
                        picker.colorPickerState.startStroke()
                    }
                    val drawing = picker.colorPickerState
                    // With no colour selected the note reverts to the colour of the saved state.
                    val noteColor = color?.colorInt ?: drawing.lastState.noteColor
                    check(drawing.drawing)
                    drawing.setActiveIndex(noteColor)
                }
            }
            1 -> {
                val scaleMode = value as ContentScaleMode
                // The resize view is reapplied only on change, but the button updates on every
                // emission.
                if (scaleMode != fragment.binding.noteResizeView.contentScaleMode) {
                    fragment.binding.noteResizeView.contentScaleMode = scaleMode
                    fragment.binding.noteResizeView.updateDisplaySize()
                }
                fragment.binding.actionChangeContentScaleMode.setScaleMode(scaleMode, true)
            }
            else -> {
                val size = value as SizeClass
                fragment.binding.noteResizeView.setSizeClass(size)
                val adapter = fragment.sizeAdapter
                val items = adapter.sizes
                // The old selection is refreshed before the field changes, so both old and new
                // rows rebind with the same payload.
                adapter.notifyItemChanged(items.indexOf(adapter.selectedSize), "selected_changed")
                adapter.selectedSize = size
                adapter.notifyItemChanged(items.indexOf(size), "selected_changed")
            }
        }
    }
}
