/*
 * Adapts incoming flow values by branching on the integer kind fixed at construction; each branch
 * reads first, second and third with its own meaning and casts. Kinds 6, 7, 8 and 9 keep
 * per-collection state in Ref objects that the secondary constructors place in second, so one
 * instance must serve only one collection at a time. Kinds 1 and 4 share collectList. Kind 1 turns
 * import results into library boards and failure dialogs through handleImportFailure, and kind 4
 * feeds an adapter. Kind 3 runs animateToAnchor, which always finishes through
 * settleToNearestAnchor, even on failure.
 */
package app.archive

import app.content.ErrorReporter
import app.geo.ItemId
import app.library.ArchiveTooNew
import app.library.ArchiveTooOld
import app.library.BoardSource
import app.library.TormeRaCoroutine
import app.library.CorruptedArchive
import app.library.CouldNotReadUri
import app.library.ImportErrorAlertId
import app.library.InvalidArchiveResult
import app.library.LibraryBoard
import app.library.LibraryViewModel
import app.library.PendingUpload
import app.library.SuccessResult
import app.library.UnknownErrorResult
import app.library.WrongImageTypeResult
import app.note.Board
import app.note.SyncState
import app.remoteconfig.RemoteConfigRepository
import app.scope.attachedScope
import app.scope.awaitStarted
import app.ui2.ImageTextConfig
import app.util2.showFragment
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import lambdas.SuspendLambdaGroup
import galbevel.GalbeVelAdapter
import mapping.ValueMapper

