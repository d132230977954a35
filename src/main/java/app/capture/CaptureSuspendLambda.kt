/*
 * Runs one of several unrelated suspendable tasks, chosen by switchId, over six untyped slots that
 * the constructors fill. A caller builds a template instance, then calls invoke(value): create
 * copies the template's slots into a fresh instance and, for some ids, stores the argument in
 * holder or context; invokeSuspend then casts the slots back to the types that id expects. The
 * tasks span layout rectangles, recomposition, camera frame buffers, debug image lists, canvas
 * previews, saving a capture, data migrations, latest-value dispatch, a mutator lock, selection
 * events, pointer input, thumbnails and a semaphore-guarded action. The static applyBitmap tints
 * and shows a preview bitmap.
 */
package app.capture

import app.capture.o_2
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import android.view.Surface
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.l2_2
import androidx.compose.ui.platform.n2_2
import androidx.datastore.core.DataMigration
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.n0_2
import app.board.layout.NoteClickListener
import app.board.layout.OverlayController
import app.board.work.BoardRepository
import app.camera.FrameProcessor
import app.details.NoteDetailsItem
import app.events.BoardTag
import app.graphics.PreviewBitmapTask
import app.hints.CaptureMetadata
import app.model.Note
import app.model.NoteContent
import app.geo.NoteId
import app.model.NoteImage
import app.model.PageId
import app.noteeditor.BoardPresenter
import app.noteeditor.CanvasPreviewView
import app.noteeditor.CaptureRequest
import app.noteeditor.CaptureResult
import app.noteeditor.CaptureViewModel
import app.noteeditor.PreviewUpdateTask
import app.notes.DebugImageEntry
import app.notes.SaveCaptureTask
import app.render.TintBitmapTask
import app.startup.DelayLambda
import app.target.BoardTarget
import app.target.CurrentBoardTarget
import app.target.NoBoardTarget
import app.thumbnails.ThumbnailSize
import app.tracking.CaptureTag
import app.tracking.ErrorLog
import app.util.ExceptionChecks
import app.util.Ids
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * switchId is fixed for the life of an instance; the primary constructor is private, so every
 * instance comes from one of the secondary constructors or from create.
 */
class CaptureSuspendLambda private constructor(val switchId: Int) {
    /**
     * The six slots below hold different values for each switchId. For id 0, context holds the
     * responder, callbacks the child coordinates, extras the Rect, and holder the scope passed to
     * create. A slot cast to the wrong type throws ClassCastException when the task runs.
     */
    var state: Any? = null
    var source: Any? = null
    var holder: Any? = null
    var context: Any? = null
    var callbacks: Any? = null
    var extras: Any? = null

    /**
     * Id 12 keeps all five values and leaves state null; create rebuilds it from the same slots
     * and ignores its argument.
     */
    constructor(view: ImageView, board: BoardPresenter, item: NoteDetailsItem, root: View, overlay: OverlayController) : this(12) {
        source = view
        holder = board
        context = item
        callbacks = root
        extras = overlay
    }

    /**
     * Id 3 fills all six slots; create copies them unchanged and never stores the argument.
     */
    constructor(
        view: CaptureCameraView,
        characteristics: CameraCharacteristics,
        device: CameraDevice,
        session: CameraCaptureSession,
        list: ArrayList<*>,
        surface: Surface,
    ) : this(3) {
        state = view
        source = characteristics
        holder = device
        context = session
        callbacks = list
        extras = surface
    }

    /**
     * Id 11 leaves holder null; create stores the coroutine scope there before runPreview reads
     * it.
     */
    constructor(
        pointerScope: j1.v_2,
        onPress: Function3<*, *, *, *>,
        firstCallback: Function1<*, *>,
        secondCallback: Function1<*, *>,
        thirdCallback: Function1<*, *>,
    ) : this(11) {
        state = pointerScope
        source = onPress
        context = firstCallback
        callbacks = secondCallback
        extras = thirdCallback
    }

