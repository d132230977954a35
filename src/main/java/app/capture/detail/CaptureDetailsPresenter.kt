package app.capture.detail

import app.common.formatRelativeDate
import app.common.launchDialog
import app.common.showDialog
import app.content.ParcelableUuid2
import app.geo.Quadrilateral
import app.geo.SyncId
import app.navigation.CaptureDestination
import app.navigation.HomeDestination
import app.navigation.NotesAdded
import app.note.Capture
import app.notes.shape.ManualAssistController
import app.scope.AbsPresenter
import app.scope.startedScope
import app.shape.containsPoint
import app.ui2.BoardSource
import app.util.ContactIntentFactory
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import java.util.UUID
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Presenter for the capture details screen: tracks which notes belong to the capture, their
 * on-screen corners, and the single pending selection that manual-assist edits apply to.
 */
internal class CaptureDetailsPresenter(
    dispatcher: Destination,
    arguments: CaptureDestination,
) : AbsPresenter<Destination>(dispatcher), ManualAssistController {

    /**
     * Non-null while a tap-triggered detection runs; most input handlers return early while it is
     * set so a second tap or edit cannot overlap it.
     */
    private var saveJob: Job? = null

    private var selection: CaptureSelection? = null

    private var details: Capture? = null

    /**
     * Starts as the capture from the arguments and stays null until the first note is added, which
     * creates a new capture.
     */
    internal var captureId: ParcelableUuid2? = arguments.groupUuid
        private set

    private val selectedNotes: MutableSet<SyncId> =
        arguments.noteUuids.toMutableSet()

    val pendingNotes: MutableSet<SyncId> = mutableSetOf()

    val cornersByNote: MutableMap<SyncId, Quadrilateral> = mutableMapOf()

    init {
        BoardSource.register(this, PageStage(this, 0))
    }

    override fun reset() {
        // Only an existing note can be deleted; no selection or a suggestion leaves nothing to
        // confirm.
        val existing = selection as? Existing ?: return

        val details = details
        val note = details?.notes?.find { it.uuid == existing.uuid }
        val group = note?.groupUuid?.let { details?.groups?.get(it) }

        val fragment = itemFrame as CaptureDetailsFragment
        // Deleting the last note of a group that has title content gets its own dialog instead of
        // the plain delete confirmation.
        if (group != null && group.noteCount == 1 && group.titleNoteContent != null) {
            launchDialog(fragment.lastNoteDeleteRequest)
        } else {
            showDialog(fragment.confirmNoteDeleteDialog, 7)
        }
    }

    override fun finish() {
        selection = null
    }

    override val isReady: Boolean
        get() {
            // Reports ready only by cancelling a running detection; with none running there is
            // nothing to dismiss.
            if (saveJob == null) return false
            replaceSaveJob(null)

            (itemFrame as ManualAssistFragment).hideCaptureImage()
            return true
        }

    fun deleteSelectedNote() {
        val selectedNoteId =
            (selection as? Existing)?.uuid ?: return
        // Cleared before the busy check so the selection never outlives this call, even when the
        // delete is skipped.
        selection = null

        if (saveJob != null) return

        dispatcher.scope.launch {
            dispatcher.deleteNote(selectedNoteId)
        }
        pendingNotes.remove(selectedNoteId)
        cornersByNote.remove(selectedNoteId)
        selectedNotes.remove(selectedNoteId)

        updateHeader()
        // Once no notes remain the capture is forgotten and the screen returns home instead of
        // reporting added notes.
        if (selectedNotes.isEmpty()) {
            captureId = null

            val fragment = itemFrame as CaptureDetailsFragment
            fragment.navigationResult = HomeDestination
        }
    }

    override fun onAttach() {
        // The first attach loads the capture, and the load refreshes the header itself; later
        // attaches only redraw.
        if (details == null) {
            loadCaptureDetails()
            return
        }
        updateHeader()
    }

    override fun onDestroy() {
        // Cancels any running detection before the notes gathered on this screen are handed off
        // for processing.
        replaceSaveJob(null)
        val noteIds = selectedNotes
        if (noteIds.isNotEmpty()) {
            dispatcher.scope.launch(up.j0_2.b) {
                dispatcher.processNotes(noteIds)
            }
        }
    }

    override fun onStart() {
        val newCaptureId = captureId ?: return
        dispatcher.scope.launch {
            dispatcher.refreshCapture(newCaptureId)
        }
    }

    override fun setCallback(quad: Quadrilateral) {
        // A corner edit applies to the selection exactly once; it is cleared even when a running
        // detection makes this call do nothing.
        val selectedNote = selection ?: return
        selection = null

        if (saveJob != null) return

        val destination = dispatcher
        when (selectedNote) {
            is Existing -> {
                val noteId = selectedNote.uuid
                destination.scope.launch {
                    destination.updateNoteCorners(noteId, quad)
                }
                // Local state is updated right away so the overlay shows the new corners before
                // the launched update finishes.
                cornersByNote[noteId] = quad
                pendingNotes.remove(noteId)
            }

            NoSelection, is Suggested -> {
                val existingCaptureId = captureId
                val note =
                    (selectedNote as? Suggested)?.suggestedNote
                val noteUuid: SyncId

                // Without a capture yet, the first note creates one, and its id is kept so later
                // notes are added to it.
                if (existingCaptureId == null) {
                    noteUuid = SyncId(ContactIntentFactory.newUuid())
                    val captureUUID = ParcelableUuid2(UUID.randomUUID())
                    destination.scope.launch {
                        destination.createCaptureWithNote(
                            captureUUID,
                            noteUuid,
                            note,
                            quad
                        )
                    }
                    captureId = captureUUID
                } else {
                    noteUuid = SyncId(ContactIntentFactory.newUuid())
                    destination.scope.launch {
                        destination.addNote(
                            existingCaptureId,
                            noteUuid,
                            note,
                            quad
                        )
                    }
                }

                selectedNotes.add(noteUuid)
                cornersByNote[noteUuid] = quad

                val fragment = itemFrame as CaptureDetailsFragment
                // Non-null here because both branches above have set or confirmed the capture id.
                val uuid = captureId!!
                val newUuids = selectedNotes.toSet()
                fragment.navigationResult = NotesAdded(uuid, newUuids)
            }
        }
        updateHeader()
    }

    // A tap on a known note selects it; anywhere else starts a detection at the tap point.
    @OptIn(InternalCoroutinesApi::class)
    override fun setOffset(x: Float, y: Float) {
        // Taps are ignored during a detection and while detached from the view.
        if (saveJob != null || !attached) return

        // The first stored quadrilateral containing the point wins if several overlap.
        val clicked = cornersByNote.entries.find { (_, quad) ->
            containsPoint(quad, x, y)
        }
        if (clicked != null) {
            selection = Existing(clicked.key)
            val fragment = itemFrame as ManualAssistFragment
            fragment.enterEditMode(clicked.value, true)
            return
        }
        // Replacing the job cancels any previous detection so only the latest tap's result is
        // pending.
        replaceSaveJob(startedScope(this).launch {
            dispatcher.detectNote(x, y)
        })
        saveJob?.invokeOnCompletion(true, true, PageStage(this, 1))
    }

    fun updateHeader() {
        val captureUpdate = details ?: return
        val fragment = itemFrame as CaptureDetailsFragment
        val quads = cornersByNote.values
        fragment.cornerOverlay().setCorners(quads)

        val title = captureUpdate.placemark?.title
            ?: fragment.getText(R.string.captureDetails_defaultFragmentTitle_title)
        fragment.binding.titleView.text = title

        val date = captureUpdate.captureDate

        val context = fragment.requireContext()
        val relativeDate = formatRelativeDate(date, context)

        // With no notes the subtitle shows only the date; otherwise the plural form gets the note
        // count twice, once to pick the form and once as its argument.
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
        fragment.collectScope.T(Unit)
    }

    private fun replaceSaveJob(job: Job?) {
        val currentJob = saveJob
        // Setting the same job again must not cancel it.
        if (job == currentJob) return

        currentJob?.cancel(null)
        saveJob = job
    }

    private fun loadCaptureDetails() {
        startedScope(this).launch {
            details = dispatcher.loadCapture()
            updateHeader()
        }
    }
}