// One collector type shared by several flows; [kind] selects the behaviour in emit.
class SwitchingFlowCollector(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : FlowCollector<Any?> {

    /**
     * The parameters are reordered so that first is always the downstream collector, second the
     * shared BooleanRef and third the predicate, which is the layout that kind 6 in emit expects.
     */
    constructor(
        passing: Ref.BooleanRef,
        downstream: FlowCollector<Any?>,
        predicate: suspend (Any?) -> Boolean,
    ) : this(downstream, passing, predicate, 6)

    /**
     * As with the other secondary constructors, the downstream collector moves to first and the
     * IntRef counter to second, and owner is passed through as third for the kind 7 handoff.
     */
    constructor(
        count: Ref.IntRef,
        downstream: FlowCollector<Any?>,
        owner: Any?,
    ) : this(downstream, count, owner, 7)

    /**
     * The accumulator ObjectRef keeps the running value between emissions, so the starting value
     * must already be in it before collection begins.
     */
    constructor(
        accumulator: Ref.ObjectRef<Any?>,
        operation: suspend (Any?, Any?) -> Any?,
        downstream: FlowCollector<Any?>,
    ) : this(downstream, accumulator, operation, 8)

    /**
     * The SuspendLambdaGroup built here wraps downstream and becomes third, while context becomes
     * second, matching the reads made by the kind 9 (else) branch.
     */
    constructor(
        downstream: FlowCollector<Any?>,
        context: CoroutineContext,
    ) : this(zp.a_2.m(context), context, SuspendLambdaGroup(28, downstream, null), 9)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val downstream = first as FlowCollector<Any?>
                val context = second as CoroutineContext
                // withContext runs the mapping lambda in the given context and returns its result,
                // so the mapped value is emitted downstream from the collector's own context
                // rather than from the one passed in.
                val mapped = withContext(
                    context,
                    ContextLambdaGroup(value as w5.c_2, third as ValueMapper, null, 0)
                )
                downstream.emit(mapped)
            }
            1 -> collectList(value as List<*>)
            2 -> {
                val downstream = first as FlowCollector<Any?>
                val name = second as String
                // For example, with third = {A, C} and boards A, B, C, this emits (name, [A, C]),
                // keeping the list's order.
                val filtered = (value as List<*>).filter { board ->
                    (third as Set<*>).contains((board as Board).uuid)
                }
                downstream.emit(Pair(name, filtered))
            }
            3 -> animateToAnchor(value as Map<*, *>)
            4 -> collectList(value as List<*>)
            5 -> {
                val downstream = first as FlowCollector<Any?>
                val remoteConfig = (second as RemoteConfigRepository).remoteConfig
                val key = third as String
                val text = remoteConfig.g.b(key).d()
                // An empty config string is turned into null, so downstream sees null for a key
                // with no usable text instead of "".
                downstream.emit(if (text.length == 0) null else text)
            }
            6 -> {
                // Once the flag is set, every later value passes straight through without testing
                // the predicate. For example, with predicate x < 3 and input 1, 2, 5, 1, the
                // output is 5, 1.
                if ((second as Ref.BooleanRef).element) {
                    (first as FlowCollector<Any?>).emit(value)
                    return
                }
                val predicate = third as suspend (Any?) -> Boolean
                if (!predicate(value)) {
                    (second as Ref.BooleanRef).element = true
                    (first as FlowCollector<Any?>).emit(value)
                }
            }
            7 -> {
                val downstream = first as FlowCollector<Any?>
                val count = second as Ref.IntRef
                // The shared counter is increased on every emission before the check. When the
                // check holds, the value, downstream and third go to xp.g1_2.d with this
                // continuation, and emit stays suspended until that call resumes it.
                if (++count.element >= 1) {
                    suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                        xp.g1_2.d(downstream, value, third, continuation)
                        COROUTINE_SUSPENDED
                    }
                    return
                }
                downstream.emit(value)
            }
            8 -> {
                val accumulator = second as Ref.ObjectRef<Any?>
                // This acts as a running fold. With a sum operation and a start of 0, inputs 1 and
                // 2 emit 1 and then 3.
                val operation = third as suspend (Any?, Any?) -> Any?
                accumulator.element = operation(accumulator.element, value)
                (first as FlowCollector<Any?>).emit((second as Ref.ObjectRef<Any?>).element)
            }
            else -> {
                val context = second as CoroutineContext
                val emitLambda = third as SuspendLambdaGroup
                // The block returns whatever yp.b_2.d returns, so this emit either completes
                // immediately or stays suspended until that call resumes the continuation.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    yp.b_2.d(context, value, first, emitLambda, continuation)
                }
            }
        }
    }

    suspend fun collectList(results: List<*>) {
        when (kind) {
            1 -> {
                val boardUuids = third as Ref.ObjectRef<List<ItemId>>
                val viewModel = second as LibraryViewModel
                val existingBoards = viewModel.boardItemsById
                (first as CoroutineScope).ensureActive()
                viewModel.awaitStarted()
                // The first batch is recognised by an empty uuid list. Only that batch records its
                // uuids, and those uuids decide which board TormeRaCoroutine is launched for after
                // the loop.
                val isFirstBatch = boardUuids.element.isEmpty()
                if (isFirstBatch) {
                    boardUuids.element = results.map { (it as BoardSource).boardUuid }
                }
                for (result in results) {
                    result as BoardSource
                    val pending = result as? PendingUpload
                    val board = if (pending != null) {
                        LibraryBoard(
                            pending.uuid,
                            null,
                            pending.progress,
                            pending.startTime,
                            pending.name ?: "",
                            false,
                            null,
                            viewModel.selectedBoards.contains(pending.uuid),
                            false,
                            SyncState.NONE,
                            null,
                            false
                        )
                    } else {
                        null
                    }
                    if (board == null) {
                        // The remove happens even when the result is skipped next. After the first
                        // batch, a non-pending result is handled only if its board was already in
                        // the map.
                        val shown = existingBoards.remove(result.boardUuid) != null
                        if (!isFirstBatch && !shown) continue
                        val alertId = when (result) {
                            is PendingUpload, is SuccessResult -> null
                            is CouldNotReadUri -> ImportErrorAlertId.INVALID_INTENT
                            is InvalidArchiveResult -> ImportErrorAlertId.INVALID_ARCHIVE
                            is ArchiveTooNew -> ImportErrorAlertId.ARCHIVE_TOO_NEW
                            is WrongImageTypeResult -> ImportErrorAlertId.WRONG_IMAGE_TYPE
                            is ArchiveTooOld -> ImportErrorAlertId.UNKNOWN
                            is CorruptedArchive -> ImportErrorAlertId.UNKNOWN
                            is UnknownErrorResult -> ImportErrorAlertId.UNKNOWN
                            else -> throw NoWhenBranchMatchedException()
                        }

                        // Success and pending results map to null, so only failures reach logging
                        // and the dialog. Only UnknownErrorResult carries an exception to report.
                        if (alertId != null) {
                            (result as? UnknownErrorResult)?.exception?.let {
                                ErrorReporter.logError(it, "Import failed by unknown error")
                            }
                            // awaitStarted is called again for each failure, right before its
                            // dialog is shown.
                            viewModel.awaitStarted()
                            handleImportFailure(viewModel, alertId)
                        }
                    } else {
                        // A pending upload is stored or replaced under its uuid, so repeated
                        // batches update its progress instead of adding duplicates.
                        existingBoards[(result as PendingUpload).uuid] = board
                    }
                }
                viewModel.updateUi()
                // The launch waits 300 ms after updateUi, and the coroutine is started in the view
                // model's attached scope, not in this collection.
                delay(300.toDuration(DurationUnit.MILLISECONDS))
                val boardUuid = boardUuids.element.first()
                viewModel.attachedScope.launch(block = TormeRaCoroutine(viewModel, boardUuid, null))
            }
            else -> {
                val adapter = second as GalbeVelAdapter
                val itemsSet = first as Ref.BooleanRef
                // The first call passes null as a second argument and sets the shared flag, so
                // every later batch uses the one-argument setItems.
                if (itemsSet.element) {
                    adapter.setItems(results)
                } else {
                    adapter.setItems(results, null)
                    itemsSet.element = true
                }
                // yield lets other coroutines run after the items are set and before the postponed
                // enter transition is started.
                yield()
                (third as GalbeVelFragment).startPostponedEnterTransition()
            }
        }
    }

    private fun handleImportFailure(
        viewModel: LibraryViewModel,
        errorAlertId: ImportErrorAlertId,
    ) {
        // The cast throws ClassCastException when the primary fragment is not a LibraryFragment.
        val fragment = viewModel.primaryFragment as LibraryFragment
        val dialog = fragment.boardImportFailedDialog
        val args = ImageTextConfig().also { config ->
            config.setStartTextRes(R.string.common_importFailed_title)
            config.setEndTextRes(
                when (errorAlertId) {
                    ImportErrorAlertId.INVALID_INTENT -> {
                        R.string.common_importFailedInvalidIntent_text
                    }
                    // Invalid archives and unknown errors share one message, and collectList also
                    // maps ArchiveTooOld and CorruptedArchive to UNKNOWN.
                    ImportErrorAlertId.INVALID_ARCHIVE,
                    ImportErrorAlertId.UNKNOWN ->
                        R.string.library_theArchiveCouldNotBeImported_text
                    ImportErrorAlertId.ARCHIVE_TOO_NEW -> R.string.library_theArchiveIsTooNew_text
                    ImportErrorAlertId.WRONG_IMAGE_TYPE -> R.string.library_wrongImageType_text
                }
            )
            // Only the too-new case gets a trailing action label, and its trailingText is cleared
            // to null so the resource is used.
            if (errorAlertId == ImportErrorAlertId.ARCHIVE_TOO_NEW) {
                config.trailingTextRes = R.string.library_openPlayStore_action
                config.trailingText = null
            }
        }
        dialog.showFragment(args, 8)
    }

    suspend fun animateToAnchor(anchors: Map<*, *>) {
        try {
            // The IllegalArgumentException is thrown inside the try block, so a missing anchor
            // also goes through settleToNearestAnchor before it propagates.
            val offset = h8.j_2.r(first, anchors)
                ?: throw IllegalArgumentException(
                    "The target value must have an associated anchor."
                )
            val state = second as f0.m2_2<Any?>
            state.a(offset, third as t.h_2<Float>)
        } catch (t: Throwable) {
            // Settling runs before the rethrow, and the original throwable is passed on unchanged,
            // cancellation included.
            settleToNearestAnchor(anchors)
            throw t
        }
        settleToNearestAnchor(anchors)
    }

    // Sets the current value to the anchor lying at the current offset, if any.
    private fun settleToNearestAnchor(anchors: Map<*, *>) {
        val state = second as f0.m2_2<Any?>
        // Keys count as a match when they lie within 0.5 of this offset. At 100.3, an anchor keyed
        // 100 matches (difference 0.3); at 100.6, nothing matches and state.c.value is passed back
        // unchanged.
        val currentOffset = (state.g_2.value as Number).toFloat()
        val anchor = anchors.filterKeys { offset ->
            abs((offset as Number).toFloat() - currentOffset) < 0.5f
        }.values.firstOrNull() ?: state.c.value
        state.c(anchor)
    }
}