    /**
     * Leaves state and holder null; ids 2, 8 and 13 are built through this form.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, switchId: Int) : this(switchId) {
        source = first
        context = second
        callbacks = third
        extras = fourth
    }

    /**
     * Used for ids 0 and 10, and for 13 when create falls through to its else branch.
     */
    constructor(first: Any?, second: Any?, third: Any?, switchId: Int) : this(switchId) {
        context = first
        callbacks = second
        extras = third
    }

    /**
     * Used for ids 4 to 7; only callbacks and extras are set here.
     */
    constructor(first: Any?, second: Any?, switchId: Int) : this(switchId) {
        callbacks = first
        extras = second
    }

    /**
     * Id 1; holder stays null until create supplies the scope that launches the duration scale
     * collector.
     */
    constructor(
        durationScale: Ref.ObjectRef<androidx.compose.ui.platform.n1_2?>,
        recomposer: Recomposer,
        lifecycleOwner: LifecycleOwner,
        observer: LifecycleEventObserver,
        view: View,
    ) : this(1) {
        state = durationScale
        source = recomposer
        context = lifecycleOwner
        callbacks = observer
        extras = view
    }

    /**
     * Id 9; create later puts its argument into context, and invokeSuspend reads that value as the
     * CoroutineScope whose Job it needs.
     */
    constructor(mutatorMutex: t.z_2, block: suspend () -> Any?) : this(9) {
        callbacks = mutatorMutex
        extras = block
    }

    /**
     * Loops until the scope in holder is no longer active, handling one event from the channel in
     * context per pass. An event goes on only if it is a v.j_2. The state in extras is read again
     * at each use, so a handler replaced while the loop waits takes effect at the next call.
     */
    private suspend fun collectSelection(): Any? {
        val channel = context as ReceiveChannel<Any?>
        val handlerState = extras as i0.y0_2
        var scope = holder as CoroutineScope
        while (scope.isActive) {
            val event = Ref.ObjectRef<Any?>()
            event.element = channel.receive()
            if (event.element !is v.j_2) {
                continue
            }
            (handlerState.value as v.t_2).b(scope, event.element as v.j_2)
            try {
                (callbacks as v.i0_2).a(n0_2(event, channel, null, 18))
                val handler = handlerState.value as v.t_2
                when (val current = event.element) {
                    is v.k_2 -> handler.c(scope, current)
                    is v.h_2 -> handler.a(scope)
                }
            } catch (e: CancellationException) {
                (handlerState.value as v.t_2).a(scope)
            }
        }
        return Unit
    }

    /**
     * Wraps the pointer scope in v.k0_2 and passes it, with the four callbacks and the scope from
     * holder, to k8.l_2.m; the result of that call is discarded.
     */
    private suspend fun runPreview(): Any? {
        val pointerScope = state as j1.v_2
        val scope = holder as CoroutineScope
        val pressScope = v.k0_2(pointerScope)
        k8.l_2.m(
            pointerScope,
            l2_2(
                pressScope,
                source as Function3<*, *, *, *>,
                scope,
                context as Function1<*, *>,
                callbacks as Function1<*, *>,
                extras as Function1<*, *>,
                null,
            ),
        )
        return Unit
    }

    /**
     * Shows a thumbnail for the item in context, reveals the title divider under the root view in
     * callbacks, and makes the image clickable through NoteClickListener.
     */
    private suspend fun setupImage(): Any? {
        val board = holder as BoardPresenter
        val view = source as ImageView
        // Loads at ThumbnailSize.SIZE_256 with the flag false; the bitmap is set as returned, so a
        // null result leaves the view empty but still visible.
        val bitmap = (board.repository as BoardRepository)
            .loadThumbnail((context as NoteDetailsItem).content, ThumbnailSize.SIZE_256, false)
        view.setImageBitmap(bitmap)
        view.visibility = View.VISIBLE
        val divider = (callbacks as View).findViewById<View>(R.id.divider_note_title)
        divider.visibility = View.VISIBLE
        view.setOnClickListener(NoteClickListener(board, extras as OverlayController, 5))
        return Unit
    }

