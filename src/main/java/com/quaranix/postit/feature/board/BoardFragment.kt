/*
 * Shows one board inside a zoomable canvas and routes the board's capture, preview, import, OCR
 * and note-editor flows through launchers, dialogs and the shared view model. On start, loadBoard
 * takes the first board from the view model and hands it to showBoard. The first call builds a
 * BoardView; later calls merge the newer snapshot into the board that is already bound, so the
 * views stay in place. Callers that need the view suspend in awaitBoardView until showBoard
 * resumes them, and onStop re-arms that wait through firstOnViewCreatedCall. Pending state for the
 * capture enter animation, a capture to add and a group to select is read from the arguments and
 * saved state in onCreate, then used up once the board is shown.
 */
package com.quaranix.postit.feature.board

import actions.BoardActions
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.launch
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.fragment.requireArgs
import app.fragment.setArgs
import app.navigation.BoardInput
import app.navigation.CaptureArguments
import app.navigation.Import
import app.navigation.Decoration
import app.navigation.ShowBoard
import app.board.layout.GroupBoard
import app.board.layout.OverlayController as Note
import app.board.layout.NoteGroup
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.appcompat.ui.EaseInInterpolator
import com.melsanor.apputils.appcompat.ui.EaseOutInterpolator
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.capture.util.computePerspectiveTransform
import com.quaranix.postit.capture.util.matrixValuesPool
import app.ui2.ImageTextConfig as AlertDialogSpec
import app.ui2.AppNavigator
import app.ui2.viewBinding
import app.ui2.ViewLayoutAwaiter
import com.quaranix.postit.common.ui.CaptureImageDrawable
import com.quaranix.postit.common.ui.canvasview.CanvasView
import app.trello.export.TeamFunction
import com.quaranix.postit.common.ui.contracts.BoardContract
import app.callbacks.CaptureContract
import com.quaranix.postit.common.ui.contracts.CaptureEditorSource
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import app.navigation.CaptureTransitionData
import com.quaranix.postit.common.ui.contracts.EmptyEditorSource
import com.quaranix.postit.common.ui.contracts.GroupEditorSource
import com.quaranix.postit.common.ui.contracts.ImportEditorSource
import com.quaranix.postit.common.ui.contracts.NoteEditorSource
import ocr.screens.OcrErrorDialogScreen as OcrResultDialogContract
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.common.ui.transition.ElevationTransition
import com.quaranix.postit.common.ui.transition.ScalingChangeBounds
import com.quaranix.postit.feature.board.databinding.FragmentBoardBinding
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.board4.AwaitingOcrForTitleDrop
import app.board4.BoardFragmentCallback
import app.board4.GroupPopupController
import app.board4.GroupNameEditText
import app.board4.BoardViewModel
import app.board4.NoteClickListener
import app.board4.NoteMatrixUpdater
import app.navigation.ExistingBoardAction
import app.navigation.InitiatedFrom
import app.navigation.PickNoteDestination
import app.navigation.ShowBoardDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import app.navigation.AddNoteToBoard
import app.board4.inflate
import app.board4.BoardResultHandler
import app.board4.observeBoardFlows
import app.navigation.CreationEvent
import com.quaranix.postit.persistence.settings.SettingsRepository
import app.fragment.LazyDelegate as FragmentHolder
import app.library.DialogFragmentFactory
import com.quaranix.postit.common.ui.AlertDialogFragment
import kotlinx.coroutines.flow.first
import com.melsanor.apputils.common.lifecycle.awaitPausedAndResumed
import dialogresult.dialogContractListener
import graphics.isLargeScreen
import app.capture4.AlertDialogFragmentFactory
import emptystate.BoardEmptyStateBinding
import app.analytics.ScreenUtils
import app.content.ParcelableUuid2 as GroupUuid
import app.content.Target
import factory.BoardViewFactory
import flows.collectIn
import fragmentext.asDialog
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import fragmentext.registerImportLauncher
import app.util2.dismiss
import app.util2.show
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import plusbutton.PlusButtonListener
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import kotlinx.parcelize.Parcelize
import clicks.LifecycleClickListener
import listeners.BoardTransitionListener
import app.geo.ItemId as BoardUuid
import app.geo.FolderId as CaptureUuid
import app.geo.SyncId as NoteUuid
import app.geo.Quadrilateral as Quad
import app.geo.PointF2 as Vertex
import progress.progressDialog
import shared.NavigationTransition
import shared.rotate
import shared.translate
import app.shortcuts.AppShortcuts
import app.tracing.NoopRenderTrace
import app.tracing.ArchiveTransaction
import app.telemetry.PerformanceTracer
import app.content.ErrorReporter
import transitionext.beginDelayedTransition
import app.board4.NoteTransitionListener
import transitions.EditorTransition
import transitions.NoteTransition
import transitions.ThumbnailTransition
import viewutil.getScale
import viewutil.setScale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements the note-click, board-action, child-fragment and plus-button callbacks directly. Each
 * plus-button action waits for the bound board before it acts, so taps made while the board is
 * still loading are not lost.
 */
class BoardFragment : Hilt_BoardFragment(), NoteClickListener, BoardActions, BoardContract.ChildFragment, PlusButtonListener {
    /**
     * Used only by showBoard, and only when it builds the BoardView for the first time.
     */
    @Inject
    lateinit var viewFactory: BoardViewFactory

    @Inject
    lateinit var navigator: AppNavigator

    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var appShortcuts: AppShortcuts

    /**
     * The launchers below get this as a property reference rather than its value, so the injected
     * field is only read when the contract is used and not while the fragment's fields are being
     * set up.
     */
    @Inject
    lateinit var captureContract: CaptureContract

    @Inject
    lateinit var ocrResultDialogContract: OcrResultDialogContract

    @Inject
    lateinit var capturePreviewContract: CapturePreviewContract

    @Inject
    lateinit var capturePreviewErrorDialogContract: AlertDialogFragmentFactory

    /**
     * Non-null while a coroutine waits for OCR before a title drop is applied. resumeAwaitingOcr
     * returns early while it is set, and the job's completion handler clears it, including on
     * cancellation.
     */
    var ocrJob: Job? = null
    /**
     * Capture transition data taken from ShowBoard arguments in onCreate. While it is non-null,
     * startPendingCapture holds the pending capture back. The enter animation clears it once the
     * notes have been animated in.
     */
    var pendingEnterState: CaptureTransitionData? = null
    /**
     * Bound the first time updateEmptyState shows the empty state, and dropped again in
     * onDestroyView together with the views it points to.
     */
    var emptyStateBinding: BoardEmptyStateBinding? = null
    /**
     * Created once by showBoard and kept across view recreation. onDestroyView only detaches it
     * from its parent, and showBoard re-adds it when it has no parent.
     */
    var boardView: BoardView? = null

