/*
 * Handles taps on a note details item, with the constructor's action choosing the behavior: 0 for
 * the item itself, 1 for editing, 2 for running OCR and any other value for retrying it. Each
 * branch acts only while the holder has a non-negative adapter position and the scope is active.
 * Each branch reaches the fragment by casting the holder's listener to NoteDetailsFragment.
 * Toggling OCR flips the adapter's ocrEnabled and marks every item changed, so the next binds pick
 * the new layout.
 */
package notedetails

import app.analytics.AnalyticsTracker
import app.analytics.Corners as OcrSource
import analytics.WidgetAction
import android.view.View
import androidx.lifecycle.viewModelScope
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import app.fragment.requireArgs
import app.animation2.hideSoftInputMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.navigation.ShowBoardDestination

class NoteDetailsClickListener(
    private val holder: NoteItemViewHolder,
    private val scope: CoroutineScope,
    private val action: Int
): View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                if (holder.bindingAdapterPosition >= 0 && scope.isActive) {
                    // A tap while the text field has focus only ends editing: focus is cleared,
                    // the keyboard is hidden and nothing else runs.
                    if (holder.ocrInput.hasFocus()) {
                        val ocrInput = holder.ocrInput
                        if (ocrInput.isFocused) {
                            ocrInput.clearFocus()
                            ocrInput.hideSoftInputMethod()
                        }
                    } else {
                        val uuid = holder.requireNote().uuid
                        val fragment = holder.listener as NoteDetailsFragment
                        // A tap on a note other than the selected one only scrolls to that note's
                        // index in the adapter's current list and returns, so it never toggles
                        // OCR.
                        if (uuid != fragment.selectedNoteUuid) {
                            val recyclerView = fragment.binding.recyclerView
                            recyclerView.smoothScrollToPosition(fragment.noteAdapter.notes.indexOfFirst { it.uuid == uuid })
                            return
                        }
                        // OCR visibility is toggled only when the fragment was opened with a
                        // ShowBoardDestination input and the notedetails_canShowOcr resource is
                        // true.
                        if (fragment.requireArgs<app.navigation.NoteDetailsInput>() is ShowBoardDestination
                            && fragment.resources.getBoolean(R.bool.notedetails_canShowOcr)) {
                            val adapter = fragment.noteAdapter
                            val ocrEnabled = !fragment.noteAdapter.ocrEnabled
                            if (ocrEnabled != adapter.ocrEnabled) {
                                adapter.ocrEnabled = ocrEnabled
                                // PAYLOAD_REBIND is sent for the full range from 0 to notes.size,
                                // so every item is marked changed.
                                adapter.notifyItemRangeChanged(0, adapter.notes.size, BaseRecyclerAdapter.PAYLOAD_REBIND)
                            }
                            val show = fragment.noteAdapter.ocrEnabled
                            (fragment.analytics as AnalyticsTracker).logEvent("NoteDetails-ToggleOCRTextField", "action" to if (show) "show" else "hide")
                        }
                    }

                }
                return
            }

            1 -> {
                // Editing opens only for a note in SHOW_IMMUTABLE_DISPLAY_TEXT mode, and true is
                // passed as openEditNote's second argument.
                if (holder.bindingAdapterPosition >= 0 && holder.requireNote().ocrState == DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT && scope.isActive) {
                    val uuid = holder.requireNote().uuid
                    val fragment = holder.listener as NoteDetailsFragment

                    fragment.viewModel.logWidgetAction(WidgetAction.EDIT_TEXT)
                    fragment.openEditNote(uuid, true)

                }
                return
            }

            2 -> {
                if (holder.requireNote().ocrState == DisplayTextMode.PERFORM_OCR && holder.bindingAdapterPosition >= 0 && scope.isActive) {
                    val uuid = holder.requireNote().uuid
                    val fragment = holder.listener as NoteDetailsFragment

                    // OCR runs in the fragment's startedScope with false as its second argument,
                    // while the retry branch passes true.
                    fragment.startedScope.launch { fragment.runOcr(uuid, false) }
                    (fragment.analytics as AnalyticsTracker).trackManualOcrTapped(OcrSource.Details)

                }
                return
            }

            else -> {
                if (holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT
                    && holder.bindingAdapterPosition >= 0
                    && scope.isActive) {
                    val displayText = holder.requireNote().displayText
                    val text = holder.ocrInput.text
                    // A retry starts only when the field still equals the saved display text, so
                    // it is not started while the field holds unsaved edits.
                    if (displayText.contentEquals(text)) {
                        val uuid = holder.requireNote().uuid
                        val fragment = holder.listener as NoteDetailsFragment
                        fragment.startedScope.launch { fragment.runOcr(uuid, true) }
                        (fragment.analytics as AnalyticsTracker).trackManualOcrTapped(OcrSource.Retry)
                    }

                }
                return
            }
        }

    }
}
