/*
 * Runs one of many small suspending bodies, chosen by an integer, over three untyped slots
 * (pending, argument, scope) and the receiver handed to invoke, with each body casting those
 * values to the types it needs. Most bodies return Unit, some return a computed value such as a
 * bitmap, and lookups that find nothing return null. Bodies that take a FlowCollector or
 * ProducerScope act as flow builders: they forward channel items, join flows, or bridge callback
 * APIs into a channel that awaitClose keeps open until the collector stops. Slot values must match
 * the chosen id, or the first cast throws ClassCastException.
 */
package app.work.tasks

import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.InputEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import api.ApiSuccess
import attribution.AttributionRegistrar
import board.BoardViewModel
import boardinfo.BoardInfoLoader
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import common.FileTrackerImpl
import common.MeasurementClient
import common.NoteSyncRequest
import app.content.OrientedBitmap
import common.SyncRequest
import common.UiEvent
import common.WidgetConfig
import database.AppDatabaseImpl
import editor.NoteEditViewModel
import events.AppEvent
import events.EventSource
import foundation.PendingAction
import gallery.NoteItem
import app.board3.NoteViewHolder
import geometry.Bounds
import app.enhance.data.ImageSize
import interaction.ActiveInteraction
import interaction.InactiveInteraction
import interaction.InteractionSource
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ConstraintsListener
import logging.ErrorLog
import model.BoardUuid
import model.ImageRef
import model.Note
import model.NoteUuid
import navigation.ScreenAction
import network.ConnectivityWatcher
import pinning.Pinnable
import repository.DecodedImage
import repository.ImageCleanup
import repository.ImageSizes
import repository.ImageSource
import repository.NoteRepositoryImpl
import repository.WidgetImageRepository
import scroll.ScrollResponder
import settings.SettingsSource
import sql.QueryRunner
import state.ConstraintsTracker
import state.MutableValue
import store.DataState
import store.DirectoryObserver
import store.FinalState
import store.ObserverHandle
import store.ReadFailedState
import store.StoreImpl
import store.UninitializedState
import store.UpdateMessage
import sync.BoardCleanup
import sync.SyncManager
import work.WorkItem

/**
 * Suspending task body; [taskId] selects which body runs.
 */