    /** Used to preserve [boardView]'s state until the board has been bound. */
    var savedBoardState: Parcelable? = null
    /**
     * Capture whose note is added once the board is shown. It survives recreation through
     * EXTRA_PENDING_CAPTURE_UUID, and startPendingCapture clears it as soon as it launches the
     * add.
     */
    var pendingCaptureUuid: CaptureUuid? = null
    /**
     * Read by showBoard and by the enter animation as the group to select or to animate into. It
     * is cleared only on the path without an enter animation.
     */
    var pendingSelect: GroupUuid? = null
    /**
     * Mirrors fullscreenState through the collector in onViewCreated. It drops the top scroll
     * padding to zero and lengthens the plus-button slide.
     */
    var isFullscreen = false
    var groupPopup: GroupPopupController? = null

    /**
     * Scoped to the parent fragment, so this fragment shares the view model instance that the
     * parent and any sibling asking for the same owner get.
     */
    val boardViewModel: BoardViewModel by viewModels({ requireParentFragment() })

    /**
     * Only CreationEvent results are forwarded to the result handler; every other result from the
     * capture screen is ignored.
     */
    val captureLauncher: ActivityResultLauncher<CaptureArguments> = registerContract(::captureContract) { result ->
        if (result is CreationEvent) BoardResultHandler(this, 1).onActivityResult(result)
    }

    /**
     * The dialog result is delivered under the "dialog:deleteGroup" key through the child fragment
     * manager and is passed on to BoardFragmentCallback.
     */
    val deleteGroupDialog = FragmentHolder(
        FragmentContractListener(
            this,
            "dialog:deleteGroup",
            { AlertDialogFragment },
            "dialog:deleteGroup",
            ::getChildFragmentManager,
            { result -> BoardFragmentCallback(this, 3)(result) },
        )
    ) { DialogFragmentFactory(it, 3) }

    /**
     * Whatever the import picker returns goes straight to the view model, which turns it into
     * notes.
     */
    val importLauncher = registerImportLauncher { result ->
        boardViewModel.importNotes(result)
    }

    /**
     * Handled the same way as captureLauncher: only a CreationEvent reaches the result handler.
     */
    val capturePreviewLauncher: ActivityResultLauncher<Decoration> = registerContract(::capturePreviewContract) { result ->
        if (result is CreationEvent) BoardResultHandler(this, 1).onActivityResult(result)
    }

