/*
 * Binds the 15 parameters, positions 0 to 14, of a text insert when invoked with a prepared
 * statement. Both branches bind the same values in the same order. They differ only in whether
 * target is cast to ParcelableUuid2 or to SyncId before the first adapter encodes it. All three
 * adapters come from database, cast to NoteQueries, whose key is cast to UuidAdapters. A mismatch
 * in any of these casts throws ClassCastException before binding completes.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.AbstractId
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import app.sql.SqlStatement
import app.sql.SqlUtil

// Binds the arguments of a text insert; variant selects the type of the target id.
class TextInsertQuery(
    val database: SqlUtil,
    val target: AbstractId,
    val position: Int?,
    val boardRef: TagId,
    val labelId: ResourceId,
    val text: String,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val fontSize: Float,
    val maxLength: Int,
    val rotation: Float,
    val bold: Boolean,
    val alignment: TextAlignment,
    val fontFamily: String,
    val variant: Int,
) : Function1<SqlStatement, Unit> {

    /**
     * Variant 0 expects a ParcelableUuid2 target; any other variant expects a SyncId.
     */
    override fun invoke(statement: SqlStatement) {
        when (variant) {
            0 -> {
                val noteQueries = database as NoteQueries
                val parcelable = target as ParcelableUuid2
                val q = noteQueries.key as UuidAdapters
                statement.bindString(0, q.firstUuidAdapter.encode(parcelable) as String)
                // A null position binds SQL NULL; otherwise the Int is widened to Long.
                statement.bindLong(1, position?.toLong())
                statement.bindString(2, q.secondUuidAdapter.encode(boardRef) as String)
                statement.bindString(3, q.thirdUuidAdapter.encode(labelId) as String)
                statement.bindString(4, text)
                // Float to Double widening keeps the exact float value, so 0.1f is stored as
                // 0.10000000149011612, not 0.1.
                statement.bindDouble(5, left.toDouble())
                statement.bindDouble(6, top.toDouble())
                statement.bindDouble(7, right.toDouble())
                statement.bindDouble(8, bottom.toDouble())
                statement.bindDouble(9, fontSize.toDouble())
                statement.bindLong(10, maxLength.toLong())
                statement.bindDouble(11, rotation.toDouble())
                statement.bindBoolean(12, bold)
                // The text is chosen by ordinal, not by name: the first TextAlignment constant is
                // stored as "left", the second as "center" and the third as "right". Reordering
                // the constants changes what is stored, and a fourth constant throws
                // NoWhenBranchMatchedException.
                val s: String = when (alignment.ordinal) {
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                statement.bindString(13, s)
                statement.bindString(14, fontFamily)
            }
            else -> {
                val noteQueries = database as NoteQueries
                val syncId = target as SyncId
                val q = noteQueries.key as UuidAdapters
                statement.bindString(0, q.firstUuidAdapter.encode(syncId) as String)
                statement.bindLong(1, position?.toLong())
                statement.bindString(2, q.secondUuidAdapter.encode(boardRef) as String)
                statement.bindString(3, q.thirdUuidAdapter.encode(labelId) as String)
                statement.bindString(4, text)
                statement.bindDouble(5, left.toDouble())
                statement.bindDouble(6, top.toDouble())
                statement.bindDouble(7, right.toDouble())
                statement.bindDouble(8, bottom.toDouble())
                statement.bindDouble(9, fontSize.toDouble())
                statement.bindLong(10, maxLength.toLong())
                statement.bindDouble(11, rotation.toDouble())
                statement.bindBoolean(12, bold)
                // This mapping must stay identical to the one in the variant 0 branch, or rows
                // written by the two variants will disagree.
                val s: String = when (alignment.ordinal) {
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                statement.bindString(13, s)
                statement.bindString(14, fontFamily)
            }
        }
    }
}
