// Members of NoteDetailsFragment that wait on classes no file holds: re-enhancing a note before it is
// edited (the view model's enhanceNote: NoteUpdateCoroutine's performEnhancementAndReloadImages has no
// repository member; nothing shows its confirmation), and NoteDetailsNavigationTarget's tracked dialog
// launcher (TargetLauncher, TrackedLauncher). Move them back once those land.
package com.quaranix.postit.feature.notedetails

import app.geo.SyncId as NoteUuid
import com.quaranix.postit.R
import kotlinx.coroutines.launch
import progress.progressDialog

class NoteDetailsFragmentRest {
    private val confirmEnhanceNoteDialog = confirmationDialog(
        this,
        "dialog:confirmEnhanceNote",
        "dialog:confirmEnhanceNote"
    ) { enhanceNote(selectedNoteUuid) }

    fun enhanceNote(noteUuid: NoteUuid) {
        // The progress dialog runs in its own job so it can be cancelled as soon as enhancement
        // returns. If the started scope is cancelled first, both jobs stop together.
        val progressJob = startedScope.launch { enhancingNoteDialog.show() }
        startedScope.launch {
            viewModel.enhanceNote(noteUuid)
            progressJob.cancel()
        }
    }


    private val enhancingNoteDialog = progressDialog(
        "dialog:noteDetails:enhancing",
        R.string.notedetails_enhancingNote_message
    ) {}

    // NoteDetailsNavigationTarget: alert dialogs through a launcher that reports their use
    // (TargetLauncher, TrackedLauncher and AlertDialogFragment.navigationTarget have no file).
    val dialogLauncher: TrackedLauncher

    init {
        val alertDialogTarget = AlertDialogFragment.navigationTarget
        val launcher = TargetLauncher(alertDialogTarget, 15)
        dialogLauncher = TrackedLauncher(launcher, analytics, 3)
    }
}
