/*
 * Bundles many unrelated suspend tasks behind one suspend function value: each instance keeps an
 * integer kind and four untyped slots, and invoke dispatches on the kind to a private method that
 * casts those slots to the types it needs. The secondary constructors fix the kind or reorder
 * arguments, so what first through fourth hold differs from kind to kind and must match the casts
 * in the chosen method. Some kinds create further instances: collectLocations builds a kind 14
 * producer for callbackFlow, and launchSharing builds a kind 23 handler that collectLatest calls
 * for each sharing command. Any kind without its own branch goes to invokeOrSwitchContext.
 */
package androidx.lifecycle

import account.AccountApi
import account.AccountRequests
import app.capture.l_2
import app.capture.n_2
import actions.ScreenshotTask
import app.analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.MutableState
import archive.ArchiveImporter
import board.BoardEditor
import board.BoardNoteItem
import board.DeferredAction
import board.FlowTransform
import board.LocalBoardStore
import board.NoteCardHolder
import boards.BoardRef
import boards.BoardScreenState
import boards.BoardSelection
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.location.LocationRequest
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.BottomSheetFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.widget.common.WidgetUpdater
import common.FileCacheImpl
import common.ItemFilter
import common.Logs
import debug.NoteDebugInfo
import debug.NoteDebugInfoArgs
import details.NoteDetailsTask
import details.NoteImageHolder
import details.NoteImageItem
import diagnostics.Diagnostics
import editing.ContextHolder
import editing.NoteEditState
import editing.NoteEditViewModel
import events.ScreenView
import importer.FilterAction
import importer.ImportArchiveTask
import importing.ImportProgress
import injection.RepositoryComponent
import instrumentation.Instrumentation
import app.work.tasks.v_2
import jobs.BoardTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.DONE
import kotlinx.coroutines.flow.internal.NO_VALUE
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import location.LocationClient
import logging.Logger
import model.Attachment
import app.geo.ItemId
import model.NoteDrawing
import app.geo.NoteId
import model.NoteImage
import network.JsonRequest
import observers.ChannelObserver
import org.json.JSONObject
import repository.AppDatabaseImpl
import repository.ImageRepository
import repository.LocationProvider
import repository.LocationRefUpdate
import repository.LocationStage
import repository.LocationUpdatesCallback
import screenshot.PixelCopyCallback
import store.ItemStore
import store.StoredEntry
import tracing.NoOpTrace
import tracing.Trace
import tracking.ChangeTracker
import u.f0_2
import utils.sendAll
import utils.setVisible
import app.board.work.h0_2
import app.board.work.h_2
import app.board.work.i_2
import app.board.work.k0_2
import app.board.work.k_2
import app.state2.j_2
import xp.x_2
import zp.c_2
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.time.Instant
import java.time.temporal.ChronoField
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/** Shared suspend block; [kind] picks which of the bundled tasks runs. */
class n0_2 private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : suspend (Any?) -> Any? {

    /**
     * Fills only the third slot, leaving the rest null, so it fits kinds whose methods read
     * nothing but third, such as 8 (openDebugInfo) and 25 (observeChanges).
     */
    constructor(kind: Int, third: Any?) : this(kind, null, null, third, null)

    /**
     * Always kind 0, laid out as runWhenStateAtLeast reads it: lifecycle in first, minimum state
     * in second, block in third.
     */
    constructor(lifecycle: r_2, minState: q_2, block: suspend CoroutineScope.() -> Any?) :
        this(0, lifecycle, minState, block, null)

    /**
     * Always kind 3, and it reorders its arguments into slots: pendingResult becomes first,
     * context second, appWidgetIds third and updater fourth, the order updateWidgets casts.
     */
    constructor(
        updater: WidgetUpdater,
        pendingResult: BroadcastReceiver.PendingResult?,
        context: Context,
        appWidgetIds: IntArray
    ) : this(3, pendingResult, context, appWidgetIds, updater)

    /**
     * The declared parameter order differs from the slot order, so callers must pass values in
     * this order. The third slot is typed as a Function2, matching the cast in
     * invokeOrSwitchContext.
     */
    constructor(first: Any?, fourth: Any?, second: Any?, third: Function2<*, *, *>, kind: Int) :
        this(kind, first, second, third, fourth)

    /**
     * Same slot mapping as the constructor above, with fourth placed first in the argument list;
     * only the static type of third differs.
     */
    constructor(fourth: Any?, first: Any?, second: Any?, third: Any?, kind: Int) :
        this(kind, first, second, third, fourth)