    /**
     * Copies this template's slots into a new instance with the same switchId, except that any id
     * not listed becomes 13. Ids 0, 1, 5, 8, 10 and 11 store value in holder; ids 7 and 9 store it
     * in context; ids 2, 3, 4, 6, 12 and 13 ignore it.
     */
    fun create(value: Any?): CaptureSuspendLambda {
        when (switchId) {
            0 -> {
                val instance = CaptureSuspendLambda(context, callbacks, extras, 0)
                instance.holder = value
                return instance
            }
            1 -> {
                val instance = CaptureSuspendLambda(
                    state as Ref.ObjectRef<androidx.compose.ui.platform.n1_2?>,
                    source as Recomposer,
                    context as LifecycleOwner,
                    callbacks as LifecycleEventObserver,
                    extras as View,
                )
                instance.holder = value
                return instance
            }
            2 -> return CaptureSuspendLambda(source, context, callbacks, extras, 2)
            3 -> return CaptureSuspendLambda(
                state as CaptureCameraView,
                source as CameraCharacteristics,
                holder as CameraDevice,
                context as CameraCaptureSession,
                callbacks as ArrayList<*>,
                extras as Surface,
            )
            4 -> return CaptureSuspendLambda(callbacks, extras, 4)
            5 -> {
                val instance = CaptureSuspendLambda(callbacks, extras, 5)
                instance.holder = value
                return instance
            }
            6 -> return CaptureSuspendLambda(callbacks, extras, 6)
            7 -> {
                val instance = CaptureSuspendLambda(callbacks, extras, 7)
                instance.context = value
                return instance
            }
            8 -> {
                val instance = CaptureSuspendLambda(source, context, callbacks, extras, 8)
                instance.holder = value
                return instance
            }
            9 -> {
                val instance = CaptureSuspendLambda(callbacks as t.z_2, extras as suspend () -> Any?)
                instance.context = value
                return instance
            }
            10 -> {
                val instance = CaptureSuspendLambda(context, callbacks, extras, 10)
                instance.holder = value
                return instance
            }
            11 -> {
                val instance = CaptureSuspendLambda(
                    state as j1.v_2,
                    source as Function3<*, *, *, *>,
                    context as Function1<*, *>,
                    callbacks as Function1<*, *>,
                    extras as Function1<*, *>,
                )
                instance.holder = value
                return instance
            }
            12 -> return CaptureSuspendLambda(
                source as ImageView,
                holder as BoardPresenter,
                context as NoteDetailsItem,
                callbacks as View,
                extras as OverlayController,
            )
            else -> return CaptureSuspendLambda(context, callbacks, extras, 13)
        }
    }

    /**
     * Each call works on a fresh copy, so one template can be invoked many times, even
     * concurrently, without the runs sharing holder or context.
     */
    suspend fun invoke(value: Any?): Any? {
        return create(value).invokeSuspend()
    }

