package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.PointF2 as PointF
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode
import java.nio.ByteBuffer

/**
 * One callable serving many queries: kind picks the branch, and context and payload must be the
 * types that branch casts them to, or invoke throws ClassCastException. Branches that take a
 * SqlStatement bind parameters and return Unit; branches that take a Cursor map the current row to
 * an object. GroupDao's queries name it GroupLambda and GroupQueryLambda; kinds other than 0-7, 18,
 * 20 and 22 wait in DatabaseLambdaRest.
 */
class DatabaseLambda(@JvmField val context: Any?, @JvmField val kind: Int, @JvmField val payload: Any?) :
    Function1<Any, Any> {
/**
 * Any other kind falls through to the else branch (kind 22), so an unknown kind is never rejected.
 */
override fun invoke(statement: Any): Any = when (kind) {
    0 -> run {
         val query = payload as GroupQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    // Every statement in this class binds exactly one value, at index 0: the id
                    // in its stored string form.
                    stmt.bindString(0, query.uuid.toString())
                    Unit
                }
    1 -> run {
         val query = payload as GroupSelectQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.boardUuid.toString())
                    Unit
                }
    2 -> run {
         val query = payload as GroupSelectQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.boardUuid.toString())
                    Unit
                }
    3 -> run {
         val query = payload as GroupSelectQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.boardUuid.toString())
                    Unit
                }
    4 -> run {
         val query = payload as GroupSelectQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.boardUuid.toString())
                    Unit
                }
    5 -> run {
         val query = payload as GroupQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.uuid.toString())
                    Unit
                }
    6 -> run {
         val query = payload as GroupSelectQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.boardUuid.toString())
                    Unit
                }
    7 -> run {
         val query = payload as GroupQuery
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.uuid.toString())
                    Unit
                }
    18 -> run {
         val query = payload as GroupDao
         val dao = context as LayoutRowFactory
         val cursor = statement as SqlCursor

        // Ids are read back from their stored string form, the enhancement method by name.
        dao(
            ParcelableUuid2(cursor.getString(0)!!),
            cursor.getString(1),
            cursor.getDouble(2)!!.toFloat(),
            cursor.getDouble(3)!!.toFloat(),
            SizeClass.parse(cursor.getString(4)!!),
            run {
                // Four corner points stored as eight consecutive floats.
                val buffer = cursor.getBytes(5)!!
                // ByteBuffer.wrap starts at position 0 with big-endian order, so each float is
                // read from four bytes, high byte first. The blob must hold at least 32 bytes (8
                // floats × 4 bytes); a shorter blob throws BufferUnderflowException.
                val byteBuf = ByteBuffer.wrap(buffer)
                // Each relative float read moves the position by 4, so the order of these four
                // lines fixes which stored pair becomes which corner. Bytes 0–7 are topLeft, 8–15
                // topRight, 16–23 bottomLeft and 24–31 bottomRight. The Quadrilateral is built in
                // that same order.
                val topLeft = PointF(byteBuf.float, byteBuf.float)
                val topRight = PointF(byteBuf.float, byteBuf.float)
                val bottomLeft = PointF(byteBuf.float, byteBuf.float)
                val bottomRight = PointF(byteBuf.float, byteBuf.float)
                Quadrilateral(topLeft, topRight, bottomLeft, bottomRight)
            },
            cursor.getBoolean(6)!!,
            cursor.getLong(7)?.toInt(),
            NoteId(cursor.getString(8)!!),
            DetectMode.valueOf(cursor.getString(9)!!),
            cursor.getString(10),
            cursor.getString(11)?.let { FolderId(it) },
            cursor.getString(12)
        )
    }
    20 -> run {
         val query = payload as GroupTitleNoteQuery<*>
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.groupUuid.toString())
                    Unit
                }
    else -> run {
         val query = payload as GroupTitleNoteQuery<*>
         val dao = context as GroupDao
         val stmt = statement as SqlPreparedStatement

                    stmt.bindString(0, query.groupUuid.toString())
                    Unit
                }
}
}
