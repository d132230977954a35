// Kind 0 of NoteDetailsFocusListener (a note details text field saving its edit), waiting on the
// note details screen still out of the build; move it back into NoteDetailsFocusListener once it
// compiles.
package notedetails

import app.analytics.AnalyticsTracker
import analytics.EventSink
import analytics.WidgetAction
import android.view.View
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Kind 0 expects a NoteItemViewHolder and a CoroutineScope, else the casts throw. */
class NoteDetailsFocusListenerRest(
    private val target: Any,
    private val kind: Int,
    private val callback: Any
): View.OnFocusChangeListener {


    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val holder = target as NoteItemViewHolder
                val scope = callback as CoroutineScope
                // Save the edited text when the ocr field loses focus
                if (!hasFocus && holder.isTextEdited && scope.isActive) {
                    val prevText = holder.requireNote().displayText
                    // Saving requires changed text on a note whose display text is editable.
                    if ((prevText == null || !prevText.contentEquals(holder.ocrInput.text))
                        && holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                        run saveText@{
                            val diffedString = holder.ocrInput.text

                            // Lines starting with "■ " are dropped and the rest trimmed before the
                            // text is shown and stored.
                            val processed: String = diffedString.lineSequence()
                                    .filter { !it.startsWith("■ ") }      // keep lines that don't start with "■ "
                                    .joinToString("\n")
                                    .trim()
                            holder.ocrInput.setText(processed)
                            val uuid = holder.requireNote().uuid
                            val fragment = holder.listener as NoteDetailsFragment
                            val viewModel = fragment.viewModel
                            // The edited-event logging below returns early, but the save is
                            // launched first, so it always happens.
                            viewModel.viewModelScope.launch(up.o1_2.p) { viewModel.saveDisplayText(uuid, processed) }
                            val analytics = fragment.analytics as AnalyticsTracker
                            if (analytics.isEnabled != false) {
                                val events = analytics.events ?: synchronized(analytics.lock) {
                                    if (analytics.isEnabled == false) {
                                        return@saveText
                                    }
                                    analytics.events ?: run {
                                        // Queued until the event sink is set; origin records where the event came from
                                        val origin = IllegalArgumentException()
                                        analytics.pendingActions.add { sink: EventSink ->
                                            try {
                                                sink.logEvent("NoteDetails-OCREdited", emptyMap())
                                            } catch (e: RuntimeException) {
                                                origin.initCause(e)
                                                throw origin
                                            }
                                        }
                                        return@saveText
                                    }
                                }
                                events.logEvent("NoteDetails-OCREdited", emptyMap())
                            }
                        }
                    }
                    // The edited flag is cleared even when nothing was saved, so later binds may
                    // overwrite the field again.
                    holder.isTextEdited = false
                }

                // A focused field stops taking clicks, so taps go to editing instead of the click
                // handler.
                view.isClickable = !hasFocus

                if (hasFocus && holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                    val fragment = holder.listener as NoteDetailsFragment
                    fragment.viewModel.logWidgetAction(WidgetAction.EDIT_TEXT)
                }

            }
        }
    }
}