    /**
     * Built without a result callback, so closing this dialog triggers nothing in the fragment.
     */
    val ocrErrorDialog = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrResultDialogContract,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null,
    )

    val capturePreviewErrorDialog = FragmentContractListener(
        this,
        "dialog:capturePreviewError",
        ::capturePreviewErrorDialogContract,
        "dialog:capturePreviewError",
        ::getChildFragmentManager,
        null,
    )

    /**
     * Stored through BundleValueCodec, with null as the default. A non-null value means a title
     * drop is still waiting for a note's OCR, so onViewCreated reopens the blocking dialog through
     * resumeAwaitingOcr.
     */
    var awaitingOcrForTitleDrop: AwaitingOcrForTitleDrop? by BundleValueCodec(0) { null }

    /**
     * Its result goes to the same BoardFragmentCallback that resumeAwaitingOcr calls with CANCELED
     * when OCR finishes. Closing the dialog and finishing OCR therefore end the wait along the
     * same path.
     */
    val blockingOcrDialog = asDialog(
        dialogContractListener("dialog:board:blockingOcr", onResult = { BoardFragmentCallback(this, 5)(it) }),
        AlertDialogSpec().apply {
            enabled = false
            setStartTextRes(R.string.board_ocrConfirmationDialog_title)
            extraResId = R.layout.dialog_ocr_progress
            setBottomTextRes(R.string.general_cancel_action)
        },
    )

    private val bindingProperty = viewBinding(::inflate)
    /**
     * Cast on every access, so this may only be read while the fragment has a view.
     */
    val binding get() = bindingProperty.binding as FragmentBoardBinding

    /**
     * The canvas padding from the layout, captured in onViewCreated before any insets are added.
     * updateBoardPadding builds on it, and onConfigurationChanged resets the canvas to it.
     */
    var canvasPadding: Insets = Insets.NONE
    /**
     * The keyboard insets last reported to the canvas. The bottom padding never goes below them,
     * so the focused group name stays above the keyboard.
     */
    var imeInsets: Insets = Insets.NONE
    val boardClicks = Channel<Unit>(Channel.RENDEZVOUS)
    /**
     * Restored from and saved under "isFullscreen". updateEmptyState forces it back to false when
     * the board has no groups.
     */
    val fullscreenState = MutableStateFlow(false)

    /**
     * Cancelling the progress dialog cancels the cloud sync in the view model.
     */
    val cloudSyncDialog = progressDialog("dialog:performingCloudSync", R.string.board_cloud_sync_loader_text) {
        boardViewModel.cancelCloudSync()
    }

    /**
     * Continuations of callers suspended in awaitBoardView. They are only touched under their own
     * lock, and showBoard drains them.
     */
    val viewCreatedWaiters = ArrayList<CancellableContinuation<BoardView>>()

    /** True while no board is bound to [boardView]; [awaitBoardView] suspends in that case. */
    var firstOnViewCreatedCall = true

    val boardUuid: BoardUuid
        get() = requireArgs<BoardInput>().boardUuid

    /**
     * Throws a ClassCastException if the parent fragment does not implement
     * BoardContract.ParentFragment.
     */
    val parentContract: BoardContract.ParentFragment
        get() = requireParentFragment() as BoardContract.ParentFragment

    /**
     * Plays the capture-to-board animation. The photo shrinks and drops away, and each note
     * captured into the target group is drawn first where it sat on the photo, then morphed into
     * its place. Without a groupUuid, the last group of the board is the target.
     */
    suspend fun animateCaptureIntoGroup(transition: CaptureTransitionData, groupUuid: GroupUuid?) {
        var targetGroupUuid = groupUuid
        val boardView = requireNotNull(boardView)
        // The canvas padding is zeroed before the root insets are dispatched again, because
        // updateBoardPadding only ever raises padding. After the reset the padding is worked out
        // from scratch, and the following layout and zoom-to-fit use it.
        if (groupUuid != null) {
            val rootWindowInsets = boardView.rootWindowInsets
            if (rootWindowInsets != null) {
                binding.canvasView.setPadding(0, 0, 0, 0)
                binding.canvasView.dispatchApplyWindowInsets(rootWindowInsets)
            }
            binding.canvasView.requestLayout()
            ViewLayoutAwaiter(0, binding.canvasView).await()
            boardView.zoomToFitContent(binding.canvasView)
        }
        // The capture image first scales to half its current size, then moves far down and is
        // hidden at the end, so it clears the screen while the notes take over.
        val animator = binding.transitionCaptureImage.animate().setStartDelay(500L).setDuration(800L)
            .setInterpolator(Interpolators.INSTANCE)
        UiUtils.scale(animator, getScale(binding.transitionCaptureImage) * 0.5f).start()
        binding.transitionCaptureImage.animate().setStartDelay(800L).setDuration(800L)
            .setInterpolator(EaseInInterpolator.INSTANCE).translationYBy(10000f)
            .withEndAction { binding.transitionCaptureImage.visibility = View.GONE }
        // Note corners come in screen pixels, keyed by the notes' engine uuids.
        val noteQuads = transition.noteCorners.mapValues { (_, corners) -> corners as Quad }
        // Waits for the board's layout, so the screen location, zoom and scroll read below are
        // current.
        ViewLayoutAwaiter(1, boardView).await()

        val location = IntArray(2)
        binding.canvasView.getLocationOnScreen(location)

        // Converts a point on screen into canvas content coordinates.
        fun toCanvas(vertex: Vertex): Vertex {
            val canvasX = binding.canvasView
            val x = canvasX.toContentX(vertex.x - location[0], canvasX.currentZoom, canvasX.scrollX)
            val canvasY = binding.canvasView
            val y = canvasY.toContentY(vertex.y - location[1], canvasY.currentZoom, canvasY.scrollY)
            return Vertex(x, y)
        }

        val canvasQuads = noteQuads.mapValues { (_, quad) ->
            Quad(toCanvas(quad.topLeft), toCanvas(quad.topRight), toCanvas(quad.bottomRight), toCanvas(quad.bottomLeft))
        }
        if (targetGroupUuid == null) {
            // Needs at least one group on the board: last() throws on an empty group list.
            targetGroupUuid = boardView.board.groupsView.last().state.uuid
        }
        val alpha = View.ALPHA
        val groupViews = boardView.groupViews
        // If the target group has no view, the animation ends here; the capture image has already
        // been sent away by then.
        val targetHolder = groupViews[targetGroupUuid] ?: return
        val targetView: View = targetHolder.noteView
        // The target group pops to 1.15 times its size after 300 ms and is reset to scale 1 at the
        // end. Every other group is hidden and fades back in after 1200 ms, once the notes have
        // landed.
        for ((uuid, holder) in groupViews) {
            val groupView = holder.noteView
            groupView.setFramed(false, false)
            if (uuid == targetGroupUuid) {
                groupView.alpha = 1f
                UiUtils.scale(groupView.animate(), 1.15f)
                    .setInterpolator(Interpolators.INSTANCE).setDuration(500L)
                    .setStartDelay(300L).withEndAction { setScale(holder.noteView, 1f) }
            } else {
                groupView.alpha = 0f
                val fadeIn = ObjectAnimator.ofFloat(groupView, alpha, 0f, 1f)
                fadeIn.duration = 500L
                fadeIn.startDelay = 1200L
                fadeIn.interpolator = Interpolators.INSTANCE
                fadeIn.start()
            }
            // Each group loads its content in the board's own scope, so loading does not hold up
            // this animation.
            boardView.coroutineScope.launch { holder.awaitContent() }
        }
        // Moves the canvas quads into the target group's own coordinates, using the board scroll
        // and the group's left and top edges.
        val groupQuads = canvasQuads.mapValues { (_, quad) ->
            quad.translate(boardView.scrollX.toFloat() - targetView.left, boardView.scrollY.toFloat() - targetView.top)
        }
        for (noteView in boardView.noteViews.values) {
            // Only notes placed directly inside the target group take part; notes with no captured
            // corners are skipped too.
            if (noteView.parent !== targetView) {
                continue
            }
            val quad = groupQuads[noteView.note.state.engineUuid] ?: continue
            // The source quad is the note view's own rectangle, with corners in clockwise order
            // starting at the top left.
            val from = Quad(
                0f, 0f,
                noteView.width.toFloat(), 0f,
                noteView.width.toFloat(), noteView.height.toFloat(),
                0f, noteView.height.toFloat(),
            )
            // The target quad is moved into the note's frame and rotated back by the note's
            // rotation about its pivot. The view's own rotation is applied after the matrix, so
            // without this step the note would be rotated twice.
            val to = quad.translate(-noteView.left.toFloat(), -noteView.top.toFloat())
                .rotate(-Math.toRadians(noteView.rotation.toDouble()).toFloat(), noteView.pivotX, noteView.pivotY)
            val matrix = Matrix()
            // Borrows the single pooled value array, or allocates a new one if another caller
            // holds it, and returns it to the pool once the matrix has been built.
            val values = matrixValuesPool.getAndSet(null) ?: FloatArray(9)
            matrix.getValues(values)
            computePerspectiveTransform(
                values,
                from[0].x, from[0].y, from[1].x, from[1].y, from[2].x, from[2].y, from[3].x, from[3].y,
                to[0].x, to[0].y, to[1].x, to[1].y, to[2].x, to[2].y, to[3].x, to[3].y,
            )
            matrix.setValues(values)
            matrixValuesPool.set(values)
            // Sets the perspective matrix that maps the note's rectangle onto its corners in the
            // photo, so before the morph the note is drawn exactly where it was captured.
            noteView.transformMatrix.set(matrix)
            noteView.invalidate()
            val fromValues = FloatArray(9)
            val toValues = FloatArray(9)
            val morph = ValueAnimator.ofFloat(0f, 1f)
            // Random.nextInt(100) gives 0 to 99, so each note starts its 400 ms morph 900 to 999
            // ms after this point. The notes settle one after another instead of all at once.
            morph.startDelay = (Random.nextInt(100) + 900).toLong()
            morph.duration = 400L
            morph.interpolator = Interpolators.INSTANCE
            morph.addUpdateListener(NoteMatrixUpdater(matrix, toValues, fromValues, noteView))
            morph.start()
            val fadeIn = ObjectAnimator.ofFloat(noteView, alpha, 0f, 1f)
            fadeIn.duration = 300L
            fadeIn.interpolator = EaseOutInterpolator.INSTANCE
            fadeIn.start()
        }
    }

    /**
     * Puts the captured photo over the board, at the screen bounds it had on the capture screen.
     * Every group except groupUuid is hidden first; with a null groupUuid, every group is hidden.
     */
    suspend fun showCaptureImage(transition: CaptureTransitionData, groupUuid: GroupUuid?) {
        val view = boardView
        if (view != null) {
            for ((uuid, holder) in view.groupViews) {
                if (uuid != groupUuid) {
                    holder.noteView.alpha = 0f
                }
            }
        }
        // If the photo cannot be loaded, the function returns after the groups have already been
        // hidden.
        val image = boardViewModel.captureRepository.loadUri(transition.captureUuid) ?: return
        val bounds = transition.captureImageBounds
        val imageView = binding.transitionCaptureImage
        imageView.setImageDrawable(CaptureImageDrawable(image))
        val layoutParams = imageView.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = TransitionCaptureImageBehavior
        imageView.layoutParams = layoutParams
        imageView.visibility = View.VISIBLE
        val parent = imageView.parent as View
        val location = IntArray(2)
        // Waits for the parent's layout, so its screen location is valid before it is used to
        // place the image.
        ViewLayoutAwaiter(0, parent).await()
        parent.getLocationOnScreen(location)
        // The centre of the unscaled image is placed on the centre of the bounds, and the scale is
        // the bounds width divided by the image width. Because the scale pivots about the view's
        // default centre pivot, the centre stays put: a 1080 px wide image shown in 540 px wide
        // bounds gets scale 0.5.
        imageView.x = bounds.exactCenterX() - location[0] - image.width / 2f
        imageView.y = bounds.exactCenterY() - location[1] - image.height / 2f
        setScale(imageView, bounds.width().toFloat() / image.width)
        imageView.alpha = 1f
    }

    /**
     * Shows the board's first value from the view model. A null board means it cannot be shown, so
     * the fragment navigates up instead.
     */
    suspend fun loadBoard() {
        if (PerformanceTracer.implementation == null) {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
        }
        val loadSpan: ArchiveTransaction = NoopRenderTrace
        // Failures while reading the board are recorded on the span and rethrown, and the span is
        // stopped on every path.
        val board = try {
            boardViewModel.board.first()
        } catch (e: Throwable) {
            loadSpan.onError(e)
            throw e
        } finally {
            loadSpan.stop()
        }
        if (board == null) {
            yield()
            navigator.navigateUp()
            return
        }
        // Reports the board as shown only when no BoardView exists yet, so a board that is
        // reloaded after a stop is not reported again.
        if (boardView == null) {
            createdScope.launch { boardViewModel.onBoardShown(board) }
        }
        var showSpan: ArchiveTransaction = NoopRenderTrace
        val tracer = PerformanceTracer.implementation
        if (tracer != null) {
            showSpan = tracer.newTrace("BoardFragment", "showBoard", true)
        } else {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
        }
        // Times showBoard in a trace when a tracer is installed; failures are recorded on the
        // trace and rethrown.
        try {
            showBoard(board)
        } catch (e: Throwable) {
            showSpan.onError(e)
            throw e
        } finally {
            showSpan.stop()
        }
    }

    /**
     * Returns the bound BoardView, or suspends until showBoard binds one. When the flag is false,
     * boardView must already be set, or checkNotNull throws.
     */
    suspend fun awaitBoardView(): BoardView {
        if (!firstOnViewCreatedCall) {
            return checkNotNull(boardView)
        }
        // A cancelled caller removes its own continuation, so showBoard never resumes a coroutine
        // that is already gone.
        return suspendCancellableCoroutine { continuation ->
            synchronized(viewCreatedWaiters) {
                viewCreatedWaiters.add(continuation)
            }
            continuation.invokeOnCancellation {
                synchronized(viewCreatedWaiters) {
                    viewCreatedWaiters.remove(continuation)
                }
            }
        }
    }

    /**
     * Waits for a note's OCR behind a dialog that blocks the board, then finishes the pending
     * title drop. It requires awaitingOcrForTitleDrop to be set and does nothing while a wait is
     * already running.
     */
    fun resumeAwaitingOcr() {
        if (ocrJob != null) {
            return
        }
        val awaiting = checkNotNull(awaitingOcrForTitleDrop)
        val groupUuid = awaiting.group
        val noteUuid = awaiting.note
        blockingOcrDialog.show()
        val job = createdScope.launch {
            boardViewModel.awaitOcrTitle(noteUuid, groupUuid)
            // The note's OCR has ended: the drop is applied as the dialog's cancel applies it.
            blockingOcrDialog.dismiss(true)
            BoardFragmentCallback(this@BoardFragment, 5)(ActionResult(DialogResultCode.CANCELED))
        }
        ocrJob = job
        job.invokeOnCompletion { ocrJob = null }
    }

    /**
     * Each canvas side gets the larger of its current padding and the base padding plus the
     * parent's inset, so this call can only grow the padding. For the bottom, with no keyboard, a
     * parent bottom inset of 48 and a plus button of 56 + 16 + 24 = 96, the result is 96 plus the
     * base bottom padding.
     */
    fun updateBoardPadding(value: Insets) {
        updateTopInset()
        val canvasView: View = binding.canvasView
        val padding = canvasPadding
        val parentInsets = parentContract.insets
        val plusButtonInset = binding.plusButton.getBackgroundHeight() + binding.plusButton.paddingBottom +
            ((binding.plusButton.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        canvasView.setPadding(
            max(canvasView.paddingLeft, padding.left + parentInsets.left),
            max(canvasView.paddingTop, padding.top + parentInsets.top),
            max(canvasView.paddingRight, padding.right + parentInsets.right),
            max(canvasView.paddingBottom, max(imeInsets.bottom, max(parentInsets.bottom, plusButtonInset)) + padding.bottom),
        )
        // The empty state only takes the parent insets and the plus button's height, without the
        // canvas's base padding.
        emptyStateBinding?.root?.setPadding(
            parentInsets.left,
            parentInsets.top,
            parentInsets.right,
            max(parentInsets.bottom, plusButtonInset),
        )
        // When a group name field has focus, its scaled rectangle is rebuilt around its centre and
        // compared with the visible part of the canvas.
        val focused = boardView?.findFocus()
        if (focused is GroupNameEditText) {
            val visibleRect = CanvasView.visibleRect(binding.canvasView, true)
            val noteRect = RectF()
            // Starts from an empty rectangle at the field's centre and grows it by half the scaled
            // size on each side. A field from 100 to 300 with scaleX 1.5 becomes 50 to 350.
            noteRect.offsetTo((focused.right + focused.left) / 2f, (focused.bottom + focused.top) / 2f)
            noteRect.inset(focused.scaleX * -focused.width / 2f, focused.scaleY * -focused.height / 2f)
            noteRect.offset(-(boardView?.scrollX ?: 0).toFloat(), -(boardView?.scrollY ?: 0).toFloat())
            if (!visibleRect.contains(noteRect)) {
                // Keep the focused note visible above the insets.
                val canvas = binding.canvasView
                // Raising the depth marks this scroll as programmatic. The finally block restores
                // the depth even if centring throws.
                canvas.programmaticScrollDepth++
                try {
                    canvas.centerOn(noteRect.centerX(), noteRect.centerY(), true)
                } finally {
                    canvas.programmaticScrollDepth--
                }
            }
        }
    }

    /**
     * Sets the shared-element transition for a note opening in fragment. When waitForBoard is set,
     * it also makes sure the note's high-quality image has loaded and the note is in view before
     * the transition starts. Returns the bound board view, which can be null when not waiting.
     */
    suspend fun prepareNoteTransition(
        fragment: NavigationTargetFragment<*>,
        noteUuid: NoteUuid,
        transition: NavigationTransition,
        waitForBoard: Boolean,
    ): BoardView? {
        val transitionSet = TransitionSet()
        transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
        // Rotation is animated for every transition except editor transitions.
        transitionSet.addTransition(ScalingChangeBounds(allowRotation = transition !is EditorTransition))
        transitionSet.addTransition(ElevationTransition())
        transitionSet.addTransition(ChangeClipBounds())
        transitionSet.addListener(NoteTransitionListener(this, noteUuid))
        fragment.sharedElementEnterTransition = transitionSet
        // Without waiting, whatever view is bound at this moment is returned, which may be null.
        if (!waitForBoard) {
            return boardView
        }
        awaitBoardView()
        val view = boardView ?: return boardView
        val noteView = view.noteViews[noteUuid]
        if (noteView != null) {
            // Switches the note to its high-quality image, reloading only if the note is active,
            // and waits for the image job. The transition then captures the loaded image instead
            // of a placeholder.
            if (!noteView.highQuality) {
                noteView.highQuality = true
                if (noteView.active) {
                    noteView.reloadImage()
                }
            }
            noteView.imageJob?.join()
        }
        ViewLayoutAwaiter(1, view).await()
        val targetView = view.noteViews[noteUuid]
        if (targetView != null) {
            val parent = targetView.parent as View?
            if (parent != null) {
                // The note's bounds are relative to its group, so the parent's left and top edges
                // are added to get board coordinates.
                view.scrollIntoViewport(
                    parent.left.toFloat() + targetView.left,
                    parent.top.toFloat() + targetView.top,
                    parent.left.toFloat() + targetView.right,
                    parent.top.toFloat() + targetView.bottom,
                )
            }
        }
        return boardView
    }

    /**
     * Picks the enter transition for fragment from the kind of navigation transition. Every kind
     * starts from a fade that leaves the board view out; note, thumbnail and editor transitions
     * then add their own shared-element setup.
     */
    suspend fun prepareEnterTransition(
        fragment: NavigationTargetFragment<*>,
        transition: NavigationTransition,
        waitForBoard: Boolean,
    ) {
        val fade: Transition = Fade()
        fade.excludeTarget(BoardView::class.java, true)
        fragment.enterTransition = fade
        fragment.allowEnterTransitionOverlap = true
        if (transition is NoteTransition) {
            prepareNoteTransition(fragment, transition.noteUuid, transition, waitForBoard)
            return
        }
        if (transition !is EditorTransition) {
            if (transition !is ThumbnailTransition) {
                return
            }
            // For thumbnail transitions, enter overlap is turned off and the plus button is left
            // out of the thumbnail animation. On tablets and large screens the plus button gets
            // its own ChangeBounds.
            val transitionName = getString(R.string.transition_name_plus_button)
            fragment.allowEnterTransitionOverlap = false
            val transitionSet = TransitionSet()
            transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
            val thumbnailTransition: Transition = ThumbnailToBoardTransitionImpl(transition.thumbnail)
            thumbnailTransition.excludeTarget(transitionName, true)
            transitionSet.addTransition(thumbnailTransition)
            if (ScreenUtils.isTablet(requireContext()) || requireContext().isLargeScreen()) {
                val changeBounds: Transition = ChangeBounds()
                changeBounds.addTarget(transitionName)
                transitionSet.addTransition(changeBounds)
            }
            fragment.sharedElementEnterTransition = transitionSet
            awaitBoardView()
            return
        }
        // Editor transitions only come from empty, note or group sources; a capture or import
        // source breaks that rule and throws an AssertionError.
        parentContract.onEditorTransition()
        val groupUuid: GroupUuid?
        val noteUuid: NoteUuid?
        when (val source = transition.source) {
            is EmptyEditorSource -> {
                noteUuid = null
                groupUuid = null
            }

            is NoteEditorSource -> {
                groupUuid = source.groupUuid
                noteUuid = source.noteUuid
            }

            is GroupEditorSource -> {
                groupUuid = source.groupUuid
                noteUuid = source.noteUuid
            }

            is CaptureEditorSource, is ImportEditorSource -> throw AssertionError()
        }
        // With no note, the editor is entered with a shared Z-axis transition on the whole view.
        // The group is opened at once, or selected and opened after the board is bound, but only
        // if the board still contains it.
        if (noteUuid == null) {
            (fragment.view as ViewGroup).isTransitionGroup = true
            fragment.enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
            if (!waitForBoard) {
                val view = boardView
                if (view != null && groupUuid != null && view.board.containsGroup(groupUuid)) {
                    view.openGroup(groupUuid)
                }
                return
            }
            val view = awaitBoardView()
            if (groupUuid != null && view.board.containsGroup(groupUuid)) {
                view.setSelectedGroup(groupUuid)
                view.openGroup(groupUuid)
            }
            return
        }
        // With a note, the note's shared-element transition is set up first and its group is
        // opened. After waiting for the board, the open group is also scrolled into view.
        val view = prepareNoteTransition(fragment, noteUuid, transition, waitForBoard)
        if (view != null && groupUuid != null && view.board.containsGroup(groupUuid)) {
            view.openGroup(groupUuid)
            if (waitForBoard) {
                val openGroupUuid = view.openGroupUuid()
                if (openGroupUuid != null) {
                    val holder = view.groupViews[openGroupUuid]
                    if (holder != null) {
                        val groupView: View = holder.noteView
                        view.scrollIntoViewport(
                            groupView.left.toFloat(),
                            groupView.top.toFloat(),
                            groupView.right.toFloat(),
                            groupView.bottom.toFloat(),
                        )
                    }
                }
            }
        }
    }

    /**
     * Binds board to the screen. The first call builds and configures the BoardView. Later calls
     * with a different board instance merge its groups and notes into the bound board in place,
     * keeping the note and group objects, and their views, that still exist.
     */
    fun showBoard(board: GroupBoard) {
        val currentView = boardView
        val view: BoardView
        if (currentView == null) {
            board.listener = boardViewModel
            val factory = viewFactory
            val scope = createdScope
            // Only boards opened through ShowBoard arguments are built as container boards.
            val isContainerBoard = when (requireArgs<BoardInput>()) {
                is ShowBoard -> true
                else -> false
            }
            val created = factory.create(board, scope, this, isContainerBoard)
            boardView = created
            // Automatic view-state saving is turned off. The board state is stored under the
            // "board" key in onSaveInstanceState and restored through savedBoardState instead.
            created.isSaveEnabled = false
            lifecycle.addObserver(created)
            view = created
            // The transition name includes the board's uuid, so a shared-element transition can
            // match this exact board.
            created.transitionName = created.context.getString(R.string.transition_name_for_board, board.boardInfo.uuid)
            view.isTransitionGroup = true
            // Tapping empty board space clears focus, but only while the fragment is at least
            // started.
            view.setOnClickListener(LifecycleClickListener(lifecycle, Lifecycle.State.STARTED) { view.clearFocus() })
            view.addOnLayoutChangeListener(BoardLayoutListener())
            updateTopInset()
        } else {
            view = currentView
            val currentBoard = currentView.board
            val groupsByUuid = currentBoard.groupsByUuid
            val newGroups = board.groupsView
            if (board !== currentBoard) {
                val newInfo = board.boardInfo
                // A merge is only valid for the same board; a snapshot with another uuid throws an
                // IllegalArgumentException.
                require(newInfo.uuid == currentBoard.boardInfo.uuid)
                currentBoard.boardInfo = newInfo
                // Notes from every group, keyed by uuid, in the old and the new snapshot, so moves
                // between groups can be detected.
                val oldNotes = currentBoard.groupsView.asSequence().flatMap { it.notes }.associateBy { it.state.uuid }
                val newNotes = newGroups.asSequence().flatMap { it.notes }.associateBy { it.state.uuid }
                // New groups are attached empty before any note is moved, because the note moves
                // below look groups up with getValue, which throws for a missing key.
                for (group in newGroups) {
                    if (!groupsByUuid.containsKey(group.state.uuid)) {
                        currentBoard.attachGroup(NoteGroup(group.state, emptyList()))
                    }
                }
                for (note in oldNotes.values) {
                    // The note currently being dragged is left out of the merge, so a snapshot
                    // taken mid-drag does not tear it away.
                    if (note.state.uuid == currentBoard.dragHandler?.overlay?.state?.uuid) {
                        continue
                    }
                    val newNote = newNotes[note.state.uuid]
                    if (newNote == null) {
                        val dragState = currentBoard.dragHandler
                        // The title note of a group that is being dragged is kept.
                        if (dragState != null && dragState.group == note.selected &&
                            note.state.uuid == note.selected?.state?.titleNote?.state?.uuid
                        ) {
                            continue
                        }
                        // A note missing from the new snapshot is detached from its selected group
                        // and its view is told it was removed.
                        note.selected?.detachNote(note)
                        currentBoard.boardView?.onNoteRemoved(currentBoard, note)
                        continue
                    }
                    // A note whose selected group changed is moved to the new group; its state is
                    // then replaced by the new one, with the uuid checked first.
                    if (note.selected?.state?.uuid != newNote.selected?.state?.uuid) {
                        note.selected?.detachNote(note)
                        groupsByUuid.getValue(newNote.selected!!.state.uuid).attachNote(note)
                    }
                    val newNoteInfo = newNote.state
                    require(newNoteInfo.uuid == note.state.uuid)
                    note.state = newNoteInfo
                }
                for (note in newNotes.values) {
                    // Notes that are only in the new snapshot get a new Note and a view, then join
                    // their group; the dragged overlay is skipped here as well.
                    if (!oldNotes.containsKey(note.state.uuid) &&
                        note.state.uuid != currentBoard.dragHandler?.overlay?.state?.uuid
                    ) {
                        val added = Note(note.state)
                        currentBoard.boardView?.attachNoteView(added)
                        groupsByUuid.getValue(note.selected!!.state.uuid).attachNote(added)
                    }
                }
                // Removes groups through the iterator, so entries can be dropped from the map
                // during the loop; the dragged group is left alone.
                val iterator = groupsByUuid.values.iterator()
                while (iterator.hasNext()) {
                    val group = iterator.next()
                    if (group.state.uuid == currentBoard.dragHandler?.group?.state?.uuid) {
                        continue
                    }
                    val newGroup = board.groupsByUuid[group.state.uuid]
                    if (newGroup == null) {
                        iterator.remove()
                        currentBoard.boardView?.onGroupRemoved(board, group)
                        continue
                    }
                    // The group's colorIndex is kept when it is not the same instance as its
                    // state's color. This override is put back after reloadState.
                    var colorOverride = group.colorIndex
                    val groupInfo = group.state
                    if (colorOverride === groupInfo.color) {
                        colorOverride = null
                    }
                    // Only a changed group name is reported as an update; every group still
                    // recomputes its layout bounds.
                    val titleUnchanged = groupInfo.name == newGroup.state.name
                    group.state = newGroup.state
                    group.reloadState()
                    if (colorOverride != null) {
                        group.colorIndex = colorOverride
                    }
                    if (!titleUnchanged) {
                        currentBoard.boardView?.onGroupUpdated(currentBoard, group)
                    }
                    group.updateLayoutBounds()
                }
                // Groups are reindexed and reloaded after all changes, and then the board bounds
                // are updated.
                currentBoard.reindexGroups()
                for (group in currentBoard.groupsView) {
                    group.reloadState()
                }
                currentBoard.updateBoardBounds()
            }
        }
        // Attaches the board on first show, or again after onDestroyView detached it. A plain
        // background view goes in first, behind the board, and forwards its clicks to the board.
        if (view.parent == null) {
            val canvasView: ViewGroup = binding.canvasView
            val background = View(context)
            background.setOnClickListener { view.performClick() }
            canvasView.addView(background)
            binding.canvasView.addView(view)
        }
        // Saved state is applied once and then dropped, so a later merge does not roll the board
        // back.
        val savedState = savedBoardState
        if (savedState != null) {
            view.onRestoreInstanceState(savedState)
            savedBoardState = null
        }
        view.jumpDrawablesToCurrentState()
        view.requestLayout()
        val enterState = pendingEnterState
        val groupToSelect = pendingSelect
        // With capture transition data, the photo is shown and animated in before the pending
        // capture is added. The group selection then belongs to the animation.
        if (enterState != null) {
            startedScope.launch {
                showCaptureImage(enterState, groupToSelect)
                animateCaptureIntoGroup(enterState, groupToSelect)
                pendingEnterState = null
                startPendingCapture()
            }
        } else {
            startPendingCapture()
            if (groupToSelect != null) {
                view.setSelectedGroup(groupToSelect)
                pendingSelect = null
            }
        }
        updateEmptyState(false)
        // Resumes the waiters outside the lock: the list is copied and cleared under it. After
        // this point, awaitBoardView returns at once until the next onStop.
        firstOnViewCreatedCall = false
        val waiters = synchronized(viewCreatedWaiters) {
            viewCreatedWaiters.toList().also { viewCreatedWaiters.clear() }
        }
        for (waiter in waiters) {
            waiter.resume(view)
        }
        view.onNoteOpened = { note -> boardViewModel.openNote(note) }
    }

    /** A group made from a capture for this board: once the board is shown, its notes are animated in. */
    suspend fun updateDialogEmitResult() {
        // Returns at once when no enter animation is pending; otherwise it runs the same steps as
        // showBoard after the board is bound.
        val enterState = pendingEnterState ?: return
        awaitBoardView()
        showCaptureImage(enterState, pendingSelect)
        animateCaptureIntoGroup(enterState, pendingSelect)
        pendingEnterState = null
        startPendingCapture()
    }

    /** Selects [group] once the board is shown (the notes a capture added). */
    suspend fun selectGroup(group: GroupUuid) {
        awaitBoardView().setSelectedGroup(group)
    }

    /**
     * The capture is added only when the fragment is started and no enter animation is pending.
     * The uuid is cleared before the coroutine runs, so a second call cannot add it again.
     */
    fun startPendingCapture() {
        val captureUuid = pendingCaptureUuid
        if (captureUuid != null && isStarted() && pendingEnterState == null) {
            startedScope.launch {
                awaitBoardView()
                boardViewModel.addCapturedNote(captureUuid)
            }
            pendingCaptureUuid = null
        }
    }

    fun updateTopInset() {
        val view = boardView ?: return
        // In fullscreen the board scrolls up to the top edge; otherwise it keeps clear of the
        // parent's top inset.
        val top = if (isFullscreen) 0 else parentContract.insets.top
        view.scrollPadding.set(0, top, 0, 0)
        view.updateEdgeStates()
    }

    /**
     * @param animate Whether the empty state is shown or hidden with a transition.
     */
    fun updateEmptyState(animate: Boolean) {
        // Shows the empty state when the board has no groups and hides it otherwise. Nothing
        // happens without a bound board, without a fragment view, or when the visibility already
        // matches, so no transition plays for nothing.
        val boardView = boardView ?: return
        val root = view as ViewGroup? ?: return
        val isEmpty = boardView.board.groupsView.isEmpty()
        val visibility = if (isEmpty) View.VISIBLE else View.GONE
        if (visibility == requireView().findViewById<View>(R.id.board_empty_state).visibility) {
            return
        }
        if (animate) {
            val transition: TransitionSet = AutoTransition()
            transition.excludeTarget(BoardView::class.java, true)
            TransitionManager.beginDelayedTransition(root, transition)
        }
        requireView().findViewById<View>(R.id.board_empty_state).visibility = visibility
        // The empty-state views are bound and padded only the first time they are shown; a
        // relayout of the root follows the empty state's first layout.
        if (visibility == View.VISIBLE && emptyStateBinding == null) {
            val emptyState = BoardEmptyStateBinding.bind(requireView().findViewById(R.id.board_empty_state))
            ViewGeometry.doOnLayout(emptyState.root) { root.requestLayout() }
            emptyStateBinding = emptyState
            updateBoardPadding(parentContract.insets)
            parentContract
            emptyStateBinding?.emptyStateTitle?.visibility = View.VISIBLE
            emptyStateBinding?.arrowUp?.visibility = View.GONE
            emptyStateBinding?.emptyStateText?.setText(R.string.board_emptyState_text)
        }
        // An empty board always leaves fullscreen.
        if (isEmpty) {
            fullscreenState.value = false
        }
    }

    /**
     * Capture requests are launched by the captureRequests collector set up in onStart; this only
     * waits for the board before asking the view model.
     */
    override fun onCaptureSelected() {
        startedScope.launch {
            awaitBoardView()
            boardViewModel.requestCapture()
        }
    }

    override fun onAddNoteSelected() {
        startedScope.launch {
            awaitBoardView()
            // A digital note for this board: the note editor adds it in a group of its own.
            navigator.navigate(NoteEditorDestination(AddNoteToBoard(boardUuid, null)))
        }
    }

    override fun onImportSelected() {
        // Records the shortcut use first, then opens the import picker, whose result goes to
        // importNotes.
        appShortcuts.reportShortcutUsed(Target.IMPORT)
        importLauncher.launch()
    }

    override fun onReselected() {}

    /**
     * These actions forward to the plus-button handlers above.
     */
    override fun onAddDigitalNote() = onAddNoteSelected()

    override fun onCapture() = onCaptureSelected()

    override fun onImport() = onImportSelected()

    /** The board's compact plus button has no board action. */
    override fun onCreateBoard() {}

    /**
     * A tapped note opens in the note details screen; on a board opened to pick a note, the
     * details screen returns the pick under the board's result key.
     */
    override fun onNoteClicked(noteUuid: NoteUuid) {
        val arguments = when (val args = requireArgs<BoardInput>()) {
            is ExistingBoardAction -> PickNoteDestination(args.resultKey, args.boardUuid, noteUuid)
            else -> ShowBoardDestination(args.boardUuid, noteUuid, InitiatedFrom.BOARD)
        }
        navigator.navigate(NoteDetailsDestination(arguments))
    }

    /**
     * Resets the canvas to its base padding, because updateBoardPadding only raises padding. This
     * applies only while the board is attached to a window.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (boardView?.isAttachedToWindow == true) {
            val canvasView: View = binding.canvasView
            val padding = canvasPadding
            canvasView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the fullscreen flag and the capture transition data before the transition data is
        // removed from the arguments further down.
        val args = requireArgs<BoardInput>()
        fullscreenState.value = savedInstanceState?.getBoolean("isFullscreen") ?: false

        val captureTransitionData: CaptureTransitionData? = when (args) {
            is ShowBoard -> args.captureTransitionData
            else -> null
        }
        pendingEnterState = captureTransitionData

        if (savedInstanceState != null) {
            pendingCaptureUuid = savedInstanceState.getParcelable(EXTRA_PENDING_CAPTURE_UUID)
            val savedState = savedInstanceState.getParcelable<Parcelable>("board")
            // Saved board state is ignored when a BoardView already exists, since the live view is
            // more current than the saved state.
            savedBoardState = if (boardView != null) null else savedState
        } else {
            // On a fresh start, the capture from the transition data is the one added after the
            // enter animation.
            pendingCaptureUuid = captureTransitionData?.captureUuid
        }

        // The transition data is only used once, so it is dropped from the arguments.
        if (args is ShowBoard) {
            // The arguments are rewritten without the transition data, so a later recreation does
            // not replay the capture animation.
            setArgs(ShowBoard(args.boardUuid, args.createdCaptureUuid, null))
        }

        if (savedInstanceState == null) {
            (analytics as AnalyticsTracker).trackEvent(AnalyticsEvent("BoardEdit-Completed"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The board view itself is kept; it is only detached, so showBoard can re-add it to the
        // next view.
        lifecycle.removeObserver(binding.plusButton)
        boardView?.let { ViewGeometry.removeFromParent(it) }
        emptyStateBinding = null
        groupPopup?.destroy()
        groupPopup = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val view = boardView
        // When no board view exists, the state still waiting to be restored is saved again, so it
        // is not lost.
        outState.putParcelable("board", if (view != null) view.onSaveInstanceState() else savedBoardState)
        outState.putBoolean("isFullscreen", fullscreenState.value)
        outState.putParcelable(EXTRA_PENDING_CAPTURE_UUID, pendingCaptureUuid)
    }

    override fun onStart() {
        super.onStart()
        // Every collector and task here runs in the started scope. Each new start reloads the
        // board and resumes anyone waiting in awaitBoardView.
        startedScope.launch { loadBoard() }
        // A next image waits until this preview has covered the board and closed; a stop leaves it in the channel.
        boardViewModel.capturePreviewRequests.collectIn(startedScope) { request ->
            capturePreviewLauncher.launch(request)
            lifecycle.awaitPausedAndResumed()
        }
        boardViewModel.captureRequests.collectIn(startedScope) { request -> captureLauncher.launch(request) }
        startedScope.launch { boardViewModel.trackBoardOpened() }
        boardViewModel.removedNoteIds.collectIn(startedScope) { noteIds ->
            boardViewModel.onNotesRemoved(noteIds)
        }
        boardViewModel.selectGroupRequests.collectIn(startedScope) { groupUuid ->
            boardView?.setSelectedGroup(groupUuid)
        }
        startedScope.launch { boardViewModel.refreshBoard() }
        // A board that goes away while shown, or a selection that ends, reloads the board.
        startedScope.launch { observeBoardFlows(this@BoardFragment, 0) }
        startedScope.launch { observeBoardFlows(this@BoardFragment, 1) }
    }

    override fun onStop() {
        super.onStop()
        // After a stop, awaitBoardView suspends again until the next start's loadBoard calls
        // showBoard.
        firstOnViewCreatedCall = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition is postponed for at most one second; the delayed plus-button
        // transition below is given startPostponedEnterTransition to call.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
        parentContract.shouldShowProgressBar(false)
        ViewGeometry.doOnLayout(view) { updateBoardPadding(parentContract.insets) }

        // The plus button stays only on boards opened through ShowBoard arguments.
        when (requireArgs<BoardInput>()) {
            is ShowBoard -> Unit
            else -> ViewGeometry.removeFromParent(binding.plusButton)
        }

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets -> insets }
        val root: CoordinatorLayout = binding.root
        val transitionSet = TransitionSet()
        transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
        // Slides both plus buttons in from the bottom, more slowly in fullscreen.
        transitionSet.duration = if (isFullscreen) 350L else 250L
        val slide: Transition = Slide(Gravity.BOTTOM)
        val plusButton: PlusButton = binding.plusButton
        slide.addTarget(plusButton)
        slide.addTarget(binding.basicPlusButton)
        transitionSet.addTransition(slide)
        transitionSet.addListener(BoardTransitionListener(this))
        beginDelayedTransition(root, transitionSet) { startPostponedEnterTransition() }

        val millimeter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, view.resources.displayMetrics)
        val zoomRatio = millimeter / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, view.resources.displayMetrics)
        @Suppress("UNCHECKED_CAST")
        binding.canvasView.scaleLimits = Pair(TeamFunction(19) as (CanvasView, View) -> Float, { _, _ -> zoomRatio })

        // Records the layout padding before any insets are applied, as the base that
        // updateBoardPadding and onConfigurationChanged use.
        canvasPadding = Insets.of(binding.canvasView.paddingLeft, binding.canvasView.paddingTop, binding.canvasView.paddingRight, binding.canvasView.paddingBottom)
        updateBoardPadding(parentContract.insets)
        // Keyboard insets reach the board through the canvas's listener, which stores them and
        // recomputes the padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.canvasView) { _, insets ->
            imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            updateBoardPadding(parentContract.insets)
            insets
        }
        ViewGeometry.padForSystemBars(binding.plusButton, 239, false)
        ViewGeometry.padForSystemBars(binding.basicPlusButton, 239, false)
        ViewGeometry.addSystemBarMargins(binding.topBar, 199)

        val scope = viewCreatedScope
        // Collected in the view's scope, so fullscreen changes update the top inset and layout
        // only while this view exists.
        fullscreenState.collectIn(scope) { fullscreen ->
            isFullscreen = fullscreen
            updateTopInset()
            view.requestLayout()
        }
        viewCreatedScope.launch { boardViewModel.observeCloudSync() }
        viewCreatedScope.launch { boardViewModel.observeGroupDeletion() }

        // A dialog left over from an earlier view is closed when no drop is waiting; otherwise the
        // wait for OCR is resumed.
        if (awaitingOcrForTitleDrop == null) {
            blockingOcrDialog.dismiss(true)
        } else {
            resumeAwaitingOcr()
        }

        groupPopup = GroupPopupController(binding.newGroupPopup, binding.canvasView, binding.newGroupPopupOverlay, BoardFragmentCallback(this, 1))
    }

    private companion object {
        /**
         * Bundle key for pendingCaptureUuid, used in onCreate and onSaveInstanceState.
         */
        const val EXTRA_PENDING_CAPTURE_UUID = "pendingCaptureUuid"
    }
}