    /**
     * Dispatches on switchId; every branch returns Unit except 4 (an array), 6 (a CaptureResult or
     * null), 7 (the migrated data), 9 (the block's result) and 13 (the action's result).
     */
    suspend fun invokeSuspend(): Any? {
        when (switchId) {
            0 -> {
                val childCoordinates = callbacks as LayoutCoordinates
                val responder = context as o_2
                val scope = holder as CoroutineScope
                var layoutCoordinates = responder.q
                // If the responder's q coordinates are missing or detached, or the child is
                // detached, nothing is requested and Unit is returned.
                if (layoutCoordinates == null || !layoutCoordinates.isAttached) {
                    layoutCoordinates = null
                }
                if (layoutCoordinates == null || !childCoordinates.isAttached) {
                    return Unit
                }
                val childBounds = layoutCoordinates.localBoundingBoxOf(childCoordinates, false)
                // The child's bounds move the Rect into the responder's coordinates: a Rect of
                // (5,5,15,15) with the child at left 20 and top 30 becomes (25,35,35,45).
                val localRect = (extras as Rect).translate(Offset(childBounds.left, childBounds.top))
                // The request carries this coroutine's Job so that a later, smaller request can
                // join on it.
                val newRequest = Pair(localRect, scope.coroutineContext.job)
                val oldRequest = responder.s
                responder.s = newRequest
                // Example: with an old request of (0,0,100,100), a new one of (10,10,50,50) is
                // contained and waits; one of (90,90,120,120) has right 120 > 100 and is passed to
                // o_2.c at once.
                try {
                    // an older request whose area already contains this one is awaited instead of dispatched again
                    if (oldRequest != null &&
                        oldRequest.first.left <= localRect.left &&
                        oldRequest.first.top <= localRect.top &&
                        oldRequest.first.right >= localRect.right &&
                        oldRequest.first.bottom >= localRect.bottom
                    ) {
                        oldRequest.second.join()
                        // After the join, o_2.c runs only if responder.t still holds the old
                        // request.
                        if (responder.t === oldRequest) {
                            o_2.c(responder, newRequest, layoutCoordinates)
                        }
                    } else {
                        o_2.c(responder, newRequest, layoutCoordinates)
                    }
                } finally {
                    // Clears t only when it is the same pair as s, and clears s only while it
                    // still holds this request, so a newer request stored meanwhile is left in
                    // place.
                    val dispatched = responder.t
                    val received = responder.s
                    if (dispatched === received) {
                        responder.t = null
                    }
                    if (received === newRequest) {
                        responder.s = null
                    }
                }
                return Unit
            }
            1 -> {
                val observer = callbacks as LifecycleEventObserver
                val lifecycleOwner = context as LifecycleOwner
                val scope = holder as CoroutineScope
                // When the holder element is null, no collector is started and only recomposition
                // runs.
                var durationScaleJob: Job? = null
                try {
                    val durationScale = (state as Ref.ObjectRef<androidx.compose.ui.platform.n1_2?>).element
                    durationScaleJob = if (durationScale != null) {
                        val applicationContext = (extras as View).context.applicationContext
                        val scaleFlow = n2_2.a(applicationContext)
                        // The current scale is written before collecting starts, so the value is
                        // set even before the flow emits again.
                        durationScale.o.setValue(scaleFlow.value)
                        scope.launch {
                            scaleFlow.collect { durationScale.o.setValue(it) }
                        }
                    } else {
                        null
                    }
                    (source as Recomposer).runRecomposeAndApplyChanges()
                } finally {
                    // Runs when recomposition returns or throws, including on cancellation: it
                    // stops the scale collector and detaches the lifecycle observer.
                    durationScaleJob?.cancel()
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
                return Unit
            }
            2 -> {
                val queue = callbacks as ArrayBlockingQueue<Any>
                val processor = source as FrameProcessor
                processor.prepare()
                val reader = extras as ImageReader
                // Puts three buffers into the pool; require throws IllegalArgumentException if the
                // queue refuses one, so the queue needs room for three.
                for (i in 0 until 3) {
                    require(queue.offer(processor.createBuffer(reader)))
                }
                // Processes buffers until the channel in context is closed, then returns Unit.
                for (buffer in context as ReceiveChannel<Any>) {
                    try {
                        processor.process(buffer)
                    } finally {
                        // the buffer goes back to the pool whether or not processing succeeded
                        queue.offer(buffer)
                    }
                }
                return Unit
            }
            3 -> {
                (state as CaptureCameraView).startCapture(
                    source as CameraCharacteristics,
                    holder as CameraDevice,
                    context as CameraCaptureSession,
                    callbacks as ArrayList<*>,
                    extras as Surface,
                )
                return Unit
            }
            4 -> {
                // Keeps only images whose file exists and pairs each with a new random UUID; an
                // empty list gives an empty array.
                val imageFileManager = (callbacks as NoteDetailsDebugInfoFragment).imageFileManager
                val existing = (extras as List<NoteImage>).filter { imageFileManager.getFile(it).exists() }
                return existing.map { DebugImageEntry(it, UUID.randomUUID()) }.toTypedArray()
            }
            5 -> {
                val board = extras as BoardPresenter
                val view = callbacks as CanvasPreviewView
                val scope = holder as CoroutineScope
                // DelayLambda is launched without being awaited and runs alongside the loop below.
                scope.launch(block = DelayLambda(2, null, 2) as suspend CoroutineScope.() -> Unit)
                view.viewModel().awaitReady()
                val updates = board.updates as ReceiveChannel<*>
                val scale = w7.d_2.a
                var previewJob: Job? = null
                // Handles each update until board.updates is closed. Each update gets a lazy async
                // bitmap task on Dispatchers.Default, which does not start until something awaits
                // it, and a new update job.
                for (update in updates) {
                    val bitmap = view.viewModel().previewState.bitmap
                    val pending = scope.async(
                        Dispatchers.Default,
                        CoroutineStart.LAZY,
                        PreviewBitmapTask(bitmap, null, 1) as suspend CoroutineScope.() -> Bitmap?,
                    )
                    // The previous update job is cancelled before the next one launches, so only
                    // the job for the newest update keeps running.
                    previewJob?.cancel()
                    previewJob = scope.launch(
                        block = PreviewUpdateTask(view, board, pending, bitmap, scale, null) as suspend CoroutineScope.() -> Unit,
                    )
                }
                return Unit
            }
            6 -> {
                val request = extras as CaptureRequest
                val viewModel = callbacks as CaptureViewModel
                val boardService = viewModel.boardService
                val target = viewModel.target
                // Fresh page and note ids are made for each capture; the rendered bitmap is
                // returned in the result along with the saved note.
                try {
                    val content = NoteContent()
                    val pageId = PageId(Ids.newUuid())
                    val noteId = NoteId(Ids.newUuid())
                    val bitmap = viewModel.renderBitmap(request, content, noteId, pageId)
                    val metadata = CaptureMetadata(request.typeCode, pageId, noteId, request.hint)
                    // The save runs under NonCancellable, so it is not interrupted when the
                    // calling coroutine is cancelled.
                    val note = withContext(
                        NonCancellable,
                        SaveCaptureTask(viewModel, request, content, metadata, null) as suspend CoroutineScope.() -> Note,
                    )
                    // Captures with NoBoardTarget are saved but not added to capturedNotes.
                    if (target !is NoBoardTarget) {
                        viewModel.capturedNotes = viewModel.capturedNotes + note
                    }
                    // With automatic OCR on, only a note whose hint is missing, has no text, or
                    // has blank text is queued and processed.
                    if (viewModel.settingsRepository.awaitCurrent().performOcrAutomatically) {
                        val text = request.hint?.text
                        // notes without hint text are queued for text recognition
                        if (text == null || text.isBlank()) {
                            viewModel.pendingOcrNotes = viewModel.pendingOcrNotes + note
                            viewModel.processPendingOcr()
                        }
                    }
                    // CurrentBoardTarget resolves the board through the view model; NoBoardTarget
                    // gives null, and then no tags are added.
                    val board = when (target) {
                        is NoBoardTarget -> null
                        is CurrentBoardTarget -> viewModel.currentBoard()
                        is BoardTarget -> target.board
                    }
                    val tag = CaptureTag.fromCode(request.typeCode)
                    // Up to two tags may be added: one from the type code, if CaptureTag.fromCode
                    // finds one, and one mapped from the hint's style, if there is a hint.
                    if (board != null) {
                        if (tag != null) {
                            boardService.tagStore().add(BoardTag(board, tag))
                        }
                        val hint = request.hint
                        if (hint != null) {
                            boardService.tagStore().add(BoardTag(board, viewModel.tagMapper.map(hint.style)))
                        }
                    }
                    // Set only on the success path; a failure after the save leaves it unchanged.
                    viewModel.captureCompleted = true
                    return CaptureResult(note, content, bitmap)
                } catch (e: Exception) {
                    ExceptionChecks.rethrowIfFatal(e)
                    ErrorLog.log(e)
                    return null
                }
            }
            7 -> {
                var data = context
                val cleanUps = extras as ArrayList<suspend () -> Unit>
                // Migrations run in list order, and each sees the data left by the ones before.
                // Each migration that applies adds its cleanUp to extras, in the order applied. An
                // empty list returns context unchanged.
                for (migration in callbacks as List<DataMigration<Any?>>) {
                    if (migration.shouldMigrate(data)) {
                        cleanUps.add { migration.cleanUp() }
                        data = migration.migrate(data)
                    }
                }
                return data
            }
            8 -> {
                val channel = source as ReceiveChannel<Any?>
                val scope = holder as CoroutineScope
                // Example: if a, b and c are queued, the first pass receives a and also takes b,
                // launching for b; the second receives c and, finding nothing more, launches for
                // c.
                for (value in channel) {
                    // only the newest queued value is handled
                    val latest = channel.tryReceive().getOrNull() ?: value
                    // Launched jobs are never cancelled by later ones, so several may run at once
                    // in the holder scope.
                    scope.launch(
                        block = n0_2(latest, context as t.c_2, callbacks as i0.y0_2, extras as i0.y0_2, null, 15)
                            as suspend CoroutineScope.() -> Unit,
                    )
                }
                return Unit
            }
            9 -> {
                val mutatorMutex = callbacks as t.z_2
                // The !! throws NullPointerException when the scope in context has no Job.
                val job = (context as CoroutineScope).coroutineContext[Job]!!
                val mutator = t.y_2(job)
                val currentMutator = mutatorMutex.a
                while (true) {
                    val oldMutator = currentMutator.get()
                    if (oldMutator != null && 1 - 1 < 0) {
                        throw CancellationException("Current mutation had a higher priority")
                    }
                    // The compare-and-set retries until this mutator takes the slot from the
                    // occupant it read; that occupant's a is then cancelled.
                    if (currentMutator.compareAndSet(oldMutator, mutator)) {
                        oldMutator?.a?.cancel()
                        break
                    }
                }
                // The block runs while holding lock b, so it starts only after any block still
                // holding that lock has left it; its result is returned.
                return mutatorMutex.b.withLock {
                    try {
                        (extras as suspend () -> Any?)()
                    } finally {
                        // clear the slot unless another mutator has replaced this one
                        while (!currentMutator.compareAndSet(mutator, null) && currentMutator.get() === mutator) {
                        }
                    }
                }
            }
            10 -> return collectSelection()
            11 -> return runPreview()
            12 -> return setupImage()
            else -> {
                // One permit of board.semaphore is held while the action runs on extras;
                // withPermit releases it even if the action throws.
                val action = callbacks as suspend (Any?) -> Any?
                return (context as BoardPresenter).semaphore.withPermit { action(extras) }
            }
        }
    }

    companion object {
        @JvmStatic
        suspend fun applyBitmap(
            presenter: CanvasPreviewView,
            pending: Deferred<Bitmap?>,
            bitmap: Bitmap?,
            taskId: w7.f_2,
            color: Int,
            flag: Boolean,
        ) {
            // With sameColor true, no await and no tinting happen: the given bitmap is shown as
            // is, and only the generation and filter may change.
            val sameColor = color == presenter.viewModel().previewState.currentStyle().color
            var shown = bitmap
            var current = bitmap
            // The pending task is awaited only when flag is set and the color differs; otherwise
            // current stays the given bitmap.
            if (flag && !sameColor) {
                current = pending.await()
            }
            if (!sameColor && current != null) {
                // Returns early when the color is already applied and this bitmap was the last
                // source, so it is not tinted again.
                if (presenter.generation == color && current == presenter.scratchBitmap) {
                    return
                }
                // If the awaited result is null, shown stays the given bitmap untinted and
                // scratchBitmap becomes null.
                shown = withContext(
                    Dispatchers.Default,
                    TintBitmapTask(taskId, current, color, null) as suspend CoroutineScope.() -> Bitmap?,
                )
            }
            // The view is invalidated only when the displayed bitmap actually changes.
            if (shown != presenter.previewBitmap) {
                presenter.previewBitmap = shown
                presenter.invalidate()
            }
            presenter.scratchBitmap = current
            if (presenter.generation != color) {
                presenter.generation = color
                presenter.setBackgroundColor(color)
                // SRC_IN keeps the preview's alpha and paints its opaque pixels in the new color.
                presenter.preview.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                presenter.invalidate()
            }
        }
    }
}