    /**
     * Leaves fourth null, so kinds built this way must not read the fourth slot.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) :
        this(kind, first, second, third, null)

    /**
     * Leaves first and fourth null; kinds such as 2, 4 and 5 read only second and third.
     */
    constructor(second: Any?, third: Any?, kind: Int) : this(kind, null, second, third, null)

    /**
     * Always kind 19. onDrag goes into second and block into third, which is the order
     * runDragGestures casts them in when it builds its n_2.
     */
    constructor(source: k0_2, block: Function3<*, *, *>, onDrag: Function1<*, *>) :
        this(19, source, onDrag, block, null)

    /**
     * Always kind 23, the per-command handler that launchSharing creates. initialValue in third is
     * either emitted on STOP_AND_RESET_REPLAY_CACHE or, when it is NO_VALUE, causes the replay
     * cache to be cleared.
     */
    constructor(upstream: Flow<Any?>, shared: MutableSharedFlow<Any?>, initialValue: Any?) :
        this(23, upstream, shared, initialValue, null)

    /**
     * Always kind 24. The fourth slot holds the initial value that launchSharing passes on to
     * every kind 23 handler it creates.
     */
    constructor(
        started: SharingStarted,
        upstream: Flow<Any?>,
        shared: MutableSharedFlow<Any?>,
        initialValue: Any?
    ) : this(24, started, upstream, shared, initialValue)

    /**
     * The argument p1 is read only by kinds that need a receiver or an element, namely 0, 6, 14,
     * 17 to 20, 22, 23 and 25; every other kind ignores it. A slot or argument of the wrong type
     * fails with ClassCastException inside the selected method.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Any?): Any? = when (kind) {
        0 -> runWhenStateAtLeast(p1 as CoroutineScope)
        1 -> loadThumbnail()
        2 -> removeItems()
        3 -> updateWidgets()
        4 -> logBaseScreenView()
        5 -> logBottomSheetScreenView()
        // Kinds 6 and 14 are meant to run as producer blocks, so p1 is the ProducerScope whose
        // channel receives their values.
        6 -> importArchive(p1 as ProducerScope<Any?>)
        7 -> saveNote()
        8 -> openDebugInfo()
        9 -> loadContentImage()
        10 -> storeEditImage()
        11 -> storeEditDrawingImage()
        12 -> exportAttachments()
        13 -> collectLocations()
        14 -> produceLocationUpdates(p1 as ProducerScope<Any?>)
        15 -> animateToTarget()
        16 -> updateStore()
        17 -> handlePointerInput(p1 as v_2)
        18 -> dragUntilStopped(p1 as h0_2)
        19 -> runDragGestures(p1 as v_2)
        20 -> updateName(p1 as AccountApi)
        21 -> fetchJson()
        22 -> onDebounceResult(p1 as ChannelResult<Any?>)
        23 -> applySharingCommand(p1 as SharingCommand)
        24 -> launchSharing()
        25 -> observeChanges(p1 as FlowCollector<Any?>)
        26 -> enqueueBoardTask()
        27 -> enqueueBoardRefTask()
        else -> invokeOrSwitchContext()
    }

    /**
     * Runs the stored block on a fresh m0_2 dispatcher. A t_2 is built first from the lifecycle,
     * minimum state, the dispatcher's q field and the parent job, and its a() runs in finally, so
     * it is called whether the block returns, throws or is cancelled.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun runWhenStateAtLeast(scope: CoroutineScope): Any? {
        // A scope with no Job fails here, before any dispatcher or t_2 exists, so there is nothing
        // to clean up.
        val job = scope.coroutineContext[Job]
            ?: throw IllegalStateException("when[State] methods should have a parent job")
        val dispatcher = m0_2()
        val controller = t_2(first as r_2, second as q_2, dispatcher.q, job)
        try {
            return withContext(dispatcher, third as suspend CoroutineScope.() -> Any?)
        } finally {
            controller.a()
        }
    }

    /**
     * Sets the card's bitmap on the caller's context. An item with an image loads that content
     * sized to the view's maximum bounds; otherwise a picture is loaded for the note itself.
     * isLoading is cleared and the callback in third runs only after the bitmap is set, so if
     * loading throws, both are skipped and isLoading stays true.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun loadThumbnail(): Any? {
        val item = first as BoardNoteItem
        val image = item.image
        val holder = second as NoteCardHolder
        if (image != null) {
            val imageView = holder.imageView()
            val imageStore = holder.imageStore
            val contentId = image.contentId
            val maxWidth = holder.imageView().maxWidth
            val maxHeight = holder.imageView().maxHeight
            val repository = imageStore as ImageRepository
            val size = repository.targetSize(maxWidth, maxHeight)
            imageView.setImageBitmap(repository.loadImage(contentId, size, false))
        } else {
            val imageView = holder.imageView()
            val imageStore = holder.imageStore
            imageView.setImageBitmap((imageStore as ImageRepository).loadNoteImage(item.note))
        }
        holder.isLoading = false
        (third as () -> Unit).invoke()
        return Unit
    }

    /**
     * Removes items one at a time and stops at the first removal that returns false. In that case
     * removeAll on the local store is never reached, so the store is bulk-cleared only when every
     * removal succeeded. An empty set skips the loop and calls removeAll straight away.
     */
    private suspend fun removeItems(): Any? {
        val editor = third as BoardEditor
        val items = second as Set<*>
        for (item in items) {
            if (!editor.removeItem(item as ItemId, 45)) {
                return Unit
            }
        }
        (editor.store as LocalBoardStore).removeAll(items)
        return Unit
    }

