/*
 * Builds a row object from 21 mapped column values and chooses the type by variant. It builds Note
 * for 0, 2 and any other value, SelectNotesForGroup for 1 and SelectNotesForBoard for 3. The first
 * eleven arguments are typed and passed straight on. The last ten arrive as Any? and are cast to
 * each constructor's parameter types.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode
import java.time.Instant

// Row mapper shared by several note queries; variant picks the row type that is built.
class NoteFactory(
    val variant: Int
) : (Any?, Any?, Int, Float, Float, Float, Float, SizeClass, Int, Int, Float, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Any {
    /**
     * The casts are checked at run time. A value of the wrong type, or a null cast to a non-null
     * type such as Boolean or NoteId, throws when the row is built.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Int, p4: Float, p5: Float, p6: Float, p7: Float, p8: SizeClass, p9: Int, p10: Int, p11: Float, p12: Any?, p13: Any?, p14: Any?, p15: Any?, p16: Any?, p17: Any?, p18: Any?, p19: Any?, p20: Any?, p21: Any?): Any = when (variant) {

        // Note reads p12 as the note corners, p19 as a ParcelableUuid2 and p20 as a nullable
        // Instant.
        0 -> Note(
            p1 as SyncId,
            p2 as String?,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12 as Quadrilateral,
            p13 as Boolean,
            p14 as Int?,
            p15 as NoteId,
            p16 as DetectMode,
            p17 as String?,
            p18 as FolderId?,
            p19 as ParcelableUuid2,
            p20 as Instant?,
            p21 as String?,
        )

        // From p12 on, the layout differs from Note: p12 is a NoteId, p13 a nullable Int, p16 a
        // Boolean and p19 a nullable NoteId.
        1 -> SelectNotesForGroup(
            p1 as SyncId,
            p2 as String?,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12 as NoteId,
            p13 as Int?,
            p14 as DetectMode,
            p15 as ParcelableUuid2,
            p16 as Boolean,
            p17 as String?,
            p18 as String?,
            p19 as NoteId?,
            p20 as String?,
            p21 as Int?,
        )

        // Builds the same Note as variant 0.
        2 -> Note(
            p1 as SyncId,
            p2 as String?,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12 as Quadrilateral,
            p13 as Boolean,
            p14 as Int?,
            p15 as NoteId,
            p16 as DetectMode,
            p17 as String?,
            p18 as FolderId?,
            p19 as ParcelableUuid2,
            p20 as Instant?,
            p21 as String?,
        )

        // Uses the same cast layout as variant 1 but builds the board result type.
        3 -> SelectNotesForBoard(
            p1 as SyncId,
            p2 as String?,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12 as NoteId,
            p13 as Int?,
            p14 as DetectMode,
            p15 as ParcelableUuid2,
            p16 as Boolean,
            p17 as String?,
            p18 as String?,
            p19 as NoteId?,
            p20 as String?,
            p21 as Int?,
        )

        else -> Note(
            p1 as SyncId,
            p2 as String?,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12 as Quadrilateral,
            p13 as Boolean,
            p14 as Int?,
            p15 as NoteId,
            p16 as DetectMode,
            p17 as String?,
            p18 as FolderId?,
            p19 as ParcelableUuid2,
            p20 as Instant?,
            p21 as String?,
        )
    }
}
