/*
 * Drives a screen that shows one capture's image with outlines of its notes and lets the user
 * select, reshape, add and delete notes by tapping. Note corners live in cornersByNote, keyed by
 * note id. Taps are hit-tested against that map, and updateHeader draws the overlay, title and
 * subtitle from details and the same map. A tap sets selection, either directly or through a
 * detection job kept in saveJob. setCallback then applies a quad to the selection, while reset and
 * deleteSelectedNote handle removal. Model writes run in the model's applicationScope; reloads run
 * in attachedScope. selectedNotes becomes the NotesAdded result and is handed to processNotes on
 * destroy.
 */
package app.capture.detail

import app.util2.formatRelativeDate
import app.ui2.ImageTextConfig
import fragmentext.asDialog
import app.util2.show
import app.content.ParcelableUuid2
import app.geo.Quadrilateral
import app.geo.SyncId
import app.navigation.CaptureDestination
import app.navigation.HomeDestination
import app.navigation.NotesAdded
import app.note.Capture
import app.notes.shape.ManualAssistController
import app.mvp.Presenter
import android.os.Parcelable
import app.scope.StateRestorationScope
import app.scope.attachedScope
import app.scope.startedScope
import com.quaranix.postit.capture.NoteDetectionResult
import app.shape.containsPoint
import ea.UuidFactory
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CaptureDetailsPresenter(
    model: CaptureDetailsModel,
    arguments: CaptureDestination,
) : Presenter<CaptureDetailsFragment, CaptureDetailsModel>(model), ManualAssistController {

    /**
     * The running detection started by setOffset. While it is non-null, taps, corner edits and
     * deletion are ignored. It is only written through replaceSaveJob, so the previous job is
     * always cancelled first.
     */
    private var saveJob: Job? = null

    /**
     * What the next setCallback or delete applies to. Existing is a tapped known note; Suggested
     * and NoSelection stand for a note still to be added. Null means nothing is pending, so those
     * calls return early.
     */
    internal var selection: CaptureSelection? = null

    /**
     * Null until loadCaptureDetails finishes; updateHeader does nothing while it is null.
     */
    internal var details: Capture? = null
        private set

    /**
     * Null when the destination carries no group. The first added note then creates a capture and
     * sets this id, and deleting the last selected note clears it again.
     */
    internal var captureId: ParcelableUuid2? = arguments.groupUuid
        private set

    init {
        // The group made on this screen, its notes and the pending selection survive recreation.
        StateRestorationScope.bind(this, StateRestorer(this, 0))
    }

    /**
     * toSet copies the notes, so later edits do not change the saved state.
     */
    fun saveState(): Parcelable = CaptureDetailsState(captureId, selectedNotes.toSet(), selection)

    /**
     * A null state leaves the constructed values in place. Restored ids are added on top of the
     * ones from the arguments, and duplicates merge in the set.
     */
    fun restoreState(state: Parcelable?) {
        val restored = state as CaptureDetailsState? ?: return
        captureId = restored.createdGroupUuid
        restored.notesAddedToGroup.forEach { selectedNotes += it as SyncId }
        selection = restored.pendingNote
    }

    /**
     * Starts from the destination's note ids, gains each added note and loses each deleted one.
     */
    private val selectedNotes: MutableSet<SyncId> =
        arguments.noteUuids.toMutableSet()

    /**
     * Entries are removed when a note's corners are set or the note is deleted.
     */
    val pendingNotes: MutableSet<SyncId> = mutableSetOf()

    /**
     * Seeded from the stored capture and overwritten by each edit. It serves both as the hit-test
     * set for taps and as the filter for which detected notes get drawn.
     */
    val cornersByNote: MutableMap<SyncId, Quadrilateral> = mutableMapOf()

    /**
     * Only an Existing selection asks for confirmation, and the selection stays set for the delete
     * that follows. The last-note dialog is shown only when the note's group has exactly one note
     * and title note content.
     */
    override fun reset() {
        val existing = selection as? Existing ?: return

        val details = details
        // If details is not loaded or the note is missing from it, group stays null and the
        // ordinary dialog is shown.
        val note = details?.notes?.find { it.uuid == existing.uuid }
        val group = note?.groupUuid?.let { details?.groups?.get(it) }

        val fragment = view()
        if (group != null && group.noteCount == 1 && group.titleNoteContent != null) {
            asDialog(fragment.confirmDeleteLastNoteDialog, ImageTextConfig().apply {
                setStartTextRes(R.string.captureDetails_confirmDeleteLastNoteInGroup_title)
                setEndTextRes(R.string.captureDetails_confirmDeleteLastNoteInGroup_text)
                setTopTextRes(R.string.captureDetails_delete_action)
                setBottomTextRes(R.string.general_cancel_action)
            }).show()
        } else {
            asDialog(fragment.confirmNoteDeleteDialog, ImageTextConfig().apply {
                setStartTextRes(R.string.captureDetails_confirmDeleteNote_title)
                setEndTextRes(R.string.captureDetails_confirmDeleteNote_text)
                setTopTextRes(R.string.captureDetails_delete_action)
                setBottomTextRes(R.string.general_cancel_action)
            }).show()
        }
    }

    /**
     * Drops the pending selection without applying it.
     */
    override fun finish() {
        selection = null
    }

    /**
     * Returns false when no detection is running. Otherwise the detection is cancelled before the
     * image is hidden.
     */
    override fun isReady(): Boolean {
        if (saveJob == null) return false
        replaceSaveJob(null)

        view().hideCaptureImage()
        return true
    }

    /**
     * The selection is cleared even while a detection runs, in which case nothing is deleted. The
     * model delete runs in applicationScope, but the local maps are updated at once without
     * waiting for it.
     */
    fun deleteSelectedNote() {
        val selectedNoteId =
            (selection as? Existing)?.uuid ?: return
        selection = null

        if (saveJob != null) return

        model.applicationScope.launch {
            model.deleteNote(selectedNoteId)
        }
        pendingNotes.remove(selectedNoteId)
        cornersByNote.remove(selectedNoteId)
        selectedNotes.remove(selectedNoteId)

        updateHeader()
        // With no notes left, captureId is cleared so onStart no longer refreshes it, and the
        // result sends the user home.
        if (selectedNotes.isEmpty()) {
            captureId = null

            val fragment = view()
            fragment.navigationResult = HomeDestination
        }
    }

    /**
     * The first attach loads the capture, which updates the header when it finishes. Later
     * attaches only redraw from the cached details.
     */
    override fun onAttach() {
        if (details == null) {
            loadCaptureDetails()
            return
        }
        updateHeader()
    }

    /**
     * The running detection is cancelled first. processNotes then runs on the default dispatcher
     * in applicationScope, so it is not tied to this screen.
     */
    override fun onDestroy() {
        replaceSaveJob(null)
        val noteIds = selectedNotes
        if (noteIds.isNotEmpty()) {
            model.applicationScope.launch(Dispatchers.Default) {
                model.processNotes(noteIds)
            }
        }
    }

    /**
     * Refreshes only when a capture id exists.
     */
    override fun onStart() {
        val newCaptureId = captureId ?: return
        model.applicationScope.launch {
            model.refreshCapture(newCaptureId)
        }
    }

    /**
     * Consumes the selection before anything else, so a second call does nothing. An Existing note
     * gets new stored corners. Otherwise a new note is written with the quad and the suggested
     * note, which is null for NoSelection.
     */
    override fun setCallback(quad: Quadrilateral) {
        val selectedNote = selection ?: return
        selection = null

        if (saveJob != null) return

        val destination = model
        when (selectedNote) {
            is Existing -> {
                val noteId = selectedNote.uuid
                destination.applicationScope.launch {
                    destination.updateNoteCorners(noteId, quad)
                }
                cornersByNote[noteId] = quad
                pendingNotes.remove(noteId)
            }

            NoSelection, is Suggested -> {
                val existingCaptureId = captureId
                val note =
                    (selectedNote as? Suggested)?.suggestedNote
                val noteUuid: SyncId
                val added: Job

                // With no capture yet, a new id is made and the capture is created together with
                // its first note. captureId is set right away, so the next added note goes into
                // this capture rather than creating another.
                if (existingCaptureId == null) {
                    noteUuid = SyncId(UuidFactory.newUuid())
                    val captureUUID = ParcelableUuid2(UUID.randomUUID())
                    added = destination.applicationScope.launch {
                        destination.createCaptureWithNote(
                            captureUUID,
                            noteUuid,
                            note,
                            quad
                        )
                    }
                    captureId = captureUUID
                } else {
                    noteUuid = SyncId(UuidFactory.newUuid())
                    added = destination.applicationScope.launch {
                        destination.addNote(
                            existingCaptureId,
                            noteUuid,
                            note,
                            quad
                        )
                    }
                }

                // Local state changes before the write completes.
                selectedNotes.add(noteUuid)
                cornersByNote[noteUuid] = quad
                // The overlay outlines the capture's stored notes, so it is redrawn from the capture
                // once it holds the new note.
                attachedScope.launch {
                    added.join()
                    // join makes loadCapture see the new note; a null result leaves details
                    // unchanged.
                    details = destination.loadCapture() ?: return@launch
                    updateHeader()
                }

                val fragment = view()
                // Never null here: it was either set already or assigned in the branch above.
                val uuid = captureId!!
                // For example, opened with notes {a, b}, adding c reports NotesAdded(captureId,
                // {a, b, c}).
                val newUuids = selectedNotes.toSet()
                fragment.navigationResult = NotesAdded(uuid, newUuids)
            }
        }
        // Runs for both branches, so the overlay and count follow cornersByNote before any reload.
        updateHeader()
    }

    // A tap on a known note selects it; anywhere else starts a detection at the tap point.
    @OptIn(InternalCoroutinesApi::class)
    override fun setOffset(x: Float, y: Float) {
        // Ignored while a detection runs or while no view is attached.
        if (saveJob != null || !isViewAttached) return

        // The map keeps insertion order, so where outlines overlap, the earliest inserted note
        // containing the point wins.
        val clicked = cornersByNote.entries.find { (_, quad) ->
            quad.containsPoint(x, y)
        }
        if (clicked != null) {
            selection = Existing(clicked.key)
            val fragment = view()
            fragment.enterEditMode(clicked.value, true)
            return
        }
        // The handler is registered to run on cancellation too, and runs at once if the job has
        // already completed.
        replaceSaveJob(startedScope.launch(block = DetectNoteAction(this, x, y, 0)))
        saveJob?.invokeOnCompletion(true, true, StateRestorer(this, 1))
    }

    /**
     * Redraws the overlay, title and subtitle, then completes layoutReady.
     */
    fun updateHeader() {
        val captureUpdate = details ?: return
        val fragment = view()
        // Before the view exists there is nothing to show; the fragment asks again once it has one.
        if (fragment.view == null) return
        val quads = cornersByNote.values
        // The overlay outlines the capture's detected notes that are still stored, at their
        // corners as this screen has them.
        val noteUuids = captureUpdate.notes.associate { it.engineUuid to it.uuid }
        fragment.getCaptureImageView().setNotes(NoteDetectionResult(captureUpdate.noteDetectionResult).notes.mapNotNull { note ->
            cornersByNote[noteUuids[note.uuid]]?.let { note.copy(corners = it) }
        })

        val title = captureUpdate.placemark?.name
            ?: fragment.getText(R.string.captureDetails_defaultFragmentTitle_title)
        fragment.binding.titleView.text = title

        val date = captureUpdate.captureDate

        val context = fragment.requireContext()
        val relativeDate = date.formatRelativeDate(context)

        fragment.binding.subtitleView.text =

            if (quads.isEmpty()) {
                fragment.getString(
                    R.string.captureDetails_subtitleNoNotes_title,
                    relativeDate
                )
            } else {
                fragment.resources.getQuantityString(
                    R.plurals.captureDetails_subtitle_title,
                    quads.size,
                    quads.size,
                    relativeDate
                )
            }
        fragment.layoutReady.complete(Unit)
    }

    /**
     * Passing the current job is a no-op, so it is not cancelled. Otherwise the old job is
     * cancelled before the new one, or null, is stored.
     */
    fun replaceSaveJob(job: Job?) {
        val currentJob = saveJob
        if (job == currentJob) return

        currentJob?.cancel(null)
        saveJob = job
    }

    private fun loadCaptureDetails() {
        attachedScope.launch {
            val capture = model.loadCapture()
            details = capture
            // The capture's notes as they are stored, until this screen changes them.
            capture?.notes?.forEach { cornersByNote[it.uuid] = it.corners }
            updateHeader()
        }
    }
}