    /**
     * Refreshes the given widget ids. Whether or not update throws, the broadcast's pending result
     * is finished in finally.
     */
    private suspend fun updateWidgets(): Any? {
        val pendingResult = first as BroadcastReceiver.PendingResult?
        try {
            (fourth as WidgetUpdater).update(third as IntArray)
        } finally {
            if (pendingResult != null) {
                // An IllegalStateException from finish is logged instead of rethrown, so it cannot
                // replace an exception already thrown by update.
                try {
                    pendingResult.finish()
                } catch (e: IllegalStateException) {
                    Logger.instance.logError(e)
                }
            }
        }
        return Unit
    }

    /**
     * Logs a screen view that carries the fragment's own parameters; the bottom-sheet variant
     * below logs the same event with an empty map.
     */
    private suspend fun logBaseScreenView(): Any? {
        val fragment = second as BaseFragment
        val analytics = fragment.analytics
        val screenName = third as String
        val parameters = fragment.getScreenViewParameters()
        (analytics as AnalyticsTracker).log(ScreenView(screenName, parameters))
        return Unit
    }

    private fun logBottomSheetScreenView(): Any? {
        val fragment = second as BottomSheetFragment
        val analytics = fragment.analytics
        val screenName = third as String
        (analytics as AnalyticsTracker).log(ScreenView(screenName, emptyMap()))
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun importArchive(scope: ProducerScope<Any?>): Any? {
        val importer = second as ArchiveImporter
        val uri = third as Uri
        val tracer = Instrumentation.tracer
        val trace: Trace
        if (tracer != null) {
            trace = tracer.startTrace("ArchiveImporterImpl", "importArchive", true)
        } else {
            // Without a tracer the problem is reported and the import still runs under NoOpTrace,
            // so tracing never blocks an import.
            Diagnostics.report("No implementation has been set yet")
            trace = NoOpTrace
        }
        try {
            val importId = ItemId(Instrumentation.newId())
            // Drops the sub-second part so the start time has whole-second precision; a start
            // 5.734 s into a minute is recorded as 5 s.
            val startedAt = Instant.now().with(ChronoField.NANO_OF_SECOND, 0L)
            scope.trySend(ImportProgress(importId, null, 0.0f, startedAt))
            val result = withContext(
                Dispatchers.IO,
                ImportArchiveTask(importer, trace, importId, scope, startedAt, uri, null)
                    as suspend CoroutineScope.() -> Any?
            )
            scope.send(result)
        } catch (e: Throwable) {
            trace.fail(e)
            throw e
        } finally {
            trace.end()
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun saveNote(): Any? {
        val loadingJob = third as Job
        val noteId = second as NoteId
        val fragment = first as NoteDetailsFragment
        val loadingIndicator = fragment.loadingIndicator
        try {
            withContext(
                NonCancellable,
                NoteDetailsTask(fragment.viewModel, noteId, null, 1) as suspend CoroutineScope.() -> Any?
            )
        } finally {
            // cancelAndJoin suspends, and in an already cancelled coroutine it would throw at
            // once. Wrapping it in NonCancellable makes sure the loading job is really stopped
            // before the indicator is hidden.
            withContext(NonCancellable) { loadingJob.cancelAndJoin() }
            loadingIndicator.setVisible(false)
        }
        // Reached only when the save did not throw; a failed save hides the indicator but does not
        // open the note.
        fragment.openNote(noteId, false)
        return Unit
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private suspend fun openDebugInfo(): Any? {
        val fragment = third as NoteDetailsFragment
        val contract = fragment.noteDebugInfoContract
        val noteId = fragment.currentNoteId()
        val window = fragment.requireActivity().window
        // Capture the current window content into a bitmap of the decor view's size.
        val view = window.peekDecorView()
        val width: Int
        val height: Int
        // Uses the decor view's size once it has been laid out; before that it falls back to the
        // display size from the deprecated getSize call, which is why DEPRECATION is suppressed.
        if (view != null && view.isLaidOut) {
            width = view.width
            height = view.height
        } else {
            val point = Point()
            val windowManager = window.windowManager
            windowManager.defaultDisplay.getSize(point)
            width = point.x
            height = point.y
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // PixelCopyCallback resumes this continuation with either the bitmap or null, and the copy
        // request delivers its callback on the main looper.
        val screenshot = suspendCancellableCoroutine<Bitmap?> { continuation ->
            PixelCopy.request(
                window,
                null,
                bitmap,
                PixelCopyCallback(continuation, bitmap),
                Handler(Looper.getMainLooper())
            )
        }
        var debugInfo: NoteDebugInfo? = null
        // A failed capture still opens the debug screen, only with null debug info.
        if (screenshot != null) {
            debugInfo = withContext(
                Dispatchers.Default,
                ScreenshotTask(fragment.viewModel, screenshot, null, 19)
                    as suspend CoroutineScope.() -> NoteDebugInfo?
            )
        }
        fragment.pushFragment(contract, NoteDebugInfoArgs(noteId, debugInfo))
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun loadContentImage(): Any? {
        val contentId = (second as NoteImageItem).contentId
        val holder = first as NoteImageHolder
        try {
            ViewGeometry.g(holder.imageView)
            val imageView = holder.imageView
            val viewModel = holder.viewModel
            val width = imageView.width
            val height = holder.imageView.height
            imageView.setImageBitmap(viewModel.loadImage(contentId, width, height))
            (third as () -> Unit).invoke()
        } catch (e: IOException) {
            Logs.warn(e, "Could not load the note image for content UUID %s", contentId)
            holder.imageLoad = null
        }
        return Unit
    }

    /**
     * Stores the edited image next to the state's current image. Exceptions are passed to the
     * trace and rethrown, and the trace is ended either way.
     */
    private suspend fun storeEditImage(): Any? {
        val trace: Trace = NoOpTrace
        val state = first as NoteEditState
        val noteId = state.note.id
        val viewModel = second as NoteEditViewModel
        val image = third as NoteImage
        String.format(Locale.ROOT, "storeNoteEditImage(%s)", noteId)
        if (Instrumentation.tracer == null) {
            Diagnostics.report("No implementation has been set yet")
        }
        try {
            (viewModel.imageStore as ImageRepository).storeImage(image, state.image)
        } catch (e: Throwable) {
            trace.fail(e)
            throw e
        } finally {
            trace.end()
        }
        return Unit
    }

    /**
     * Drawing counterpart of storeEditImage: it writes the drawing together with the state's
     * drawing image, using the same trace handling.
     */
    private suspend fun storeEditDrawingImage(): Any? {
        val trace: Trace = NoOpTrace
        val state = first as NoteEditState
        val noteId = state.note.id
        val viewModel = second as NoteEditViewModel
        val drawing = third as NoteDrawing
        String.format(Locale.ROOT, "storeNoteEditDrawingImage(%s)", noteId)
        if (Instrumentation.tracer == null) {
            Diagnostics.report("No implementation has been set yet")
        }
        try {
            (viewModel.imageStore as ImageRepository).storeDrawingImage(drawing, state.drawingImage)
        } catch (e: Throwable) {
            trace.fail(e)
            throw e
        } finally {
            trace.end()
        }
        return Unit
    }

    /**
     * Exports each attachment and adds the file to the file cache. An exception stops the loop,
     * but files already added stay cached.
     */
    private suspend fun exportAttachments(): Any? {
        for (attachment in second as List<*>) {
            val repository = third as ImageRepository
            val fileCache = repository.fileCache
            val file = repository.attachments.exportFile(attachment as Attachment)
            (fileCache as FileCacheImpl).add(file)
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun collectLocations(): Any? {
        val provider = fourth as LocationProvider
        val updates = callbackFlow(
            n0_2(first as LocationClient, second as LocationRequest, 14)
                as suspend ProducerScope<Any?>.() -> Unit
        )
        val started = x_2(updates, LocationStage(provider, null, 0), 2)
        val transformed = FlowTransform(started, 6, provider)
        val tracked = x_2(transformed, LocationRefUpdate(2, third as Ref.ObjectRef<*>, null), 2)
        val finished = x_2(tracked, LocationStage(provider, null, 1), 1)
        finished.collect()
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun produceLocationUpdates(scope: ProducerScope<Any?>): Any? {
        val client = second as LocationClient
        val callback = LocationUpdatesCallback(0, scope)
        try {
            val task = client.requestLocationUpdates(third as LocationRequest, callback, Looper.getMainLooper())
            UiUtils.h(task)
        } catch (e: Exception) {
            Logs.error(e)
            scope.close()
        }
        // The DeferredAction runs once the channel closes, whether the collector stopped or the
        // request failed, and it receives the same client and callback that were registered.
        scope.awaitClose(DeferredAction(client, 9, callback) as () -> Unit)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun animateToTarget(): Any? {
        val animatable = first as Animatable<Any?, *>
        if (fourth == animatable.targetValue) {
            return Unit
        }
        // The spec and the listener are read from MutableState when the call runs, so the latest
        // values are used. The listener gets the final value only after animateTo returns
        // normally; a cancelled animation throws and skips it.
        val animationSpec = (second as MutableState<AnimationSpec<Any?>>).value
        animatable.animateTo(fourth, animationSpec)
        val listener = (third as MutableState<((Any?) -> Unit)?>).value
        listener?.invoke(animatable.value)
        return Unit
    }

    private suspend fun updateStore(): Any? {
        // The FilterAction fills pending with change events while the store update runs. They are
        // sent to store.changes only after update returns, and the result is the stored entries
        // mapped to their values.
        val store = first as ItemStore
        val pending = ArrayList<Any?>()
        val stored = store.update(FilterAction(second as Set<*>, pending, third as ItemFilter, 10)) as Set<*>
        store.changes.sendAll(pending)
        return stored.map { (it as StoredEntry).value }
    }

    private suspend fun handlePointerInput(pointerScope: v_2): Any? {
        // Passes the current coroutine context along with the three slots to f0_2, and hands the
        // result to the pointer scope's L.
        pointerScope.L(f0_2(coroutineContext, first as c_2, second as j_2, third as MutableState<*>, null))
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun dragUntilStopped(dragScope: h0_2): Any? {
        val latestEvent = second as Ref.ObjectRef<Any?>
        while (true) {
            val event = latestEvent.element
            if (event is k_2 || event is h_2) {
                return Unit
            }
            val delta = event as? i_2
            if (delta != null) {
                dragScope.b(delta.b, delta.c)
            }
            // Writing each received event back into the reference lets the caller see the event
            // that ended the drag. receive suspends until the next event and throws if the channel
            // is closed first.
            latestEvent.element = (third as ReceiveChannel<*>).receive()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runDragGestures(pointerScope: v_2): Any? {
        // coroutineScope returns only after every child the n_2 block launches has finished.
        coroutineScope(
            n_2(first as k0_2, pointerScope, third as Function3<*, *, *>, second as Function1<*, *>, null)
                as suspend CoroutineScope.() -> Any?
        )
        return Unit
    }

    /**
     * Builds a JSON body with firstName and lastName from the two string slots and returns
     * whatever the API call returns.
     */
    private suspend fun updateName(api: AccountApi): Any? {
        val requests = first as AccountRequests
        val firstName = second as String
        val lastName = third as String
        val body = requests.jsonBody("firstName" to firstName, "lastName" to lastName)
        return api.updateName(body)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchJson(): Any? {
        val onError = third as suspend (String) -> Unit
        try {
            val connection = (first as JsonRequest).url.openConnection() as HttpsURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            for ((key, value) in fourth as Map<*, *>) {
                connection.setRequestProperty(key as String, value as String)
            }
            try {
                val responseCode = connection.responseCode
                // Any other status reports its code instead; a 404 gives the message "Bad response
                // code: 404".
                if (responseCode == 200) {
                    val inputStream = connection.inputStream
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val builder = StringBuilder()
                    reader.use {
                        while (true) {
                            // Lines are joined without separators, which JSON parsing tolerates
                            // because newlines are only whitespace.
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        }
                    }
                    inputStream.close()
                    val json = JSONObject(builder.toString())
                    (second as suspend (JSONObject) -> Unit).invoke(json)
                    return Unit
                }
                onError.invoke("Bad response code: $responseCode")
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            val message = e.message
            onError.invoke(message ?: e.toString())
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun onDebounceResult(result: ChannelResult<Any?>): Any? {
        val lastValue = second as Ref.ObjectRef<Any?>
        val downstream = third as FlowCollector<Any?>
        if (result.isSuccess) {
            lastValue.element = result.getOrThrow()
        } else {
            val cause = result.exceptionOrNull()
            if (cause != null) {
                throw cause
            }
            val pending = lastValue.element
            if (pending != null) {
                downstream.emit(if (pending !== NULL) pending else null)
            }
            lastValue.element = DONE
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun applySharingCommand(command: SharingCommand): Any? {
        val shared = second as MutableSharedFlow<Any?>
        when (command) {
            SharingCommand.START -> (first as Flow<Any?>).collect(shared)
            SharingCommand.STOP -> {}
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                // NO_VALUE means no initial value was given, so the replay cache is cleared;
                // otherwise the initial value is emitted with tryEmit, which does not suspend.
                if (third === NO_VALUE) {
                    shared.resetReplayCache()
                } else {
                    shared.tryEmit(third)
                }
            }
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun launchSharing(): Any? {
        val upstream = second as Flow<Any?>
        val shared = third as MutableSharedFlow<Any?>
        val started = first as SharingStarted
        if (started === SharingStarted.Eagerly) {
            upstream.collect(shared)
            return Unit
        }
        if (started !== SharingStarted.Lazily) {
            // distinctUntilChanged removes repeated commands, and collectLatest cancels the
            // running command's handler whenever a different command arrives.
            started.command(shared.subscriptionCount)
                .distinctUntilChanged()
                .collectLatest(n0_2(upstream, shared, fourth) as suspend (SharingCommand) -> Unit)
            return Unit
        }
        shared.subscriptionCount.first { it > 0 }
        upstream.collect(shared)
        return Unit
    }

    private suspend fun observeChanges(collector: FlowCollector<Any?>): Any? {
        // Emits the tracker each time it reports a change. The conflated channel is seeded with
        // Unit so the first emission happens at once, and changes that arrive while the collector
        // is busy collapse into a single emission.
        val tracker = third as ChangeTracker
        val channel = Channel<Unit>(Channel.CONFLATED)
        channel.trySend(Unit)
        val observer = ChannelObserver(channel)
        tracker.addObserver(observer)
        try {
            for (change in channel) {
                collector.emit(tracker)
            }
        } finally {
            // Removing the observer in finally detaches it on cancellation as well, since the loop
            // otherwise runs for as long as the channel stays open.
            tracker.removeObserver(observer)
        }
        return Unit
    }

    private suspend fun enqueueBoardTask(): Any? {
        // Runs a BoardTask on the database task runner for the current board. The selected note id
        // is null when nothing is selected.
        val database = (fourth as RepositoryComponent).database
        val board = (first as BoardScreenState).content.board
        val selection = second as BoardSelection?
        val selectedNoteId = if (selection != null) selection.target.noteId else null
        val noteId = third as NoteId
        (database as AppDatabaseImpl).taskRunner().run(BoardTask(board, selectedNoteId, noteId))
        return Unit
    }

    private suspend fun enqueueBoardRefTask(): Any? {
        // Runs a BoardTask that carries the item list from one board reference to another.
        val database = (fourth as RepositoryComponent).database
        val from = first as BoardRef
        val to = second as BoardRef
        val items = third as List<*>
        (database as AppDatabaseImpl).taskRunner().run(BoardTask(from, to, items))
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun invokeOrSwitchContext(): Any? {
        val value = fourth
        val result = (first as suspend (Any?) -> Any?).invoke(value)
        if (result != null) {
            return result
        }
        val holder = second as ContextHolder
        return withContext(
            holder.context as CoroutineContext,
            l_2(holder, third as Function2<*, *, *>, value, null, 13) as suspend CoroutineScope.() -> Any?
        )
    }
}
