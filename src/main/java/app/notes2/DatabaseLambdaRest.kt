// Kinds of DatabaseLambda (GroupDao's GroupLambda/GroupQueryLambda) but 0-7, 18, 20 and 22: binders and row mappers of
// NoteQueries and of GroupDao's observed queries, whose callers are out of the build.
package app.notes2

import adapters.ValueAdapter
import app.content.ParcelableUuid2
import app.geo.BlockKind
import app.geo.ItemId
import app.geo.PointF
import app.geo.Quadrilateral
import app.geo.RegionLabel
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TextAlignment
import app.measurement.EnumConverter
import app.measurement.parse
import dbutil.readLong
import dbutil.resolveName
import entities.Cursor
import entities.SqlStatement
import java.nio.ByteBuffer
import java.util.Locale

/**
 * Each branch of invoke casts context and payload to the types it expects, so a kind built with
 * the wrong context or payload fails with ClassCastException only when invoked, not when the
 * object is constructed.
 */
class DatabaseLambdaRest(@JvmField val context: Any?, @JvmField val kind: Int, @JvmField val payload: Any?) :
    Function1<Any, Any> {
/**
 * The argument is a Cursor for row-mapping kinds, which return what their factory or function
 * returns, or a SqlStatement for binding kinds, which bind parameter 0 and return Unit; any kind
 * without its own branch falls to the else branch.
 */
override fun invoke(statement: Any): Any = when (kind) {
    // Kind 8 maps a fifteen-column note row into NoteFactory2.create; columns 0, 2 and 3 go
    // through the three adapters of the query's AdapterSet key, columns 1 and 4 may be null, and
    // the !! reads of columns 12 to 14 throw NullPointerException on a SQL null.
    8 -> run {
                 val query = payload as NoteQueries
         val dao = context as NoteFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getLong(1)?.toInt(),
         cursor.resolveName(2, adapters.secondUuidAdapter),
         cursor.resolveName(3, adapters.thirdUuidAdapter),
         cursor.getString(4),
         cursor.readDouble(5).toFloat(),
         cursor.readDouble(6).toFloat(),
         cursor.readDouble(7).toFloat(),
         cursor.readDouble(8).toFloat(),
         cursor.readDouble(9).toFloat(),
         cursor.readLong(10).toInt(),
         cursor.readDouble(11).toFloat(),
         cursor.getBoolean(12)!!,
         cursor.getString(13)!!.let { align ->
            TextAlignment.values().first {
                // Stored names follow the enum's declaration order.
                val name = when (it.ordinal) {
                    // first tests constants in ordinal order and stops at the first match, so a
                    // stored "right" evaluates ordinals 0, 1 and 2; a fourth enum constant would
                    // reach the else and throw only when the stored text matched none of the first
                    // three.
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                // The comparison is case-sensitive, so a stored "Left" matches no constant and
                // first throws NoSuchElementException.
                name == align
            }
         },
         cursor.getString(14)!!
                 )
             }
    // Kind 9 hands two decoded columns to a SwitchFunction instead of a factory; column 0 is
    // resolved through the second adapter, while column 1 is decoded directly by the third adapter
    // and must not be null.
    9 -> run {
         val function = context as SwitchFunction
         val query = payload as NoteQueries
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 function.invoke(
         cursor.resolveName(0, adapters.secondUuidAdapter),
         adapters.thirdUuidAdapter.decode(cursor.getString(1)!!)
                 )
             }
    // Kind 10 repeats the kind 8 mapping, as do kinds 25 and 26, so any column change has to be
    // made in all four branches.
    10 -> run {
                 val query = payload as NoteQueries
         val dao = context as NoteFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getLong(1)?.toInt(),
         cursor.resolveName(2, adapters.secondUuidAdapter),
         cursor.resolveName(3, adapters.thirdUuidAdapter),
         cursor.getString(4),
         cursor.readDouble(5).toFloat(),
         cursor.readDouble(6).toFloat(),
         cursor.readDouble(7).toFloat(),
         cursor.readDouble(8).toFloat(),
         cursor.readDouble(9).toFloat(),
         cursor.readLong(10).toInt(),
         cursor.readDouble(11).toFloat(),
         cursor.getBoolean(12)!!,
         cursor.getString(13)!!.let { align ->
            TextAlignment.values().first {
                // Stored names follow the enum's declaration order.
                val name = when (it.ordinal) {
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                name == align
            }
         },
         cursor.getString(14)!!
                 )
             }
    // Kind 11 encodes the ObservedQuery's ItemId argument with NoteQueries.mapper's item id
    // adapter and binds it at parameter 0; the unchecked ValueAdapter<Any, Any> cast lets any
    // value reach encode, and a non-String result fails the final cast; kinds 15 and 27 are the
    // same.
    11 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.mapper.itemIdAdapter as ValueAdapter<Any, Any>).encode(query.argument as ItemId) as String)
                    Unit
                }
    // Kind 12 binds a ParcelableUuid2 argument through the AdapterSet's first adapter; kind 16 is
    // identical, and kind 28 binds a SyncId argument the same way.
    12 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.key as AdapterSet).firstUuidAdapter.encode(query.argument as ParcelableUuid2) as String)
                    Unit
                }
    // Kind 13 maps a seven-column row into EntityFactory2.create; only column 3 is required, and
    // each nullable column skips its conversion, so a stored "en-US" in column 4 becomes
    // Locale.forLanguageTag("en-US") while a null stays null.
    13 -> run {
                 val query = payload as NoteQueries
         val dao = context as EntityFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getString(1)?.let { adapters.secondUuidAdapter.decode(it) as BlockKind },
         cursor.resolveName(2, adapters.thirdUuidAdapter),
         cursor.getString(3)!!,
         cursor.getString(4)?.let { Locale.forLanguageTag(it) },
         cursor.getDouble(5)?.toFloat(),
         cursor.getLong(6)?.toInt()
                 )
             }
    // Kind 14 duplicates kind 13; the else branch performs the same mapping but takes its adapters
    // from NoteOcrInfoQueries.database rather than an AdapterSet key.
    14 -> run {
                 val query = payload as NoteQueries
         val dao = context as EntityFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getString(1)?.let { adapters.secondUuidAdapter.decode(it) as BlockKind },
         cursor.resolveName(2, adapters.thirdUuidAdapter),
         cursor.getString(3)!!,
         cursor.getString(4)?.let { Locale.forLanguageTag(it) },
         cursor.getDouble(5)?.toFloat(),
         cursor.getLong(6)?.toInt()
                 )
             }
    15 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.mapper.itemIdAdapter as ValueAdapter<Any, Any>).encode(query.argument as ItemId) as String)
                    Unit
                }
    16 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.key as AdapterSet).firstUuidAdapter.encode(query.argument as ParcelableUuid2) as String)
                    Unit
                }
    // Unlike the other binders, kind 17's payload is the ParcelableUuid2 itself rather than an
    // ObservedQuery, and its adapter comes from GroupDao.dependencies.board.
    17 -> run {
         val query = payload as ParcelableUuid2
         val dao = context as GroupDao
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (dao.dependencies.board as ValueAdapter<Any, Any>).encode(query) as String)
                    Unit
                }
    // Kind 19 maps a thirteen-column group row into LayoutRowFactory.create, resolving columns 0,
    // 8, 9 and 11 through adapters in GroupDao.dependencies; columns 2, 4, 5, 6 and 9 are read
    // with !! and throw NullPointerException on a SQL null.
    19 -> run {
         val query = payload as GroupDao
         val dao = context as LayoutRowFactory
         val cursor = statement as Cursor

                    val ora = query.dependencies
                    dao.create(
                        cursor.resolveName(0, ora.board as ValueAdapter<Any, Any>),
                        cursor.getString(1),
                        cursor.getDouble(2)!!.toFloat(),
                        cursor.readDouble(3).toFloat(),
                        SizeClass.parse(cursor.getString(4)!!),
                        run {
         // Four corner points stored as eight consecutive floats.
         val buffer = cursor.getBytes(5)!!
         // A wrapped ByteBuffer starts at position 0 in big-endian order and each float read
         // advances four bytes, so the blob needs at least 32 bytes; a shorter one throws
         // BufferUnderflowException, and bytes past 32 are ignored.
         val byteBuf = ByteBuffer.wrap(buffer)
         // Each PointF consumes two consecutive floats, so bytes 0 to 7 form the first corner and
         // 8 to 15 the second; the third pair becomes bottom-left, so whatever writes this blob
         // must store corners in this same order.
         val topLeft = PointF(byteBuf.float, byteBuf.float)
         val topRight = PointF(byteBuf.float, byteBuf.float)
         val bottomLeft = PointF(byteBuf.float, byteBuf.float)
         val bottomRight = PointF(byteBuf.float, byteBuf.float)
         Quadrilateral(topLeft, topRight, bottomLeft, bottomRight)
     },
                        cursor.getBoolean(6)!!,
                        cursor.getLong(7)?.toInt(),
                        cursor.resolveName(8, ora.fragment as ValueAdapter<Any, Any>),
                        (ora.editable as EnumConverter).decode(cursor.getString(9)!!),
                        cursor.getString(10),
                        cursor.getString(11)?.let { (ora.label as ValueAdapter<Any, Any>).decode(it) as RegionLabel },
                        cursor.getString(12)
                    )
                }
    // Kind 21 binds the ObservedQuery's ItemId argument using the item id adapter from
    // GroupDao.sessionHelper, not the one from NoteQueries used by kinds 11, 15 and 27.
    21 -> run {
         val query = payload as ObservedQuery
         val dao = context as GroupDao
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (dao.sessionHelper.itemIdAdapter as ValueAdapter<Any, Any>).encode(query.argument as ItemId) as String)
                    Unit
                }
    // Kind 23 binds a SyncId payload directly through the first adapter, with no ObservedQuery
    // around it, unlike kind 28, which takes the SyncId from query.argument.
    23 -> run {
         val query = payload as SyncId
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

        stmt.bindString(0, (queries.key as AdapterSet).firstUuidAdapter.encode(query) as String)
        Unit
    }
    // Kind 24 is identical to kind 9, including the requirement that column 1 is not null.
    24 -> run {
         val function = context as SwitchFunction
         val query = payload as NoteQueries
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 function.invoke(
         cursor.resolveName(0, adapters.secondUuidAdapter),
         adapters.thirdUuidAdapter.decode(cursor.getString(1)!!)
                 )
             }
    // Kinds 25 and 26 repeat the kind 8 note-row mapping unchanged.
    25 -> run {
                 val query = payload as NoteQueries
         val dao = context as NoteFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getLong(1)?.toInt(),
         cursor.resolveName(2, adapters.secondUuidAdapter),
         cursor.resolveName(3, adapters.thirdUuidAdapter),
         cursor.getString(4),
         cursor.readDouble(5).toFloat(),
         cursor.readDouble(6).toFloat(),
         cursor.readDouble(7).toFloat(),
         cursor.readDouble(8).toFloat(),
         cursor.readDouble(9).toFloat(),
         cursor.readLong(10).toInt(),
         cursor.readDouble(11).toFloat(),
         cursor.getBoolean(12)!!,
         cursor.getString(13)!!.let { align ->
            TextAlignment.values().first {
                // Stored names follow the enum's declaration order.
                val name = when (it.ordinal) {
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                name == align
            }
         },
         cursor.getString(14)!!
                 )
             }
    26 -> run {
                 val query = payload as NoteQueries
         val dao = context as NoteFactory2
         val cursor = statement as Cursor
         val adapters = query.key as AdapterSet

                 dao.create(
         cursor.resolveName(0, adapters.firstUuidAdapter),
         cursor.getLong(1)?.toInt(),
         cursor.resolveName(2, adapters.secondUuidAdapter),
         cursor.resolveName(3, adapters.thirdUuidAdapter),
         cursor.getString(4),
         cursor.readDouble(5).toFloat(),
         cursor.readDouble(6).toFloat(),
         cursor.readDouble(7).toFloat(),
         cursor.readDouble(8).toFloat(),
         cursor.readDouble(9).toFloat(),
         cursor.readLong(10).toInt(),
         cursor.readDouble(11).toFloat(),
         cursor.getBoolean(12)!!,
         cursor.getString(13)!!.let { align ->
            TextAlignment.values().first {
                // Stored names follow the enum's declaration order.
                val name = when (it.ordinal) {
                    0 -> "left"
                    1 -> "center"
                    2 -> "right"
                    else -> throw NoWhenBranchMatchedException()
                }
                name == align
            }
         },
         cursor.getString(14)!!
                 )
             }
    27 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.mapper.itemIdAdapter as ValueAdapter<Any, Any>).encode(query.argument as ItemId) as String)
                    Unit
                }
    28 -> run {
         val query = payload as ObservedQuery
         val queries = context as NoteQueries
         val stmt = statement as SqlStatement

                    stmt.bindString(0, (queries.key as AdapterSet).firstUuidAdapter.encode(query.argument as SyncId) as String)
                    Unit
                }
    else -> run {
                 // The else branch applies to every kind without a branch of its own, so an
                 // unlisted kind whose context or payload is not EntityFactory2 and
                 // NoteOcrInfoQueries fails on these casts.
                 val query = payload as NoteOcrInfoQueries
         val dao = context as EntityFactory2
         val cursor = statement as Cursor

                 dao.create(
         cursor.resolveName(0, query.database.firstUuidAdapter),
         cursor.getString(1)?.let { query.database.secondUuidAdapter.decode(it) as BlockKind },
         cursor.resolveName(2, query.database.thirdUuidAdapter),
         cursor.getString(3)!!,
         cursor.getString(4)?.let { Locale.forLanguageTag(it) },
         cursor.getDouble(5)?.toFloat(),
         cursor.getLong(6)?.toInt()
                 )
             }
}
}
