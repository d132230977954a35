// Kinds of RowAdapter but 0-2, 4 and 7: binders and row mappers of other versions' capture, board and group
// queries (the first-commit CaptureQuery and BoardCaptureQuery bind in place); callers out of the build.
package app.notes2

import android.util.JsonReader
import board.Note
import board.NoteElement
import app.board.layout.NoteGroup
import board.NoteGroupWithNotes
import sytelio.ModelFactory
import grouping.NoteGroupFactory
import app.content.ParcelableUuid2
import items.TypeRowMapper
import java.io.StringReader
import java.time.Instant
import java.util.ArrayList
import app.geo.FolderId
import app.geo.ItemId
import model.LayoutType
import app.geo.NoteId
import model.NoteType
import sql.Cursor2
import sql.SqlStatement
import app.trello.export.TeamFunction
import uuids.newUuid

/**
 * Does the work of one query helper, picked by kind: first and second hold the context that kind
 * needs, and input is a SqlStatement for binding kinds or a Cursor2 for row-mapping kinds. A kind
 * given the wrong types fails with ClassCastException at its first cast.
 */
class RowAdapterRest(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?) : Function1<Any?, Any?> {

  /**
   * Only kinds 3, 5, 6 and 8 to 28 have their own branch. Every other value, negative or out of
   * range included, falls to the else branch and is treated as a TypeRowMapper row.
   */
  override fun invoke(input: Any?): Any? {
  return when (kind) {
    3 -> {
      val dao = first as BoardQueries
      val query = second as ObservedQuery
      // Kind 3 binds one parameter, at index 0, through the board queries' parcelable adapter.
      val stmt = input as SqlStatement
      // The argument is typed Any?, so it must be a ParcelableUuid2 here or the cast throws before
      // anything is bound.
      stmt.bindString(0, dao.adapters.parcelableAdapter.encode(query.argument as ParcelableUuid2))
    }
    // Kind 5 maps a 19-column capture row. Column 0 is decoded by the scheduler's uuid adapter,
    // column 1 is epoch milliseconds, column 5 is a nullable folder decoded by the queries'
    // adapter, and column 18 is an optional JSON string list.
    5 -> {
      val mapper = first as MapperFactory
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      mapper.create(
        dao.scheduler.uuidAdapter.decode(cursor.getString(0)!!),
        Instant.ofEpochMilli(cursor.getLong(1)!!),
        cursor.getString(2)!!,
        cursor.getLong(3)!!.toInt(),
        cursor.getLong(4)!!.toInt(),
        cursor.getString(5)?.let { dao.queries.adapter.decode(it) } as FolderId?,
        cursor.getDouble(6),
        cursor.getDouble(7),
        cursor.getString(8),
        cursor.getString(9),
        cursor.getString(10),
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13),
        cursor.getString(14),
        cursor.getString(15),
        cursor.getString(16),
        cursor.getString(17),
        cursor.getString(18)?.let { jsonString ->
          val jsonReader = JsonReader(StringReader(jsonString))
          // A non-null column must hold a JSON array of strings: ["a","b"] gives [a, b] and "[]"
          // gives an empty list. A NULL column skips the let and passes null, and a nested array
          // or object inside throws IllegalStateException.
          val list = ArrayList<String>()
          jsonReader.beginArray()
          while (jsonReader.hasNext()) {
            list.add(jsonReader.nextString())
          }
          // endArray consumes the closing bracket; a value that is not a well-formed closed array
          // throws here rather than giving a short list.
          jsonReader.endArray()
          list
        }
      )
    }
    // Kind 6 binds the folder as the query's only parameter, encoded by the scheduler's uuid
    // adapter.
    6 -> {
      val dao = first as CaptureWriter
      val folderUuid = second as FolderId
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.uuidAdapter.encode(folderUuid))
    }
    // Kind 8 maps a four-column row. Column 1 becomes an Instant, so 0 gives 1970-01-01T00:00:00Z.
    // toInt keeps only the low 32 bits, so a stored 4294967297 becomes 1.
    8 -> {
      val mapper = first as ModelFactory
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      mapper(
        dao.scheduler.uuidAdapter.decode(cursor.getString(0)!!),
        Instant.ofEpochMilli(cursor.getLong(1)!!),
        cursor.getLong(2)!!.toInt(),
        cursor.getLong(3)!!.toInt()
      )
    }
    // Kind 9 builds BoardDetails from a 16-column row: a board id, a time, a nullable folder at
    // column 2, two doubles, ten nullable strings and the JSON string list at column 15.
    9 -> {
      val mapper = first as ExtrasHolder
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      BoardDetails(
        dao.scheduler.boardUuidAdapter.decode(cursor.getString(0)!!) as ItemId,
        Instant.ofEpochMilli(cursor.getLong(1)!!),
        cursor.getString(2)?.let { dao.queries.adapter.decode(it) } as FolderId?,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getString(8),
        cursor.getString(9),
        cursor.getString(10),
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13),
        cursor.getString(14),
        cursor.getString(15)?.let { jsonString ->
          val jsonReader = JsonReader(StringReader(jsonString))
          val list = ArrayList<String>()
          jsonReader.beginArray()
          while (jsonReader.hasNext()) {
            list.add(jsonReader.nextString())
          }
          jsonReader.endArray()
          list
        }
      )
    }
    // Kind 10 builds CaptureInfo from eight columns: an id, a time, two ints and four nullable
    // strings.
    10 -> {
      val mapper = first as Decoration
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      CaptureInfo(
        dao.scheduler.uuidAdapter.decode(cursor.getString(0)!!) as FolderId,
        Instant.ofEpochMilli(cursor.getLong(1)!!),
        cursor.getLong(2)!!.toInt(),
        cursor.getLong(3)!!.toInt(),
        cursor.getString(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7)
      )
    }
    // Kind 11 has nine columns. Column 1 is a nullable name, columns 6 and 7 must be non-null, and
    // column 8 is decoded with the board uuid adapter, not the plain uuid adapter.
    11 -> {
      val mapper = first as NoteRowFactory
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      mapper.newRow(
        dao.scheduler.uuidAdapter.decode(cursor.getString(0)!!),
        cursor.getString(1),
        Instant.ofEpochMilli(cursor.getLong(2)!!),
        cursor.getLong(3)!!.toInt(),
        cursor.getLong(4)!!.toInt(),
        cursor.getDouble(5)!!,
        cursor.getString(6)!!,
        cursor.getString(7)!!,
        dao.scheduler.boardUuidAdapter.decode(cursor.getString(8)!!)
      )
    }
    // Kind 12 is kind 5's capture row with a board id inserted at column 5. Every later column
    // shifts up by one, so the folder is at 6 and the JSON list at 19.
    12 -> {
      val mapper = first as CanvasLayer
      val dao = second as CaptureWriter
      val cursor = input as Cursor2
      CaptureRecord(
        dao.scheduler.uuidAdapter.decode(cursor.getString(0)!!) as FolderId,
        Instant.ofEpochMilli(cursor.getLong(1)!!),
        cursor.getString(2)!!,
        cursor.getLong(3)!!.toInt(),
        cursor.getLong(4)!!.toInt(),
        dao.scheduler.boardUuidAdapter.decode(cursor.getString(5)!!) as ItemId,
        cursor.getString(6)?.let { dao.queries.adapter.decode(it) } as FolderId?,
        cursor.getDouble(7),
        cursor.getDouble(8),
        cursor.getString(9),
        cursor.getString(10),
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13),
        cursor.getString(14),
        cursor.getString(15),
        cursor.getString(16),
        cursor.getString(17),
        cursor.getString(18),
        cursor.getString(19)?.let { jsonString ->
          val jsonReader = JsonReader(StringReader(jsonString))
          val list = ArrayList<String>()
          jsonReader.beginArray()
          while (jsonReader.hasNext()) {
            list.add(jsonReader.nextString())
          }
          jsonReader.endArray()
          list
        }
      )
    }
    // Kinds 13, 14, 20 and 22 bind a capture uuid at index 0, while kinds 15 to 19 and 21 bind a
    // board uuid there. Each uses the scheduler adapter matching its id type.
    13 -> {
      val dao = first as CaptureWriter
      val query = second as CaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.uuidAdapter.encode(query.captureUuid))
    }
    14 -> {
      val dao = first as CaptureWriter
      val query = second as CaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.uuidAdapter.encode(query.captureUuid))
    }
    // Board-uuid binder; it differs from the capture-uuid kinds only in the query type and the
    // adapter.
    15 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    16 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    17 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    18 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    19 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    20 -> {
      val dao = first as CaptureWriter
      val query = second as CaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.uuidAdapter.encode(query.captureUuid))
    }
    21 -> {
      val dao = first as CaptureWriter
      val query = second as BoardCaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.boardUuidAdapter.encode(query.boardUuid))
    }
    22 -> {
      val dao = first as CaptureWriter
      val query = second as CaptureQuery
      val stmt = input as SqlStatement
      stmt.bindString(0, dao.scheduler.uuidAdapter.encode(query.captureUuid))
    }
    // Kind 23 binds each id of the collection at indexes 0, 1, 2 and on, in iteration order, so
    // the statement needs exactly as many placeholders as ids. An empty collection binds nothing.
    // The cast does not check element types, so a non-ItemId element fails only inside encode.
    23 -> {
      val query = first as ObservedQuery
      val dao = second as CaptureWriter
      val stmt = input as SqlStatement
      for ((index, id) in (query.argument as Collection<ItemId>).withIndex()) {
        stmt.bindString(index, dao.scheduler.boardUuidAdapter.encode(id))
      }
    }
    // Kind 24 maps a nine-column group row: id, nullable name, two ints, two floats, layout key,
    // reference and a nullable int. Kind 27 reads the same columns.
    24 -> {
      val mapper = first as NoteRowFactory
      val dao = second as GroupDao
      val cursor = input as Cursor2
      mapper.newRow(
        dao.sessionHelper.groupUuidAdapter.decode(cursor.getString(0)!!),
        cursor.getString(1),
        cursor.getLong(2)!!.toInt(),
        cursor.getLong(3)!!.toInt(),
        cursor.getDouble(4)!!.toFloat(),
        cursor.getDouble(5)!!.toFloat(),
        // stored layout key back to its enum constant
        cursor.getString(6)!!.let { value ->
          LayoutType.values().firstOrNull {
            // The scan stops at the first constant whose key equals the column, so "grid" gives
            // the constant with ordinal 1. An unknown key throws IllegalArgumentException. A
            // constant past ordinal 2 throws NoWhenBranchMatchedException once the scan reaches
            // it.
            when (it.ordinal) {
              0 -> "free-form"
              1 -> "grid"
              2 -> "auto"
              else -> throw NoWhenBranchMatchedException()
            } == value
          } ?: throw IllegalArgumentException("No LayoutType with constant $value")
        },
        dao.sessionHelper.referenceAdapter.decode(cursor.getString(7)!!),
        cursor.getLong(8)?.toInt()
      )
    }
    // Kind 25 reads six columns in the order id, nullable name, two floats, two ints, which
    // differs from the group row order above.
    25 -> {
      val mapper = first as CaptureWorkerImpl
      val dao = second as GroupDao
      val cursor = input as Cursor2
      mapper.create(
        dao.sessionHelper.groupUuidAdapter.decode(cursor.getString(0)!!),
        cursor.getString(1),
        cursor.getDouble(2)!!.toFloat(),
        cursor.getDouble(3)!!.toFloat(),
        cursor.getLong(4)!!.toInt(),
        cursor.getLong(5)!!.toInt()
      )
    }
    // Kind 26 maps a two-column row: a reference decoded by the session helper and a non-null
    // string.
    26 -> {
      val mapper = first as TeamFunction
      val dao = second as GroupDao
      val cursor = input as Cursor2
      mapper(dao.sessionHelper.referenceAdapter.decode(cursor.getString(0)!!), cursor.getString(1)!!)
    }
    // Kind 27 has the same columns and result as kind 24.
    27 -> {
      val mapper = first as NoteRowFactory
      val dao = second as GroupDao
      val cursor = input as Cursor2
      mapper.newRow(
        dao.sessionHelper.groupUuidAdapter.decode(cursor.getString(0)!!),
        cursor.getString(1),
        cursor.getLong(2)!!.toInt(),
        cursor.getLong(3)!!.toInt(),
        cursor.getDouble(4)!!.toFloat(),
        cursor.getDouble(5)!!.toFloat(),
        // stored layout key back to its enum constant
        cursor.getString(6)!!.let { value ->
          LayoutType.values().firstOrNull {
            when (it.ordinal) {
              0 -> "free-form"
              1 -> "grid"
              2 -> "auto"
              else -> throw NoWhenBranchMatchedException()
            } == value
          } ?: throw IllegalArgumentException("No LayoutType with constant $value")
        }, dao.sessionHelper.referenceAdapter.decode(cursor.getString(7)!!),
        cursor.getLong(8)?.toInt()
      )
    }
    // Kind 28 joins the group row with the mapper's titleNotes, editInfos and noteLists maps, all
    // keyed by group uuid. Those maps must be filled before rows are mapped, or groups come out
    // without title or notes.
    28 -> {
      val mapper = first as NoteGroupFactory
      val dao = second as GroupDao
      val cursor = input as Cursor2
      // The cast gives the map key type; a decoded value of another type throws here.
      val uuid = dao.sessionHelper.groupUuidAdapter.decode(cursor.getString(0)!!) as ParcelableUuid2
      val name = cursor.getString(1)
      val z = cursor.getLong(2)!!.toInt()
      val height = cursor.getLong(3)!!.toInt()
      val gridSize = cursor.getDouble(4)!!.toFloat()
      val extent = cursor.getDouble(5)!!.toFloat()
      // stored layout key back to its enum constant
      val layout = cursor.getString(6)!!.let { value ->
        LayoutType.values().firstOrNull {
          when (it.ordinal) {
            0 -> "free-form"
            1 -> "grid"
            2 -> "auto"
            else -> throw NoWhenBranchMatchedException()
          } == value
        } ?: throw IllegalArgumentException("No LayoutType with constant $value")
      }
      // A NULL column 7 stays null and is not replaced by the title note's size class.
      val titleSizeClass = cursor.getLong(7)?.toInt()
      // Null when no title template is stored for this group, in which case editInfos is not
      // consulted.
      val titleNote = mapper.titleNotes[uuid]
      // a group with a title template gets a fresh title note; an edit's size class wins over the template's
      val titleElement = if (titleNote != null) {
        val editInfo = mapper.editInfos[uuid]
        // A new NoteId is drawn for every row mapped, so mapping the same row twice gives two
        // different title notes. Position, rotation and the int fields start at zero, and only
        // type, text, size and style come from the template. An edit's size class, when present,
        // replaces the template's.
        NoteElement(
          Note(
            NoteId(newUuid()),
            titleNote.type,
            titleNote.text,
            0,
            0.0f,
            0.0f,
            titleNote.width,
            titleNote.height,
            titleNote.style,
            0,
            0,
            0.0f,
            editInfo?.sizeClass ?: titleNote.sizeClass
          )
        )
      } else {
        // Without a title template the group has no title element, even if an edit record exists
        // for it.
        null
      }
      NoteGroupWithNotes(
        NoteGroup(
          uuid,
          name,
          z,
          height,
          gridSize,
          extent,
          layout,
          titleSizeClass,
          titleElement
        ),
        mapper.noteLists[uuid] ?: emptyList()
      )
    }
    else -> {
      // The fallback reads three columns: an id, a nullable note type decoded by the note columns'
      // type adapter, and a Long passed on unconverted.
      val mapper = first as TypeRowMapper
      val dao = second as GroupDao
      val cursor = input as Cursor2
      mapper(
        dao.sessionHelper.groupUuidAdapter.decode(cursor.getString(0)!!),
        cursor.getString(1)?.let { dao.noteColumns.typeAdapter.decode(it) } as NoteType?,
        cursor.getLong(2)!!
      )
    }
  }
  }
}
