/*
 * Turns one input into a result, choosing among ten behaviours by the kind number and reading its
 * captured first, second and third values differently in each. Kinds 0 to 4 drain a database
 * cursor into the collection captured as first and return that same collection wrapped in
 * QueryResult.Value. Kind 5 caches computed values in a concurrent map, guarded by a storage
 * manager's lock. Kinds 6 to 8 add analytics events to an event builder, and any other kind logs a
 * captured error. The three AssertionError helpers serve only kind 5 and use first as its storage
 * manager.
 */
package app.archive

import app.capture.ExportLookupBlock
import a6.SqlCursor
import an.Function1
import android.util.Size
import app.board.BoardBundleExporter
import app.board.BoardFileExporter
import app.board.CaptureZipExporter
import com.quaranix.postit.archiver.model.PostItArchiveModel
import fp.LockBasedStorageManager
import app.analytics.EventBuilder
import app.analytics.ListChangeTrigger
import app.analytics.ListType
import app.analytics.SkippedState
import app.ui2.BoardSource
import h8.AnalyticsValues
import hn.addEvent
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import crashreporting.ErrorPolicy
import app.board.layout.ValueMapper
import app.telemetry.LogBuilder
import mm.Pair
import mm.Unit
import app.geo.BoardId
import app.geo.CaptureDetails
import app.callback.EmptyCoroutineContext
import up.runBlocking
import app.board.export.ExportCaptureEntry
import app.board.export.ZipCaptureEntry
import app.notes2.BoardCaptureQuery
import app.notes2.BoardNoteOcrQuery
import app.notes2.CaptureExportRow
import app.notes2.OcrRequest
import app.notes2.SelectCapturesForExport
import app.notes2.ZipExportCapture
import app.outcome.QueryResult
import app.content.NoteColor

/**
 * Function object whose behaviour is selected by [kind]; the captured values are
 * interpreted by the matching branch of [invoke].
 */
