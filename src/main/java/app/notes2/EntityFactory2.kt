/*
 * Builds one of five value types from seven untyped arguments, the type being fixed by the kind
 * given at construction, so a caller can pass a row's fields as a plain seven-argument function.
 * invoke casts each argument, in order, to the matching constructor parameter. A wrong type, or a
 * null where the parameter is non-nullable, makes the cast throw. Kinds 0 and 1 build the same
 * type, as do kinds 2 and 3. Every kind outside 0 to 5 falls through to SyncedFileInfo.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.ClientId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SyncId
import app.geo.TextAlignment
import java.time.Instant
import java.util.Locale

/**
 * kind is read on every call and is never range-checked, so a value such as 7 or -1 produces
 * SyncedFileInfo.
 */
class EntityFactory2(val kind: Int) : Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?,
        p7: Any?,
    ): Any = when (this.kind) {
        0 -> {
            GroupTitleNoteOcrInfo(
                p1 as ParcelableUuid2,
                p2 as ClientId?,
                p3 as NoteId,
                p4 as String,
                p5 as Locale?,
                p6 as Float?,
                p7 as Int?,
            )
        }

        1 -> {
            GroupTitleNoteOcrInfo(
                p1 as ParcelableUuid2,
                p2 as ClientId?,
                p3 as NoteId,
                p4 as String,
                p5 as Locale?,
                p6 as Float?,
                p7 as Int?,
            )
        }

        2 -> {
            NoteOcrInfo(
                p1 as NoteId,
                p2 as ClientId?,
                p3 as SyncId,
                p4 as String,
                p5 as Locale?,
                p6 as Float?,
                p7 as Int?,
            )
        }

        3 -> {
            NoteOcrInfo(
                p1 as NoteId,
                p2 as ClientId?,
                p3 as SyncId,
                p4 as String,
                p5 as Locale?,
                p6 as Float?,
                p7 as Int?,
            )
        }

        4 -> {
            SelectNotesForMiroExport(
                p1 as NoteId,
                p2 as String?,
                p3 as Int?,
                p4 as Int?,
                p5 as TextAlignment?,
                p6 as String?,
                p7 as String?,
            )
        }

        5 -> {
            NoteLucidExportRow(
                p1 as SyncId,
                p2 as String?,
                p3 as Int?,
                p4 as Int?,
                p5 as TextAlignment?,
                p6 as String?,
                p7 as String?,
            )
        }

        else -> {
            // In this branch p1 through p5 must be non-null, and only p6 and p7 may be null.
            SyncedFileInfo(
                p1 as Long,
                p2 as ItemId,
                p3 as String,
                p4 as Instant,
                p5 as String,
                p6 as String?,
                p7 as Instant?,
            )
        }
    }
}