class AppSuspendTask(
    private val taskId: Int,
    private var pending: Any?,
    private var argument: Any?,
    private var scope: Any?,
) {

    /**
     * Each branch casts the receiver itself, so only ids 0, 11-13, 16, 19-21, 23 and 24 plus the
     * editor and board forwarders use it; any id outside 0 to 28, negatives included, falls to
     * revealBounds.
     */
    suspend operator fun invoke(receiver: Any?): Any? = when (taskId) {
        0 -> runWithScope(receiver as CoroutineScope)
        1 -> forwardEditorEvents(receiver as FlowCollector<UiEvent>)
        2 -> updateEditedNote()
        3 -> clearFocusAndNavigateUp()
        4 -> forwardBoardEvents(receiver as FlowCollector<UiEvent>)
        5 -> updateBoardNote()
        6 -> syncNote()
        7 -> showNoteImage()
        8 -> observeSetting(receiver as FlowCollector<Any?>)
        9 -> registerAttributionSource()
        10 -> listenForConstraints()
        11 -> emitBothFlows(receiver as FlowCollector<Any?>)
        12 -> watchConnectivity(receiver as ProducerScope<Any?>)
        13 -> decodeImage(receiver as CoroutineScope)
        14 -> deleteWidgetFiles()
        15 -> renderAllSizes()
        16 -> loadWidgetImage(receiver as Uri)
        17 -> loadImageForNote()
        18 -> deleteUnusedImage()
        19 -> emitStoreData(receiver as FlowCollector<Any?>)
        20 -> updateStore(receiver as CoroutineScope)
        21 -> watchFile(receiver as ProducerScope<Unit>)
        22 -> loadBoardDetails()
        23 -> emitLifecycleStates(receiver as ProducerScope<Lifecycle.State>)
        24 -> forwardAppEvents(receiver as FlowCollector<AppEvent>)
        25 -> syncWithWakeLock()
        26 -> runBoardQuery()
        27 -> runPinned()
        28 -> replaceInteraction()
        else -> revealBounds()
    }

    /**
     * The holder gets the current scope before the block stored in scope runs, so the block sees a
     * holder already bound to this coroutine.
     */
    private suspend fun runWithScope(coroutineScope: CoroutineScope): Any? {
        val holder = argument as ScopedReceiver
        holder.scope = coroutineScope
        (scope as suspend (ScopedReceiver) -> Any?)(holder)
        return Unit
    }

    /**
     * Events are forwarded one at a time in order; when events is a channel the loop suspends
     * between items and ends only when that channel is closed.
     */
    private suspend fun forwardEditorEvents(collector: FlowCollector<UiEvent>): Any? {
        for (event in (scope as NoteEditViewModel).events) {
            collector.emit(event)
        }
        return Unit
    }

    /**
     * The note id comes from argument, the board from the view model, and the String in scope is
     * passed as the third argument.
     */
    private suspend fun updateEditedNote(): Any? {
        val viewModel = pending as NoteEditViewModel
        (viewModel.noteRepository as NoteRepositoryImpl).updateNote(argument as NoteUuid, viewModel.boardUuid, scope as String)
        return Unit
    }

    private suspend fun clearFocusAndNavigateUp(): Any? {
        // focusedView is read before focus is cleared, so the later id check tests the view that
        // had focus when the task started.
        val fragment = argument as NoteDetailsFragment
        val focusedView = fragment.activity?.currentFocus
        if (focusedView != null) {
            focusedView.clearFocus()
            fragment.binding.noteText.requestFocus()
        }
        ViewGeometry.f(scope as View)
        // Navigation is skipped only when the focused view was the one with id ocr; with nothing
        // focused it always navigates up.
        if (focusedView == null || focusedView.id != R.id.ocr) {
            fragment.analytics.track(ScreenAction.NAVIGATE_UP)
            (fragment.navigator as AppNavigatorImpl).navigateUp()
        }
        return Unit
    }

    /**
     * These events also receive trySend in syncNote, so this is a channel and the loop finishes
     * only when it is closed.
     */
    private suspend fun forwardBoardEvents(collector: FlowCollector<UiEvent>): Any? {
        for (event in (scope as BoardViewModel).events) {
            collector.emit(event)
        }
        return Unit
    }

    private suspend fun updateBoardNote(): Any? {
        val viewModel = pending as BoardViewModel
        (viewModel.noteRepository as NoteRepositoryImpl).updateNote(argument as NoteUuid, viewModel.boardUuid, scope as String)
        return Unit
    }

    private suspend fun syncNote(): Any? {
        val viewModel = argument as BoardViewModel
        val events = viewModel.events
        // The request holds the single note id from scope.
        val result = viewModel.syncManager.sync(NoteSyncRequest(setOf(scope as NoteUuid), true, true))
        // trySend does not suspend; if the channel is closed or full the result is dropped without
        // an exception.
        events.trySend(result)
        return Unit
    }

    private suspend fun showNoteImage(): Any? {
        val holder = argument as NoteViewHolder
        val imageView = holder.binding.image as GrowingSquareImageView
        // The false flag is passed through to loadNoteImage; the bitmap is set on the view as soon
        // as it returns.
        val bitmap = (holder.imageRepository as WidgetImageRepository).loadNoteImage((scope as NoteItem).note, holder.imageSize, false)
        imageView.setImageBitmap(bitmap)
        return Unit
    }

    private suspend fun observeSetting(collector: FlowCollector<Any?>): Any? {
        val source = argument as SettingsSource
        // A failure of the initial load is reported and swallowed, so the change stream is still
        // collected.
        try {
            UiUtils.h(source.initialLoad)
        } catch (e: Exception) {
            MeasurementClient.reportError(e)
        }
        // A shared flow never completes, so this does not return.
        source.changes.collect { collector.emit(source.get(scope as String)) }
    }

    private suspend fun registerAttributionSource(): Any? {
        (pending as AttributionRegistrar).client.registerSource(argument as Uri, scope as InputEvent)
        return Unit
    }

    /**
     * Only controllers that report a constraint for this work item get a flow, and each flow is
     * fed by that controller's track call.
     */
    private suspend fun listenForConstraints(): Any? {
        val workItem = argument as WorkItem
        val flows = (pending as ConstraintsTracker).controllers
            .filter { it.hasConstraint(workItem) }
            .map { controller -> callbackFlow<Any?> { controller.track(this) } }
        val listener = scope as ConstraintsListener
        // combine emits a list of the latest value from every flow once each has emitted;
        // distinctUntilChanged passes on a list only when it differs from the previous one, so the
        // listener hears only real changes.
        combine(flows) { states -> states.toList() }
            .distinctUntilChanged()
            .collect { state -> listener.onConstraintsChanged(workItem, state) }
        return Unit
    }

    /**
     * The second flow is collected only after the first completes; if the first never completes,
     * nothing from scope is emitted.
     */
    private suspend fun emitBothFlows(collector: FlowCollector<Any?>): Any? {
        collector.emitAll(argument as Flow<Any?>)
        collector.emitAll(scope as Flow<Any?>)
        return Unit
    }

    private suspend fun watchConnectivity(producer: ProducerScope<Any?>): Any? {
        val manager = (scope as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val watcher = ConnectivityWatcher(manager, producer)
        watcher.register()
        // awaitClose keeps the flow alive while the watcher sends into the producer, and
        // unregisters it when the collector cancels or the channel closes.
        producer.awaitClose(watcher::unregister)
        return Unit
    }

    private suspend fun decodeImage(coroutineScope: CoroutineScope): Any? {
        val source = argument as ImageSource
        val resolver = scope as ContentResolver
        // Decoding and orientation reading run concurrently in the given scope; a null bitmap
        // makes the whole result null.
        val bitmapJob = coroutineScope.async { source.decodeBitmap(resolver) }
        val orientationJob = coroutineScope.async { source.readOrientation(resolver) }
        val bitmap = bitmapJob.await() ?: return null
        val orientation = orientationJob.await()
        return DecodedImage(OrientedBitmap(bitmap, orientation))
    }

    private suspend fun deleteWidgetFiles(): Any? {
        val repository = scope as WidgetImageRepository
        val prefixes = LinkedHashSet<String>()
        for (widgetId in argument as List<Int>) {
            // The set removes duplicate widget IDs.
            prefixes.add("widget-$widgetId")
        }
        // A missing or unreadable directory yields null here, which becomes an empty array and
        // deletes nothing.
        val files = repository.files.widgetDirectory().listFiles() ?: emptyArray()
        for (file in files) {
            for (prefix in prefixes) {
                // The character after the prefix must not be a digit. For ids [3, 3, 12] the
                // prefixes are widget-3 and widget-12; widget-3.png matches widget-3, a file named
                // exactly widget-3 matches because getOrNull returns null, and widget-12.png does
                // not match widget-1 because the next character is 2.
                if (file.name.startsWith(prefix) && file.name.getOrNull(prefix.length)?.isDigit() != true) {
                    (repository.fileTracker as FileTrackerImpl).delete(file)
                }
            }
        }
        return Unit
    }

    private suspend fun renderAllSizes(): Any? {
        for (size in ImageSizes.all) {
            // An IOException for one size is reported and the loop moves to the next size; other
            // exceptions propagate and stop the loop.
            try {
                (argument as WidgetImageRepository).loadNoteImage(scope as Note, size, true)
            } catch (e: IOException) {
                MeasurementClient.reportError(e)
            }
        }
        return Unit
    }

    private suspend fun loadWidgetImage(uri: Uri): Any? {
        val widget = scope as WidgetConfig
        val repository = argument as WidgetImageRepository
        val cached = repository.bitmapLoader.loadBitmap(uri)
        if (cached != null) {
            return cached
        }
        // Only the board lookup runs on the IO dispatcher; a missing board or missing board
        // content returns null and caches nothing.
        val boardUuid = withContext(Dispatchers.IO) { repository.findBoard(widget) } ?: return null
        val renderer = repository.boardRenderer
        val board = (repository.noteRepository as NoteRepositoryImpl).loadBoardContent(boardUuid) ?: return null
        val bitmap = renderer.render(board, repository.renderStyle, repository.renderOptions)
        // A freshly rendered bitmap is cached for the widget before being returned, so the next
        // call with this uri can be served by the loader.
        repository.cacheImage(widget, bitmap)
        return bitmap
    }

    private suspend fun loadImageForNote(): Any? {
        val repository = pending as WidgetImageRepository
        // No row yields null; executeAsOneOrNull throws if the query returns more than one row.
        val note = (repository.database as AppDatabaseImpl).noteQueries.selectByUuid(argument as NoteUuid).executeAsOneOrNull()
            ?: return null
        return repository.loadNoteImage(note, scope as ImageSize, false)
    }

    private suspend fun deleteUnusedImage(): Any? {
        val image = scope as ImageRef
        val cleanup = argument as ImageCleanup
        val tracker = cleanup.fileTracker
        val file = cleanup.files.imageFile(image)
        // The image is deleted only when its file is not open in the tracker and no stored record
        // still counts it as used.
        if (!(tracker as FileTrackerImpl).openFiles.contains(file)) {
            val queries = (cleanup.database as AppDatabaseImpl).imageQueries
            if (queries.countUsages(image).executeAsOne() <= 0L) {
                (cleanup.imageRepository as WidgetImageRepository).deleteImage(image)
            }
        }
        return Unit
    }

    private suspend fun emitStoreData(collector: FlowCollector<Any?>): Any? {
        val store = scope as StoreImpl
        // The first state is read in the store's own coroutine context.
        val startState = withContext(store.scope.coroutineContext) { store.readState() }
        // A data state is emitted at once, a read failure rethrows its error, and a final state
        // ends the flow with no emission.
        when (startState) {
            is DataState -> collector.emit(startState.value)
            is UninitializedState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is ReadFailedState -> throw startState.error
            is FinalState -> return Unit
        }
        // Collection starts before the cached states are read and stops on any completion, error
        // or cancel; takeWhile ends at a final state, and dropWhile skips by identity the exact
        // state already emitted above, so that value is not sent twice.
        collector.emitAll(
            store.cache.states
                .onStart { store.startCollecting() }
                .takeWhile { it !is FinalState }
                .dropWhile { it === startState }
                .map { if (it is ReadFailedState) throw it.error else (it as DataState).value }
                .onCompletion { store.stopCollecting() }
        )
        return Unit
    }

    private suspend fun updateStore(coroutineScope: CoroutineScope): Any? {
        val store = argument as StoreImpl
        val ack = CompletableDeferred<Any?>()
        // The message carries the transform from scope, the ack to complete, the current cached
        // state and the caller's context.
        val message = UpdateMessage(scope as suspend (Any?) -> Any?, ack, store.cache.currentState(), coroutineScope.coroutineContext)
        val writer = store.writer
        val result = writer.messages.trySend(message)
        if (result.isClosed) {
            // A closed channel rethrows its close cause, or a ClosedSendChannelException when it
            // closed normally; a send that fails for any other reason trips check and throws
            // IllegalStateException.
            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        check(result.isSuccess)
        // The first pending message starts the consumer.
        if (writer.pending.value.getAndIncrement() == 0) {
            writer.scope.launch { writer.processMessages() }
        }
        // The caller suspends until the writer completes ack, and that value is the result.
        return ack.await()
    }

    private suspend fun watchFile(producer: ProducerScope<Unit>): Any? {
        val file = scope as File
        val listener: (String?) -> Unit = { changedName ->
            if (changedName == file.name) {
                producer.trySend(Unit)
            }
        }
        // The !! throws if the file has no parent; canonicalizing lets equal directories share one
        // observer.
        val path = file.parentFile!!.canonicalFile.path
        // Observers are shared per directory under the lock, and watching starts only when the
        // first listener is added.
        synchronized(DirectoryObserver.lock) {
            val observer = DirectoryObserver.observers.getOrPut(path) { DirectoryObserver(path) }
            observer.listeners.add(listener)
            if (observer.listeners.size == 1) {
                observer.startWatching()
            }
        }
        val handle = ObserverHandle(path, 0, listener)
        // The initial Unit gives collectors an emission before any file event arrives.
        producer.send(Unit)
        producer.awaitClose { handle.dispose() }
        return Unit
    }

    private suspend fun loadBoardDetails(): Any? {
        val boardUuid = scope as BoardUuid
        val loader = argument as BoardInfoLoader
        val boardInfo = (loader.noteRepository as NoteRepositoryImpl).loadBoardInfo(boardUuid)
        val boardId = boardUuid.toString()
        // The remote fetch runs after the local load; any non-success response counts as no index
        // file.
        val response = loader.api.call { service -> service.fetchIndexFile(boardId) }
        val indexFile = if (response is ApiSuccess) response.data as IndexFileResponse else null
        if (boardInfo == null && indexFile == null) {
            ErrorLog.log("Failed to load any board info")
        } else {
            // State updates when at least one part was found, so either side of the pair may be
            // null.
            loader.state.value = Pair(boardInfo, indexFile)
        }
        return Unit
    }

    private suspend fun emitLifecycleStates(producer: ProducerScope<Lifecycle.State>): Any? {
        val lifecycle = scope as Lifecycle
        val observer = object : LifecycleEventObserver {
            var attached = false

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (attached) {
                    producer.trySend(source.lifecycle.currentState)
                }
            }
        }
        // The current state is sent before the observer is added.
        producer.send(lifecycle.currentState)
        lifecycle.addObserver(observer)
        // attached turns true only after addObserver, so the catch-up events the lifecycle
        // delivers during registration are ignored and the state just sent is not repeated.
        observer.attached = true
        producer.awaitClose { lifecycle.removeObserver(observer) }
        return Unit
    }

    private suspend fun forwardAppEvents(collector: FlowCollector<AppEvent>): Any? {
        for (event in (scope as EventSource).events) {
            collector.emit(event)
        }
        return Unit
    }

    private suspend fun syncWithWakeLock(): Any? {
        val syncManager = argument as SyncManager
        // When syncing is not possible, the task returns without taking the wake lock.
        if (!syncManager.canSync()) {
            return Unit
        }
        val wakeLock = syncManager.wakeLock
        val request = scope as SyncRequest
        // The timeout of 30,000 ms releases the lock even if the sync hangs; the finally block
        // releases it on success or failure.
        wakeLock.acquire(TimeUnit.SECONDS.toMillis(30L))
        try {
            syncManager.sync(request)
        } finally {
            try {
                wakeLock.release()
            } catch (e: RuntimeException) {
                // The lock may already have been released.
            }
        }
        return Unit
    }

    private suspend fun runBoardQuery(): Any? {
        val queries = ((pending as BoardCleanup).database as AppDatabaseImpl).boardQueries
        QueryRunner.execute(queries.notesOnBoard(argument as BoardUuid))
        withContext(Dispatchers.IO) {}
        return Unit
    }

    private suspend fun runPinned(): Any? {
        // With no current value, the action runs without a pin; otherwise the pin is released
        // after the action, even when the action throws.
        val handle = (scope as MutableValue<Pinnable?>).value?.pin()
        try {
            (argument as PendingAction).run()
        } finally {
            handle?.release()
        }
        return Unit
    }

    private suspend fun replaceInteraction(): Any? {
        val source = scope as InteractionSource?
        val state = argument as MutableValue<ActiveInteraction?>
        val current = state.value
        // Any active interaction is ended and cleared before the new one starts, so the source
        // sees the end event before the start; with a null source only the state changes.
        if (current != null) {
            val end = InactiveInteraction(current)
            source?.emit(end)
            state.value = null
        }
        val start = ActiveInteraction()
        source?.emit(start)
        state.value = start
        return Unit
    }

    private suspend fun revealBounds(): Any? {
        (pending as ScrollResponder).bringIntoView(argument as Bounds, scope as Bounds)
        return Unit
    }
}
