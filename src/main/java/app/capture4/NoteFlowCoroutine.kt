/*
 * Four suspend bodies share one class: caseIndex picks one, and flag is passed to whichever runs.
 * They enhance notes on the capture presenter, save from the note editor, fetch several notes in
 * parallel, or prepare a board's enter transition. The constructor slots first, second and target
 * are cast per case, so each caseIndex needs matching argument types or run throws
 * ClassCastException. value is used only as the launching scope in cases 1 and 2.
 */
package app.capture4

import app.board.EnterTransitionInfo
import app.common.findParentHost
import app.geo.ItemId
import app.noteeditor.EditorMode
import app.noteeditor.NoteEditorExitCoroutine
import app.noteeditor.NoteEditorOutputCoroutine
import app.sync.NoteRepository
import app.ui2.BoardSource
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.R
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.common.ui.contracts.BoardContract
import com.quaranix.postit.common.ui.contracts.NoteEditorHost
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoteFlowCoroutine(
    private val caseIndex: Int,
    private val flag: Boolean,
    private val first: Any?,
    private val second: Any?,
    private val target: Any?,
) {
    // Runs one of four coroutine bodies selected by caseIndex; value is the launching scope.
    suspend fun run(value: Any?): Any? = when (caseIndex) {
        0 -> enhance(
            first as CapturePreviewPresenter,
            second as NoteDetectionResult,
            target as CaptureImage,
        )
        1 -> {
            editorFlow(value as CoroutineScope, target as NoteEditorFragment)
            Unit
        }
        2 -> fetchAll(
            value as CoroutineScope,
            target as NoteRepository,
            second as Set<ItemId>,
        )
        else -> {
            boardFlow(
                second as BoardContainerFragment,
                target as EnterTransitionInfo,
            )
            Unit
        }
    }

    private suspend fun enhance(
        presenter: CapturePreviewPresenter,
        result: NoteDetectionResult,
        image: CaptureImage,
    ) = presenter.enhanceNotes(result, image, flag)

    /**
     * Saves the editor's drawing while editing and the color picker are disabled. With flag true
     * it waits for the exit coroutine, records the saved note id and navigates to the host's next
     * destination. With flag false the editor stays open and its tools, edit history and change
     * tracking are reset to the saved content.
     */
    private suspend fun editorFlow(
        scope: CoroutineScope,
        fragment: NoteEditorFragment,
    ) {
        fragment.pendingReveal = true
        fragment.colorPickerTouchListener?.enabled = false

        try {
            // The spotlight image copy runs alongside the save and is cancelled and joined once
            // saveNote returns.
            val snapshotJoin = scope.launch {
                val spot = fragment.spotState
                if (spot != null && spot.visible) {
                    spot.snapshot = SpotlightSnapshot(spot.imageView.copyImage())
                }
            }

            fragment.binding.drawingView.apply {
                isEditable = false
                notifyToolStateChanged()
            }

            if (fragment.viewModel.drawMode == EditorMode.RESIZE) {
                fragment.reportSizeChange(animated = true)
                fragment.applyDrawingSize()
            }

            val exitJoin = scope.launch(
                block = NoteEditorExitCoroutine(flag, fragment),
            )

            // Drawing output is built on the main dispatcher without redispatching, while the exit
            // coroutine launched above runs concurrently.
            val output = withContext(
                Dispatchers.Main.immediate,
                NoteEditorOutputCoroutine(fragment.binding.drawingView, false),
            )
            val saved = fragment.viewModel.saveNote(output)

            snapshotJoin.cancelAndJoin()

            // A null result means the save failed: a message is shown and only the finally cleanup
            // touches the editor.
            if (saved == null) {
                UiUtils.y(fragment.requireContext(), R.string.noteEditor_noteFailedToSave_label)
            } else {
                fragment.viewCreatedScope.launch { fragment.viewModel.cleanUpUnusedBitmaps() }

                if (!flag) {
                    fragment.applySavedContent(saved.content)
                    fragment.binding.toolPanel.reset()
                    fragment.viewModel.editHistory.clear()
                    fragment.viewModel.changeTracker.reset()
                } else {
                    exitJoin.join()

                    fragment.savedNoteId = saved.noteId
                    fragment.navigateTo((fragment.findParentHost() as NoteEditorHost).nextDestination(), false)
                }
            }
        } finally {
            // Runs even when saving throws or is cancelled, so editing and the color picker are
            // always restored; the binding is touched only while the view exists.
            if (fragment.view != null) {
                fragment.binding.drawingView.apply {
                    isEditable = true
                    endInteraction()
                    notifyToolStateChanged()
                }
            }

            fragment.pendingReveal = false
            fragment.colorPickerTouchListener?.enabled = true
        }
    }

    private suspend fun fetchAll(
        scope: CoroutineScope,
        repository: NoteRepository,
        ids: Set<ItemId>,
    ): Set<NoteEntity> {
        // One async getNote per id, all started before any is awaited, so the fetches run
        // concurrently and flag decides whether images load. Null notes are dropped, the
        // LinkedHashSet keeps the ids' iteration order and merges equal notes, and empty ids give
        // an empty set.
        val async = ids.map { noteId ->
            scope.async {
                repository.getNote(
                    noteId = noteId,
                    includeDrawing = false,
                    includeImages = flag,
                )
            }
        }
        return async.awaitAll().filterNotNullTo(LinkedHashSet())
    }

    private suspend fun boardFlow(
        fragment: BoardContainerFragment,
        transitionInfo: EnterTransitionInfo,
    ) {
        // Suspends until the child slot holds a fragment, then waits on BoardSource.awaitReady for
        // it before the transition is prepared.
        val child = fragment.childSlotState.filter { it != null }.first()
        BoardSource.awaitReady(child)
        ((child as BoardContract.ChildFragment) as BoardFragment).prepareEnterTransition(
            fragment,
            transitionInfo,
            flag,
        )
        // With flag false the postponed enter transition is not started here; otherwise it starts
        // once layoutReady emits.
        if (!flag) {
            return
        }
        fragment.binding.layoutReady.first()
        fragment.startPostponedEnterTransition()
    }
}
