package notedetails

import app.analytics.AnalyticsTracker
import analytics.EventSink
import analytics.OcrSource
import analytics.WidgetAction
import android.view.View
import androidx.lifecycle.viewModelScope
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import fragments.requireDestination
import keyboard.hideSoftInputMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.navigation.ShowBoardDestination
import tracking.sendEvent

class NoteDetailsClickListener(
    private val holder: NoteItemViewHolder,
    private val scope: CoroutineScope,
    private val action: Int
): View.OnClickListener {
    /**
     * Action 0 toggles OCR or scrolls to the note, 1 opens the editor, 2 starts OCR, and any other
     * value retries OCR.
     */
    override fun onClick(view: View) {
        val holder = holder
        val scope = scope
        when (action) {
            0 -> {
                // A negative binding position means the holder is no longer bound, so the click is
                // ignored.
                if (holder.bindingAdapterPosition >= 0 && scope.isActive) {
                    // With focus inside the OCR field, a tap only dismisses focus and the
                    // keyboard.
                    if (holder.ocrInput.hasFocus()) {
                        val ocrInput = holder.ocrInput
                        if (ocrInput.isFocused) {
                            ocrInput.clearFocus()
                            hideSoftInputMethod(ocrInput)
                        }
                    } else {
                        val uuid = holder.requireNote().uuid
                        val fragment = holder.listener as NoteDetailsFragment
                        // Tapping a note that is not the current one only scrolls to it, without
                        // toggling OCR.
                        if (uuid != fragment.currentNoteUuid) {
                            fragment.isScrollPending = true
                            val recyclerView = fragment.binding.recyclerView
                            recyclerView.g0(fragment.noteAdapter.notes.indexOfFirst { it.uuid == uuid })
                            return
                        }
                        if (fragment.requireDestination() is ShowBoardDestination
                            && fragment.resources.getBoolean(R.bool.notedetails_canShowOcr)
                            && fragment.requireDestination() is ShowBoardDestination) {
                            val adapter = fragment.noteAdapter
                            val ocrEnabled = !fragment.noteAdapter.ocrEnabled
                            if (ocrEnabled != adapter.ocrEnabled) {
                                adapter.ocrEnabled = ocrEnabled
                                // Every item is rebound so all notes switch layouts together.
                                adapter.notifyItemRangeChanged(0, adapter.notes.size, BaseRecyclerAdapter.PAYLOAD_REBIND)
                            }
                            fragment.refreshOcrState()
                            val viewModel = fragment.viewModel
                            val showOcr = fragment.noteAdapter.ocrEnabled
                            // Any running load is cancelled before reloading all notes with the
                            // new OCR setting.
                            viewModel.loadJob.cancel(null)
                            viewModel.ocrEnabled = showOcr
                            viewModel.viewModelScope.launch { viewModel.loadAllNotes(showOcr) }
                            val analytics = fragment.analytics as AnalyticsTracker
                            val show = fragment.noteAdapter.ocrEnabled
                            if (analytics.isEnabled != false) {
                                // The sink is checked again under the lock so the event is either
                                // sent or queued, never both.
                                val events = analytics.events ?: synchronized(analytics.lock) {
                                    if (analytics.isEnabled == false) {
                                        return
                                    }
                                    analytics.events ?: run {
                                        // Queued until the event sink is set; origin records where the event came from
                                        val origin = IllegalArgumentException()
                                        analytics.pendingActions.add { sink: EventSink ->
                                            try {
                                                sink.sendEvent("NoteDetails-ToggleOCRTextField", "action" to if (show) "show" else "hide")
                                            } catch (e: RuntimeException) {
                                                origin.initCause(e)
                                                throw origin
                                            }
                                        }
                                        return
                                    }
                                }
                                events.sendEvent("NoteDetails-ToggleOCRTextField", "action" to if (show) "show" else "hide")
                            }
                        }
                    }

                }
                return
            }

            1 -> {
                // Opening the editor only applies to notes with immutable display text.
                if (holder.bindingAdapterPosition >= 0 && holder.requireNote().ocrState == DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT && scope.isActive) {
                    val uuid = holder.requireNote().uuid
                    val fragment = holder.listener as NoteDetailsFragment

                    fragment.viewModel.logWidgetAction(WidgetAction.EDIT_TEXT)
                    fragment.openEditor(uuid, true)

                }
                return
            }

            2 -> {
                if (holder.requireNote().ocrState == DisplayTextMode.PERFORM_OCR && holder.bindingAdapterPosition >= 0 && scope.isActive) {
                    val uuid = holder.requireNote().uuid
                    val fragment = holder.listener as NoteDetailsFragment

                    fragment.startedScope.launch { fragment.runOcr(uuid, false) }
                    (fragment.analytics as AnalyticsTracker).trackManualOcrTapped(OcrSource.NOTE_DETAILS)

                }
                return
            }

            else -> {
                if (holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT
                    && holder.bindingAdapterPosition >= 0
                    && scope.isActive) {
                    val displayText = holder.requireNote().displayText
                    val text = holder.ocrInput.text
                    // Retry runs only when the field holds the saved text, so unsaved edits are
                    // not overwritten.
                    if (displayText.contentEquals(text)) {
                        val uuid = holder.requireNote().uuid
                        val fragment = holder.listener as NoteDetailsFragment
                        fragment.startedScope.launch { fragment.runOcr(uuid, true) }
                        (fragment.analytics as AnalyticsTracker).trackManualOcrTapped(OcrSource.NOTE_DETAILS_RETRY)
                    }

                }
                return
            }
        }

    }
}