class ArchiveRecordMapper(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Builds the error but does not throw it, so the caller can throw it or hand it on; the
     * message names the input and the storage manager, and the stack trace is passed through
     * sanitizeStackTrace before it is returned.
     */
    fun inconsistentKey(input: Any?, oldValue: Any?): AssertionError {
        val error = AssertionError(
            "Inconsistent key detected. " + fp.j_2.COMPUTING + " is expected, was: " + oldValue +
                ", most probably race condition detected on input " + input + " under " +
                (first as LockBasedStorageManager)
        )
        LockBasedStorageManager.sanitizeStackTrace(error)
        return error
    }

    fun raceCondition(input: Any?, oldValue: Any?): AssertionError {
        val error = AssertionError(
            "Race condition detected on input " + input + ". Old value is " + oldValue +
                " under " + (first as LockBasedStorageManager)
        )
        LockBasedStorageManager.sanitizeStackTrace(error)
        return error
    }

    /**
     * Reports a failed cache removal and keeps the removal failure as the cause, so the original
     * computation error is not what surfaces.
     */
    fun unableToRemove(input: Any?, cause: Throwable): AssertionError {
        val error = AssertionError("Unable to remove " + input + " under " + (first as LockBasedStorageManager), cause)
        LockBasedStorageManager.sanitizeStackTrace(error)
        return error
    }

    /**
     * Each branch casts its captured values to fixed types, so a kind created with values of other
     * types fails with ClassCastException when invoked.
     */
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            // Collects the transformed rows of a query into the given set
            0 -> {
                val cursor = input as SqlCursor
                val collection = first as LinkedHashSet<Any?>
                // Rows are read until next() reports false; an empty cursor returns the captured
                // collection unchanged. Because it is a LinkedHashSet, duplicate mapped values are
                // stored once and the first-seen order is kept.
                while (cursor.next().value) {
                    collection.add((second as ValueMapper).invoke((third as w5.c_2).a.invoke(cursor)))
                }
                QueryResult.Value(collection)
            }
            1 -> {
                val cursor = input as SqlCursor
                val set = first as TreeSet<Any?>
                while (cursor.next().value) {
                    // Each row makes its own blocking call through runBlocking, so this loop holds
                    // the calling thread until every row's lookup has finished.
                    val row = (second as BoardCaptureQuery).a.invoke(cursor) as ZipExportCapture
                    val id = row.id
                    val createdAt = row.createdAt
                    val exporter = third as CaptureZipExporter
                    val exportValue =
                        (runBlocking(EmptyCoroutineContext, ExportLookupBlock(exporter, row, null, 11)) as Number).toInt()
                    val size = Size(row.width, row.height)
                    // The TreeSet keeps entries in its own sort order, not the cursor's order, and
                    // drops any entry it compares as equal to one already present.
                    set.add(ZipCaptureEntry(id, createdAt, exportValue, size))
                }
                QueryResult.Value(set)
            }
            2 -> {
                val cursor = input as SqlCursor
                val list = first as ArrayList<Any?>
                while (cursor.next().value) {
                    val row = (second as BoardCaptureQuery).a.invoke(cursor) as SelectCapturesForExport
                    val exporter = third as BoardFileExporter
                    val details =
                        runBlocking(EmptyCoroutineContext, ExportLookupBlock(exporter, row, null, 13)) as CaptureDetails
                    val latitude = row.latitude
                    // A placemark is only exported when both coordinates are present
                    val placemark = if (latitude != null) {
                        val longitude = row.longitude
                        if (longitude != null) {
                            PostItArchiveModel.Placemark(
                                latitude, longitude, row.placeName, row.isoCountryCode, row.country, row.postalCode,
                                row.thoroughfare, row.subThoroughfare, row.locality, row.subLocality,
                                row.administrativeArea, row.subAdministrativeArea, row.areasOfInterest ?: emptyList()
                            )
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    // Processing time and version are always attached, even when the placemark
                    // above is null.
                    val info = PostItArchiveModel.Capture.ProcessingInfo(row.processingTime, row.processingVersion)
                    list.add(
                        PostItArchiveModel.Capture(
                            row.id, row.boardId, row.fileName, row.width, row.height, details,
                            row.createdAt, row.source, info, placemark
                        )
                    )
                }
                QueryResult.Value(list)
            }
            3 -> {
                val cursor = input as SqlCursor
                val list = first as ArrayList<Any?>
                while (cursor.next().value) {
                    val row = (second as BoardNoteOcrQuery).a.invoke(cursor) as OcrRequest
                    // All OCR entries take the same captured board id rather than reading one from
                    // the row.
                    val boardId = third as BoardId
                    list.add(PostItArchiveModel.OcrRequest(row.id, boardId, row.createdAt, row.status, row.text))
                }
                QueryResult.Value(list)
            }
            4 -> {
                val cursor = input as SqlCursor
                val set = first as TreeSet<Any?>
                while (cursor.next().value) {
                    val row = (second as BoardCaptureQuery).a.invoke(cursor) as CaptureExportRow
                    val exporter = third as BoardBundleExporter
                    val exportValue =
                        (runBlocking(EmptyCoroutineContext, ExportLookupBlock(exporter, row, null, 14)) as Number).toInt()
                    // The four text fields of the row are combined into one label before the entry
                    // is added.
                    val label = BoardSource.buildLabel(row.title, row.subtitle, row.caption, row.description)
                    set.add(ExportCaptureEntry(row.id, row.createdAt, row.height, row.width, exportValue, label))
                }
                QueryResult.Value(set)
            }
            // Memoized lookup: values are computed and cached under the storage manager's lock
            5 -> {
                val storageManager = first as LockBasedStorageManager
                val lock = storageManager.lock
                val cache = second as ConcurrentHashMap<Any?, Any?>
                // Lookups first skip the lock: any stored value other than null or the COMPUTING
                // marker is returned straight away, from the bottom of this branch.
                val cached = cache[input]
                val nullValue = pp.j_2.a
                val computing = fp.j_2.COMPUTING
                // A missing key, or one still marked COMPUTING, is re-read under the lock, so only
                // one computation for a key runs at a time.
                if (cached == null || cached === computing) {
                    lock.lock()
                    try {
                        var current = cache[input]
                        val recursionWasDetected = fp.j_2.RECURSION_WAS_DETECTED
                        // Finding COMPUTING under the lock means this key's computation has not
                        // finished. recursionDetected decides whether to return at once; if the
                        // code goes on, the marker is treated as RECURSION_WAS_DETECTED, so the
                        // next check runs as well.
                        if (current === computing) {
                            val recursion = storageManager.recursionDetected("", input)
                            if (!recursion.p) {
                                return recursion.q
                            }
                            current = recursionWasDetected
                        }
                        if (current === recursionWasDetected) {
                            val recursion = storageManager.recursionDetected("", input)
                            if (!recursion.p) {
                                return recursion.q
                            }
                        }
                        // For a key that was computed earlier, the stored nullValue sentinel is
                        // turned back into null for the caller.
                        if (current != null) {
                            pp.j_2.k(current)
                            return if (current === nullValue) null else current
                        }
                        var raceError: AssertionError? = null
                        try {
                            // The COMPUTING marker is placed before the compute function runs, so
                            // a nested lookup of the same key can detect it.
                            cache[input] = computing
                            val value = (third as Function1<Any?, Any?>).invoke(input)
                            // A null result is stored as nullValue, because a ConcurrentHashMap
                            // cannot hold null. For example, computing key "a" that returns null
                            // stores nullValue, and later calls return null without taking the
                            // lock.
                            val oldValue = cache.put(input, value ?: nullValue)
                            // Anything other than COMPUTING in the slot means the entry changed
                            // during the computation. That error is remembered so the catch below
                            // handles it on its own.
                            if (oldValue !== computing) {
                                val error = raceCondition(input, oldValue)
                                raceError = error
                                throw error
                            }
                            return value
                        } catch (e: Throwable) {
                            // For errors that pp.j_2.i accepts, the COMPUTING marker is removed
                            // and the error is rethrown. If the removed value was not the marker,
                            // an inconsistent-key error is thrown instead.
                            if (pp.j_2.i(e)) {
                                val removed = try {
                                    cache.remove(input)
                                } catch (e2: Throwable) {
                                    throw unableToRemove(input, e2)
                                }
                                if (removed !== computing) {
                                    throw inconsistentKey(input, removed)
                                }
                                throw e as RuntimeException
                            }
                            // Any other failure from the computation is stored in the cache in
                            // place of the marker, via pp.i_2, before being rethrown.
                            if (e !== raceError) {
                                val oldValue = cache.put(input, pp.i_2(e))
                                if (oldValue !== computing) {
                                    throw raceCondition(input, oldValue)
                                }
                                throw e
                            }
                            // The race error itself is not cached; the key is only cleared.
                            try {
                                cache.remove(input)
                            } catch (e2: Throwable) {
                                throw unableToRemove(input, e2)
                            }
                            throw e
                        }
                    } finally {
                        lock.unlock()
                    }
                }
                // This path, taken without the lock, returns the value or null for the sentinel.
                pp.j_2.k(cached)
                if (cached === nullValue) null else cached
            }
            6 -> {
                val event = input as EventBuilder
                // Any IllegalArgumentException raised while building the event becomes the cause
                // of this captured exception, which is then thrown in its place.
                val failure = first as IllegalArgumentException
                try {
                    val listType = Pair("listType", AnalyticsValues.listTypeValue(second as ListType))
                    // The trigger's ordinal sets the method name: 0 is button, 1 is menu and 2 is
                    // keyboard.
                    val method = when ((third as ListChangeTrigger).ordinal) {
                        0 -> "button"
                        1 -> "menu"
                        2 -> "keyboard"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(event, "NoteEditor-ChangedList", listType, Pair("method", method))
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            7 -> {
                val event = input as EventBuilder
                val failure = first as IllegalArgumentException
                try {
                    // The color counts as changed only when the new color is non-null and is not
                    // the same instance as the one captured as third; otherwise "unchanged" is
                    // sent.
                    val newColor = second as NoteColor?
                    val color = if (newColor != null && newColor !== third as NoteColor?) {
                        AnalyticsValues.noteColorValue(newColor)
                    } else {
                        "unchanged"
                    }
                    addEvent(event, "NoteEditor-FinishNote", Pair("noteColor", color))
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            8 -> {
                val event = input as EventBuilder
                val failure = first as IllegalArgumentException
                try {
                    val surveyId = second as String?
                    val status = when ((third as SkippedState).ordinal) {
                        0 -> "skipped"
                        1 -> "userDeclined"
                        2 -> "shown"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // The status is sent as the survey id and the state joined by a hyphen, for
                    // example "abc-shown"; a null id gives "null-shown".
                    addEvent(event, "Survey-ClientStatus", Pair("status", surveyId + "-" + status))
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            else -> {
                val message = second as String?
                val builder = input as LogBuilder
                val logger = ErrorPolicy.logger
                val error = first as Throwable
                // Errors that ErrorPolicy counts as crucial are logged as errors along with the
                // message.
                if (ErrorPolicy.isCrucial(error)) {
                    builder.logError(error, message)
                } else {
                    // Other errors are logged at level 5 under the captured tag, or under
                    // "NonCrucialError" when the tag is null, as the message followed by ": " and
                    // the error.
                    val tag = third as String?
                    builder.log(tag ?: "NonCrucialError", 5, message + ": " + error)
                }
                Unit
            }
        }
    }
}
