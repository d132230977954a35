/*
 * Packs several small suspend bodies into one class, picked by kind in invokeSuspend: kind 0
 * assembles CaptureDetails from capture, note and board queries, kind 1 loads a thumbnail row,
 * kind 2 keeps the most accurate Location, kinds 3, 4 and 6 return Booleans, and kind 5 runs a
 * blocking block that job completion can interrupt. invoke always goes through create, which
 * builds a fresh instance with the same kind and captured value, so the receiver itself is never
 * run. For kinds 0 and 1 the new instance keeps the receiver's subject; every other kind takes the
 * invoked argument as subject.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import android.location.Location
import androidx.compose.ui.platform.r_2
import androidx.lifecycle.q_2
import collectors.MapCollector
import coroutines.CoroutineHelpers
import coroutines.Scope
import coroutines.ThreadState
import datastore.StoreData
import datastore.StoreState
import ids.CaptureUuid
import ids.ItemUuid
import ids.TypedUuid
import mappers.ColumnMapper
import migration.MigrationDefaults
import model.CaptureDetails
import model.CaptureLocation
import prefs.Preferences
import queries.BoardByUuidQuery
import queries.CaptureByUuidQuery
import app.notes2.CaptureNotesQuery
import queries.CaptureRow
import queries.CaptureRowMapper
import queries.NoteQueryMapper
import app.notes2.NoteRowMapper
import queries.QueryMapper
import queries.ThumbnailByUuidQuery
import queries.ThumbnailMapper
import results.QueryResult
import rows.ListCollector
import storage.AppDatabase
import thumbnails.ThumbnailUuid
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.y_2

/**
 * Suspend lambda whose [kind] selects one of several bodies in [invokeSuspend].
 */
class SyncTaskLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Selects the body; any value outside 0 to 6 is built as kind 7 by create and handled by the
     * else branch of invokeSuspend.
     */
    val kind: Int
    /**
     * Fixed for the lifetime of the instance and copied into every instance create builds; each
     * kind casts it to the type its body needs.
     */
    val captured: Any?
    var subject: Any? = null

    constructor(kind: Int, captured: Any?, completion: Continuation<Any?>?) : super(2, completion) {
        this.kind = kind
        this.captured = captured
    }

    /**
     * Used by create for kinds 0 and 1, where subject is the loader holding the database and the
     * id is what gets looked up.
     */
    constructor(subject: Any?, id: TypedUuid, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.subject = subject
        this.captured = id
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            // Kinds 0 and 1 ignore value and carry the receiver's subject over.
            0 -> SyncTaskLambda(subject, captured as CaptureUuid, continuation, 0)
            1 -> SyncTaskLambda(subject, captured as ThumbnailUuid, continuation, 1)
            2 -> SyncTaskLambda(2, captured, continuation).also { it.subject = value }
            3 -> SyncTaskLambda(3, captured, continuation).also { it.subject = value }
            4 -> SyncTaskLambda(4, captured, continuation).also { it.subject = value }
            5 -> SyncTaskLambda(5, captured, continuation).also { it.subject = value }
            6 -> SyncTaskLambda(6, captured, continuation).also { it.subject = value }
            else -> SyncTaskLambda(7, captured, continuation).also { it.subject = value }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val completion = p2 as Continuation<*>
        return when (kind) {
            2 -> {
                // Kind 2 only updates the best-location holder, so its body's result is dropped
                // and Unit is returned.
                val lambda = create(p1, completion) as SyncTaskLambda
                lambda.invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> (create(p1, completion) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        var capture: Any? = null
        when (kind) {
            0 -> {
                val database = (subject as CaptureDetailsLoader).database
                val appDatabase = database as AppDatabase
                val uuid = captured as CaptureUuid
                val captureQueries = appDatabase.captureQueries
                val rowMapper = QueryMapper(CaptureRowMapper(), 12, captureQueries)
                // Null when no capture has this uuid; capture then stays null and the method
                // returns null.
                val row = CaptureByUuidQuery(captureQueries, uuid, rowMapper).executeAsOneOrNull() as CaptureRow?
                if (row != null) {
                    val latitude = row.latitude
                    val longitude = row.longitude
                    val location: CaptureLocation?
                    if (latitude != null && longitude != null) {
                        location = CaptureLocation(
                            latitude,
                            longitude,
                            row.featureName,
                            row.thoroughfare,
                            row.subThoroughfare,
                            row.locality,
                            row.subLocality,
                            row.adminArea,
                            row.subAdminArea,
                            row.postalCode,
                            row.countryCode,
                            row.countryName,
                            row.addressLines ?: emptyList()
                        )
                    } else {
                        location = null
                    }
                    val noteQueries = appDatabase.noteQueries
                    val notesQuery = CaptureNotesQuery(noteQueries, uuid, NoteQueryMapper(NoteRowMapper(), 22, noteQueries), 0)
                    // Notes and board rows come from the same AppDatabase and are wrapped
                    // read-only before going into CaptureDetails.
                    val notes = Collections.unmodifiableList(
                        (notesQuery.execute(ListCollector(ArrayList<Any?>(), 7, notesQuery)) as QueryResult).value as List<*>
                    )
                    val boardQueries = appDatabase.boardQueries
                    val boardUuid = row.boardUuid
                    val boardQuery = BoardByUuidQuery(boardQueries, boardUuid, QueryMapper(ColumnMapper(2), 29, boardQueries))
                    val board = Collections.unmodifiableMap(
                        (boardQuery.execute(MapCollector(2, boardQuery)) as QueryResult).value as Map<*, *>
                    )
                    capture = CaptureDetails(row.uuid, row.capturedAt, row.name, row.width, row.height, location, notes, board)
                }
            }
            1 -> {
                val thumbnailQueries = ((subject as ThumbnailLoader).database as AppDatabase).thumbnailQueries
                val thumbnailUuid = captured as ThumbnailUuid
                capture = ThumbnailByUuidQuery(thumbnailQueries, thumbnailUuid, ThumbnailMapper(thumbnailQueries, 6, false))
                    .executeAsOneOrNull()
            }
            2 -> {
                // Keeps the most accurate location seen so far.
                val location = subject as Location
                val accuracy = location.accuracy
                val best = captured as y_2
                val current = best.o as Location?
                if (accuracy < (current?.accuracy ?: Float.MAX_VALUE)) {
                    best.o = location
                }
                capture = Unit
            }
            3 -> {
                val state = subject as StoreState
                // True only for StoreData whose version does not exceed the captured state's: 3
                // against 5 gives true, 6 against 5 false, and any other StoreState gives false.
                capture = state is StoreData && state.version <= (captured as StoreState).version
            }
            4 -> {
                val names = (subject as Preferences).asMap().keys.map { it.name }
                @Suppress("UNCHECKED_CAST")
                val keySet = captured as Set<String>
                // The ALL_KEYS set is matched by identity and yields true unchecked; any other set
                // yields true when at least one of its keys is missing from the stored preference
                // names, so an empty set yields false.
                capture = if (keySet === MigrationDefaults.ALL_KEYS) true else keySet.any { it !in names }
            }
            5 -> {
                // Runs the block on the current thread, interrupting it when the scope's job is cancelled.
                val context = (subject as Scope).context
                val block = captured as r_2
                try {
                    val threadState = ThreadState()
                    // Registers threadState as a completion handler on the context's job and
                    // stores the returned handle on threadState.
                    threadState.cancelHandle = CoroutineHelpers.invokeOnCompletion(CoroutineHelpers.job(context), true, threadState)
                    val state = ThreadState.STATE
                    while (true) {
                        val current = state.get(threadState)
                        // A nonzero state other than 2 or 3 goes to ThreadState.invalidState;
                        // state 0 is retried until its compareAndSet succeeds.
                        if (current != 0) {
                            if (current != 2 && current != 3) {
                                ThreadState.invalidState(current)
                            }
                        } else if (!state.compareAndSet(threadState, current, 0)) {
                            continue
                        }
                        try {
                            // The block's value is returned directly, skipping capture, and
                            // clearInterrupt runs whether the block returns or throws.
                            return block.invoke()
                        } finally {
                            threadState.clearInterrupt()
                        }
                    }
                } catch (e: InterruptedException) {
                    // Turns an interrupt into a CancellationException that keeps the
                    // InterruptedException as its cause.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                }
            }
            // True when the set lacks the captured ItemUuid, so an empty set always gives true.
            6 -> capture = !(subject as Set<*>).contains(captured as ItemUuid)
            else -> capture = (subject as q_2).a(captured as q_2)
        }
        return capture
    }
}
