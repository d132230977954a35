/*
 * Turns query result rows into model objects and binds query parameters, all through one function
 * class that is used in place of many separate lambdas. The constructor stores two untyped values
 * and a selector, and invoke casts them to the types its branch needs. Row-mapping branches
 * receive a SqlCursor, read columns by index, decode ids through column adapters, and return
 * whatever the mapper in primary returns. Binding branches receive a SqlPreparedStatement, encode
 * one or more ids as strings, bind them, and return Unit. The file-wide suppression covers the
 * many unchecked casts to ColumnAdapter<Any, String> and to a function type.
 */
@file:Suppress("UNCHECKED_CAST")

package app.notes2

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.trello.export.TeamFunction
import app.measurement.ConfigFactory
import content.GroupedNote
import content.GroupedNoteItem
import cursors.resolveName
import sytelio.ModelFactory
import grouping.NoteGroupCollector
import groups.GroupId
import app.capture4.ResultFactory
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import model.PointF
import app.geo.Quadrilateral
import app.geo.TextAlignment
import java.nio.ByteBuffer
import java.time.Instant
import java.util.Locale

/**
 * Row mappers and statement binders of the note queries; [selector] picks which one runs.
 */
class RowMapper(
    @JvmField val primary: Any?,
    @JvmField val selector: Int,
    @JvmField val secondary: Any?,
) : (Any?) -> Any? {
    /**
     * Reorders its arguments: the query object becomes primary and the dependencies become
     * secondary. Branches 0 to 5 cast the values in that order, with CaptureDependencies always
     * read from secondary.
     */
    constructor(
        queries: CaptureDependencies,
        query: w5.c_2<*>,
        selector: Int,
    ) : this(query, selector, queries)

    /**
     * Dispatches on selector. Each branch first casts primary, secondary and input to fixed types,
     * so a mismatched construction throws ClassCastException before any column is read or any
     * value is bound. Row branches return the mapper's result. Binder branches return Unit, so one
     * (Any?) -> Any? type serves both roles. Any selector not listed below, including negatives
     * and values above 28, reaches the final branch, which binds a folder id.
     */
    override fun invoke(input: Any?): Any? {
        return when (selector) {
            // Selector 0 reads twelve columns. Ids at 0, 2, 7 and 11 go through adapters, and the
            // other columns are plain values. Columns 3, 8, 9 and 10 are asserted non-null with
            // !!, so a NULL in any of them throws NullPointerException and the row is not mapped.
            0 -> {
                val mapper = primary as NoteArgs
                val queries = secondary as CaptureDependencies
                val cursor = input as SqlCursor
                // Column adapters for the entry table and the records table come from the same
                // CaptureDependencies. The record id at column 7 uses the records adapter, not the
                // columns adapter.
                val columns = queries.columns
                val records = queries.records
                val uuid = cursor.resolveName(0, columns.uuidAdapter)
                val kindValue = cursor.getString(1)
                // The kind column may be NULL. decode runs only on a non-null string, and its
                // result is cast to model.EntryKind, so an adapter that returns another type
                // throws here.
                val kind = if (kindValue != null) columns.kindAdapter.decode(kindValue) as model.EntryKind else null
                val reference = cursor.resolveName(2, columns.noteIdAdapter)
                val text = cursor.getString(3)!!
                val languageTag = cursor.getString(4)
                // A tag such as "en-US" becomes a Locale with language en and country US. A NULL
                // column gives a null locale rather than a default one.
                val locale = if (languageTag != null) Locale.forLanguageTag(languageTag) else null
                // The REAL column arrives as Double and is narrowed to Float, so digits beyond
                // Float precision are lost. A NULL column stays null through the ?. call.
                val decimal = cursor.getDouble(5)?.toFloat()
                // toInt keeps only the low 32 bits of the Long, so 4294967297 becomes 1. Values
                // inside Int range pass through unchanged.
                val count = cursor.getLong(6)?.toInt()
                // The records id adapter is widened to ColumnAdapter<Any, String> so resolveName
                // accepts it. This is one of the unchecked casts the file-level suppression
                // covers.
                val recordId = cursor.resolveName(7, records.idAdapter as ColumnAdapter<Any, String>)
                // The column holds epoch milliseconds and must be non-null. A stored 1500 becomes
                // an Instant one and a half seconds after the epoch.
                val createdAt = Instant.ofEpochMilli(cursor.getLong(8)!!)
                val firstText = cursor.getString(9)!!
                val secondText = cursor.getString(10)!!
                mapper.createEntry(
                    uuid,
                    kind,
                    reference,
                    text,
                    locale,
                    decimal,
                    count,
                    recordId,
                    createdAt,
                    firstText,
                    secondText,
                    cursor.resolveName(11, queries.extras.refAdapter as ColumnAdapter<Any, String>)
                )
            }
            // Selector 1 reads the same first seven columns as selector 0, with the same adapters
            // and conversions, and passes them to RecordMapper.mapLocalized. It reads nothing past
            // column 6, so its query only has to supply those seven.
            1 -> {
                val mapper = primary as RecordMapper
                val queries = secondary as CaptureDependencies
                val cursor = input as SqlCursor
                val columns = queries.columns
                val uuid = cursor.resolveName(0, columns.uuidAdapter)
                val kindValue = cursor.getString(1)
                val kind = if (kindValue != null) columns.kindAdapter.decode(kindValue) as model.EntryKind else null
                val reference = cursor.resolveName(2, columns.noteIdAdapter)
                val text = cursor.getString(3)!!
                val languageTag = cursor.getString(4)
                val locale = if (languageTag != null) Locale.forLanguageTag(languageTag) else null
                val decimal = cursor.getDouble(5)?.toFloat()
                mapper.mapLocalized(uuid, kind, reference, text, locale, decimal, cursor.getLong(6)?.toInt())
            }
            // Selector 2 binds one parameter at index 0: the query's itemId, encoded through the
            // entries uuid adapter rather than the columns adapter used by selectors 3 to 5.
            2 -> {
                val queries = secondary as CaptureDependencies
                val query = primary as ArgsHolder
                val statement = input as SqlPreparedStatement
                statement.bindString(
                    0,
                    (queries.entries.uuidAdapter as ColumnAdapter<Any, String>).encode(query.itemId)
                )
                // Unit is returned explicitly so this binder branch still gives the when
                // expression a value.
                Unit
            }
            // Selectors 3, 4 and 5 run the same code. Each binds the CaptureState id, encoded by
            // the columns uuid adapter, at index 0. A change to one of them leaves the other two
            // binding the old way.
            3 -> {
                val queries = secondary as CaptureDependencies
                val query = primary as CaptureState
                val statement = input as SqlPreparedStatement
                statement.bindString(0, queries.columns.uuidAdapter.encode(query.id))
                Unit
            }
            // Same binding as selector 3: the CaptureState id encoded at index 0.
            4 -> {
                val queries = secondary as CaptureDependencies
                val query = primary as CaptureState
                val statement = input as SqlPreparedStatement
                statement.bindString(0, queries.columns.uuidAdapter.encode(query.id))
                Unit
            }
            // Same binding as selectors 3 and 4.
            5 -> {
                val queries = secondary as CaptureDependencies
                val query = primary as CaptureState
                val statement = input as SqlPreparedStatement
                statement.bindString(0, queries.columns.uuidAdapter.encode(query.id))
                Unit
            }
            // Selector 6 reads three columns: a nullable key, an adapter-decoded target and a
            // required value. It passes them to the ResultFactory in column order.
            6 -> {
                val mapper = primary as ResultFactory
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val key = cursor.getString(0)
                // The target is decoded through the links table's adapter, not one from liveNotes.
                val target = cursor.resolveName(1, queries.links.refAdapter as ColumnAdapter<Any, String>)
                val value = cursor.getString(2)!!

                // The key can reach the factory as null, because column 0 has no !! assertion.
                mapper.invoke(key, target, value)
            }
            // Selector 7 maps a capture row. It reads the id at 0, an optional folder at 1, a
            // corner blob at 2, required text and flag at 3 and 4, and an adapter-decoded value at
            // 5. All six go to CaptureWorkerImpl.mapCapture.
            7 -> {
                val mapper = primary as CaptureWorkerImpl
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val folderValue = cursor.getString(1)
                // The folder adapter runs only for a non-null string, and its result is cast to
                // FolderId. A NULL column therefore becomes a null folder without calling the
                // adapter.
                val folderId =
                    if (folderValue != null) (notes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null
                // The blob must be non-null and at least 32 bytes long, because eight getFloat
                // calls below consume 4 bytes each.
                val bytes = cursor.getBytes(2)!!
                // four corner points stored as consecutive x/y float pairs
                val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
                // ByteBuffer.wrap starts at position 0 in big-endian order. Each getFloat reads
                // the next four bytes as an IEEE float and advances 4. For example, bytes 3F 80 00
                // 00 give 1.0f. A blob shorter than 32 bytes throws BufferUnderflowException, and
                // any bytes after the 32nd are ignored.
                val x1 = buffer.getFloat()
                val y1 = buffer.getFloat()
                val corner1 = PointF(x1, y1)
                val x2 = buffer.getFloat()
                val y2 = buffer.getFloat()
                val corner2 = PointF(x2, y2)
                val x3 = buffer.getFloat()
                val y3 = buffer.getFloat()
                val corner3 = PointF(x3, y3)
                val x4 = buffer.getFloat()
                val y4 = buffer.getFloat()
                val corner4 = PointF(x4, y4)
                // Corners keep their stored order: the first x/y pair becomes the first corner,
                // and so on through the fourth.
                val corners = Quadrilateral(corner1, corner2, corner3, corner4)
                val text = cursor.getString(3)!!
                // getBoolean must return non-null here, so a NULL flag column throws.
                val flag = cursor.getBoolean(4)!!
                mapper.mapCapture(
                    uuid,
                    folderId,
                    corners,
                    text,
                    flag,
                    cursor.resolveName(5, notes.s as ColumnAdapter<Any, String>)
                )
            }
            // Selector 8 reads a 21-column note row with the corner blob at column 11. Selectors
            // 15 and 24 read the same layout through the same steps and call the same
            // NoteCreator.createWithCorners. A change to this layout needs the same change in all
            // three branches.
            8 -> {
                val mapper = primary as NoteCreator
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val label = cursor.getString(1)
                // Order, the four measures, the size-class name, both counts and the fifth measure
                // (columns 2 to 10) are all required. Any NULL among them throws
                // NullPointerException, while the label at column 1 may be null.
                val orderValue = cursor.getLong(2)!!
                val order = orderValue.toInt()
                val measure1 = cursor.getDouble(3)!!.toFloat()
                val measure2 = cursor.getDouble(4)!!.toFloat()
                val measure3 = cursor.getDouble(5)!!.toFloat()
                val measure4 = cursor.getDouble(6)!!.toFloat()
                val sizeClassName = cursor.getString(7)!!
                // The size class comes from the static ConfigFactory.fromPersistedName. The config
                // at column 15 goes through the ConfigFactory instance cast from liveNotes, so the
                // two lookups are separate paths.
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(8)!!.toInt()
                val secondCount = cursor.getLong(9)!!.toInt()
                val measure5 = cursor.getDouble(10)!!.toFloat()
                val bytes = cursor.getBytes(11)!!
                // four corner points stored as consecutive x/y float pairs
                val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
                val x1 = buffer.getFloat()
                val y1 = buffer.getFloat()
                val corner1 = PointF(x1, y1)
                val x2 = buffer.getFloat()
                val y2 = buffer.getFloat()
                val corner2 = PointF(x2, y2)
                val x3 = buffer.getFloat()
                val y3 = buffer.getFloat()
                val corner3 = PointF(x3, y3)
                val x4 = buffer.getFloat()
                val y4 = buffer.getFloat()
                val corner4 = PointF(x4, y4)
                val corners = Quadrilateral(corner1, corner2, corner3, corner4)
                val flag = cursor.getBoolean(12)!!
                // Column 13 is optional. A NULL stays null instead of becoming 0.
                val optionalValue = cursor.getLong(13)
                val optionalCount = optionalValue?.toInt()
                val noteRef = cursor.resolveName(14, notes.p as ColumnAdapter<Any, String>)
                val configFactory = notes.q as ConfigFactory
                val configName = cursor.getString(15)!!
                val config = configFactory.lookupByName(configName)
                val firstText = cursor.getString(16)
                val folderValue = cursor.getString(17)
                val folderId =
                    if (folderValue != null) (notes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null
                val groupRef = cursor.resolveName(18, notes.s as ColumnAdapter<Any, String>)
                val millis = cursor.getLong(19)
                // A NULL timestamp gives a null Instant. Otherwise the epoch milliseconds convert
                // directly, as in selector 0.
                val instant = millis?.let(Instant::ofEpochMilli)
                val secondText = cursor.getString(20)
                // Arguments follow column order one for one, with the Quadrilateral standing in
                // for the blob column.
                mapper.createWithCorners(uuid, label, order, measure1, measure2, measure3, measure4, sizeClass, firstCount, secondCount, measure5, corners, flag, optionalCount, noteRef, config, firstText, folderId, groupRef, instant, secondText)
            }
            // Selector 9 passes the id, group reference, optional folder and a nullable string to
            // ModelFactory, in column order. The folder is decoded inline, with the same null
            // check as selector 7.
            9 -> {
                val mapper = primary as ModelFactory
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val notes = queries.liveNotes
                val groupRef = cursor.resolveName(1, notes.s as ColumnAdapter<Any, String>)
                val folderValue = cursor.getString(2)
                mapper.invoke(
                    uuid,
                    groupRef,
                    if (folderValue != null) (notes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null,
                    cursor.getString(3)
                )
            }
            // Selector 10 treats all twelve of its columns as nullable. Every conversion sits
            // behind ?., so a NULL column becomes a null argument instead of throwing. Its size
            // class, note id and alignment are decoded with the same helpers the other branches
            // use.
            10 -> {
                val mapper = primary as NoteArgs
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                mapper.createTextNote(
                    cursor.getString(0)?.let { (queries.liveNotes.o as ColumnAdapter<Any, String>).decode(it) as ItemId },
                    cursor.getLong(1)?.toInt(),
                    cursor.getString(2)?.let { ConfigFactory.fromPersistedName(it) },
                    cursor.getString(3)?.let { (queries.liveNotes.p as ColumnAdapter<Any, String>).decode(it) as NoteId },
                    cursor.getString(4),
                    cursor.getLong(5)?.toInt(),
                    cursor.getLong(6)?.toInt(),
                    cursor.getString(7)?.let {
                        // The alignment text is matched case-sensitively against "left", "center"
                        // and "right". "center" gives TextAlignment.CENTER. Any other text, such
                        // as "Left", makes first throw NoSuchElementException. The when is
                        // exhaustive over the enum, so a new constant must be given a string here
                        // before this compiles.
                        TextAlignment.values().first { alignment ->
                            when (alignment) {
                                TextAlignment.LEFT -> "left"
                                TextAlignment.CENTER -> "center"
                                TextAlignment.RIGHT -> "right"
                            } == it
                        }
                    },
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.resolveName(10, queries.noteColumns.refAdapter as ColumnAdapter<Any, String>),
                    cursor.getString(11),
                )
            }
            // Selector 11 reads the id, an optional folder and a nullable string, and passes them
            // to the ResultFactory. It shares the mapper type with selector 6 but reads a
            // different column layout.
            11 -> {
                val mapper = primary as ResultFactory
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor

                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)

                val folderValue = cursor.getString(1)

                mapper.invoke(
                    uuid,
                    if (folderValue != null) (queries.liveNotes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null,
                    cursor.getString(2)
                )
            }
            // Selector 12 reads a 14-column row. The id and note reference come first, then the
            // label, order, four measures, size class, two counts and fifth measure, then the
            // group reference and an optional count. All go to InitiatedFrom.create in that order.
            12 -> {
                val mapper = primary as InitiatedFrom
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val notes = queries.liveNotes
                val noteRef = cursor.resolveName(1, notes.p as ColumnAdapter<Any, String>)
                val label = cursor.getString(2)
                // Required columns use !!, so a NULL order, measure, size class or count throws.
                // The label at column 2 and the count at column 13 may be null.
                val order = cursor.getLong(3)!!.toInt()
                val measure1 = cursor.getDouble(4)!!.toFloat()
                val measure2 = cursor.getDouble(5)!!.toFloat()
                val measure3 = cursor.getDouble(6)!!.toFloat()
                val measure4 = cursor.getDouble(7)!!.toFloat()
                val sizeClassName = cursor.getString(8)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(9)!!.toInt()
                val secondCount = cursor.getLong(10)!!.toInt()
                val measure5 = cursor.getDouble(11)!!.toFloat()
                val groupRef = cursor.resolveName(12, notes.s as ColumnAdapter<Any, String>)
                val optionalValue = cursor.getLong(13)
                val optionalCount = optionalValue?.toInt()
                mapper.create(uuid, noteRef, label, order, measure1, measure2, measure3, measure4, sizeClass, firstCount, secondCount, measure5, groupRef, optionalCount)
            }
            // Selectors 13 and 14 run identical code over a 21-column row, and both call
            // NoteCreator.createWithImage. This layout puts the note reference at 11, the optional
            // count at 12 and the config name at 13, unlike the corner layout of selector 8.
            13 -> {
                val mapper = primary as NoteCreator
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val groups = queries.liveGroups
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val label = cursor.getString(1)
                // liveNotes and notes both hold queries.liveNotes; the code below uses both names
                // for it.
                val liveNotes = queries.liveNotes
                val orderValue = cursor.getLong(2)!!
                val order = orderValue.toInt()
                val measure1 = cursor.getDouble(3)!!.toFloat()
                val measure2 = cursor.getDouble(4)!!.toFloat()
                val measure3 = cursor.getDouble(5)!!.toFloat()
                val measure4 = cursor.getDouble(6)!!.toFloat()
                val sizeClassName = cursor.getString(7)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(8)!!.toInt()
                val secondCount = cursor.getLong(9)!!.toInt()
                val measure5 = cursor.getDouble(10)!!.toFloat()
                val noteRef = cursor.resolveName(11, liveNotes.p as ColumnAdapter<Any, String>)
                val optionalValue = cursor.getLong(12)
                val optionalCount = optionalValue?.toInt()
                val configFactory = liveNotes.q as ConfigFactory
                val configName = cursor.getString(13)!!
                val config = configFactory.lookupByName(configName)
                val groupRef = cursor.resolveName(14, liveNotes.s as ColumnAdapter<Any, String>)
                val flag = cursor.getBoolean(15)!!
                val firstText = cursor.getString(16)
                val secondText = cursor.getString(17)
                val imageValue = cursor.getString(18)
                // The image id is the only value here decoded through liveGroups instead of
                // liveNotes. It is decoded only when the column is non-null, and the result is
                // cast to NoteId.
                val imageId = if (imageValue != null) groups.noteIdAdapter.decode(imageValue) as NoteId else null
                val thirdText = cursor.getString(19)
                val laterValue = cursor.getLong(20)
                val laterCount = laterValue?.toInt()
                // Arguments follow column order from 0 through 20.
                mapper.createWithImage(
                    uuid,
                    label,
                    order,
                    measure1,
                    measure2,
                    measure3,
                    measure4,
                    sizeClass,
                    firstCount,
                    secondCount,
                    measure5,
                    noteRef,
                    optionalCount,
                    config,
                    groupRef,
                    flag,
                    firstText,
                    secondText,
                    imageId,
                    thirdText,
                    laterCount
                )

            }
            // Same layout, adapters and createWithImage call as selector 13.
            14 -> {
                val mapper = primary as NoteCreator
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val groups = queries.liveGroups
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val label = cursor.getString(1)
                val orderValue = cursor.getLong(2)!!
                val order = orderValue.toInt()
                val measure1 = cursor.getDouble(3)!!.toFloat()
                val measure2 = cursor.getDouble(4)!!.toFloat()
                val measure3 = cursor.getDouble(5)!!.toFloat()
                val measure4 = cursor.getDouble(6)!!.toFloat()
                val sizeClassName = cursor.getString(7)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(8)!!.toInt()
                val secondCount = cursor.getLong(9)!!.toInt()
                val measure5 = cursor.getDouble(10)!!.toFloat()
                val noteRef = cursor.resolveName(11, notes.p as ColumnAdapter<Any, String>)
                val optionalValue = cursor.getLong(12)
                val optionalCount = optionalValue?.toInt()
                val configFactory = notes.q as ConfigFactory
                val configName = cursor.getString(13)!!
                val config = configFactory.lookupByName(configName)
                val groupRef = cursor.resolveName(14, notes.s as ColumnAdapter<Any, String>)
                val flag = cursor.getBoolean(15)!!
                val firstText = cursor.getString(16)
                val secondText = cursor.getString(17)
                val imageValue = cursor.getString(18)
                val imageId = if (imageValue != null) groups.noteIdAdapter.decode(imageValue) as NoteId else null
                val thirdText = cursor.getString(19)
                val laterValue = cursor.getLong(20)
                val laterCount = laterValue?.toInt()
                mapper.createWithImage(
                    uuid,
                    label,
                    order,
                    measure1,
                    measure2,
                    measure3,
                    measure4,
                    sizeClass,
                    firstCount,
                    secondCount,
                    measure5,
                    noteRef,
                    optionalCount,
                    config,
                    groupRef,
                    flag,
                    firstText,
                    secondText,
                    imageId,
                    thirdText,
                    laterCount
                )
            }
            // Same column layout and steps as selector 8, ending in createWithCorners with the
            // same argument order.
            15 -> {
                val mapper = primary as NoteCreator
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val label = cursor.getString(1)
                val orderValue = cursor.getLong(2)!!
                val order = orderValue.toInt()
                val measure1 = cursor.getDouble(3)!!.toFloat()
                val measure2 = cursor.getDouble(4)!!.toFloat()
                val measure3 = cursor.getDouble(5)!!.toFloat()
                val measure4 = cursor.getDouble(6)!!.toFloat()
                val sizeClassName = cursor.getString(7)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(8)!!.toInt()
                val secondCount = cursor.getLong(9)!!.toInt()
                val measure5 = cursor.getDouble(10)!!.toFloat()
                // The blob at column 11 must hold at least 32 bytes for the eight float reads
                // below.
                val bytes = cursor.getBytes(11)!!
                // four corner points stored as consecutive x/y float pairs
                val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
                val x1 = buffer.getFloat()
                val y1 = buffer.getFloat()
                val corner1 = PointF(x1, y1)
                val x2 = buffer.getFloat()
                val y2 = buffer.getFloat()
                val corner2 = PointF(x2, y2)
                val x3 = buffer.getFloat()
                val y3 = buffer.getFloat()
                val corner3 = PointF(x3, y3)
                val x4 = buffer.getFloat()
                val y4 = buffer.getFloat()
                val corner4 = PointF(x4, y4)
                val corners = Quadrilateral(corner1, corner2, corner3, corner4)
                val flag = cursor.getBoolean(12)!!
                val optionalValue = cursor.getLong(13)
                val optionalCount = optionalValue?.toInt()
                val noteRef = cursor.resolveName(14, notes.p as ColumnAdapter<Any, String>)
                val configFactory = notes.q as ConfigFactory
                val configName = cursor.getString(15)!!
                val config = configFactory.lookupByName(configName)
                val firstText = cursor.getString(16)
                val folderValue = cursor.getString(17)
                val folderId =
                    if (folderValue != null) (notes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null
                val groupRef = cursor.resolveName(18, notes.s as ColumnAdapter<Any, String>)
                val millis = cursor.getLong(19)
                val instant = millis?.let(Instant::ofEpochMilli)
                val secondText = cursor.getString(20)
                mapper.createWithCorners(
                    uuid,
                    label,
                    order,
                    measure1,
                    measure2,
                    measure3,
                    measure4,
                    sizeClass,
                    firstCount,
                    secondCount,
                    measure5,
                    corners,
                    flag,
                    optionalCount,
                    noteRef,
                    config,
                    firstText,
                    folderId,
                    groupRef,
                    instant,
                    secondText
                )
            }
            // Selector 16 decodes the id through noteColumns.uuidAdapter, not the liveNotes
            // adapter used by selector 17. It then passes three nullable strings to ModelFactory.
            16 -> {
                val mapper = primary as ModelFactory
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.noteColumns.uuidAdapter as ColumnAdapter<Any, String>)
                val firstText = cursor.getString(1)
                val secondText = cursor.getString(2)
                val thirdText = cursor.getString(3)
                mapper.invoke(uuid, firstText, secondText, thirdText)
            }
            17 -> {
                // Unlike selector 16, the mapper here can be any four-argument function. It is
                // reached through an unchecked cast and gets the same four values.
                val mapper = primary as (Any?, Any?, Any?, Any?) -> Any?
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val firstText = cursor.getString(1)
                val secondText = cursor.getString(2)
                val thirdText = cursor.getString(3)
                mapper.invoke(uuid, firstText, secondText, thirdText)
            }
            // Selector 18 builds no return value. It appends each row to the collector and returns
            // Unit, so the row count and groups are read from the collector after the query
            // finishes.
            18 -> {
                // counts the rows and collects them per group uuid
                val collector = primary as NoteGroupCollector
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val notes = queries.liveNotes
                val contentImage = cursor.resolveName(1, notes.p as ColumnAdapter<Any, String>)
                val label = cursor.getString(2)
                val order = cursor.getLong(3)!!.toInt()
                val measure1 = cursor.getDouble(4)!!.toFloat()
                val measure2 = cursor.getDouble(5)!!.toFloat()
                val measure3 = cursor.getDouble(6)!!.toFloat()
                val measure4 = cursor.getDouble(7)!!.toFloat()
                val sizeClassName = cursor.getString(8)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(9)!!.toInt()
                val secondCount = cursor.getLong(10)!!.toInt()
                val measure5 = cursor.getDouble(11)!!.toFloat()
                val group = cursor.resolveName(12, notes.s as ColumnAdapter<Any, String>)
                val optionalValue = cursor.getLong(13)
                val optionalCount = optionalValue?.toInt()
                // These casts require the decoded id, content reference and group to be non-null
                // and of the named types. A null or another type throws here, before the counter
                // changes, so a failing row is not counted.
                val itemUuid = uuid as ItemId
                val contentImageUuid = contentImage as NoteId
                val groupUuid = group as GroupId
                // collector.counter's field goes up once per mapped row. After rows for groups A,
                // B and A, it has risen by 3 while the map holds two lists.
                collector.counter.o++
                val groupNotes = collector.groups.getOrPut(groupUuid) { ArrayList() }
                // The GroupedNote keeps the row's values in column order but leaves out the group,
                // which is carried by the list the note is added to.
                val note = GroupedNote(
                    itemUuid,
                    contentImageUuid,
                    label,
                    order,
                    measure1,
                    measure2,
                    measure3,
                    measure4,
                    sizeClass,
                    firstCount,
                    secondCount,
                    measure5,
                    optionalCount
                )
                // getOrPut creates a group's list on its first row, so later rows of that group
                // append to the same list in cursor order. Rows for A, B, A leave A with two items
                // and B with one.
                groupNotes.add(GroupedNoteItem(note))
                Unit
            }
            // Selector 19 reads a required order, a note reference, a required measure and three
            // nullable strings. The order and measure are narrowed to Int and Float only at the
            // call.
            19 -> {
                val mapper = primary as CaptureWorkerImpl
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val orderValue = cursor.getLong(0)!!
                val noteRef = cursor.resolveName(1, queries.liveNotes.p as ColumnAdapter<Any, String>)
                val measure = cursor.getDouble(2)!!
                val firstText = cursor.getString(3)
                val secondText = cursor.getString(4)
                val thirdText = cursor.getString(5)
                mapper.mapPage(
                    orderValue.toInt(),
                    noteRef,
                    measure.toFloat(),
                    firstText,
                    secondText,
                    thirdText
                )
            }
            // Selector 20 decodes its id through cornerAdapter.idAdapter and requires the text
            // column to be non-null.
            20 -> {
                val mapper = primary as CaptureResult
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.cornerAdapter.idAdapter as ColumnAdapter<Any, String>)
                val text = cursor.getString(1)!!
                mapper.invoke(uuid, text)
            }
            // Selectors 21 and 28 run the same code and call RecordMapper.mapText. Here the counts
            // at columns 2 and 3 are optional, unlike the required counts of the note layouts.
            21 -> {
                val mapper = primary as RecordMapper
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor

                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)

                val label = cursor.getString(1)

                val firstValue = cursor.getLong(2)
                val firstCount = firstValue?.toInt()

                val secondValue = cursor.getLong(3)
                val secondCount = secondValue?.toInt()

                // Same case-sensitive alignment match as selector 10. A NULL column gives a null
                // alignment, while unknown text throws NoSuchElementException.
                val alignment = cursor.getString(4)?.let { value ->
                    TextAlignment.values().first { candidate ->
                        when (candidate) {
                            TextAlignment.LEFT -> "left"
                            TextAlignment.CENTER -> "center"
                            TextAlignment.RIGHT -> "right"
                        } == value
                    }
                }

                val firstText = cursor.getString(5)
                val secondText = cursor.getString(6)

                mapper.mapText(uuid, label, firstCount, secondCount, alignment, firstText, secondText)
            }
            // Selector 22 decodes the corner blob at column 1, then reads required text and flag
            // and a group reference.
            22 -> {
                val mapper = primary as CapturedNoteMapper
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor

                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val notes = queries.liveNotes
                val bytes = cursor.getBytes(1)!!
                // four corner points stored as consecutive x/y float pairs
                val buffer = ByteBuffer.wrap(bytes)
                // The .float property calls getFloat, so each read takes four big-endian bytes,
                // and the 32-byte minimum from selector 7 applies.
                val c1x = buffer.float
                val c1y = buffer.float
                val c1 = PointF(c1x, c1y)

                val c2x = buffer.float
                val c2y = buffer.float
                val c2 = PointF(c2x, c2y)

                val c3x = buffer.float
                val c3y = buffer.float
                val c3 = PointF(c3x, c3y)

                val c4x = buffer.float
                val c4y = buffer.float
                val c4 = PointF(c4x, c4y)

                val corners = Quadrilateral(c1, c2, c3, c4)
                val text = cursor.getString(2)!!
                val flag = cursor.getBoolean(3)!!
                val groupRef = cursor.resolveName(4, notes.s as ColumnAdapter<Any, String>)

                // Arguments follow column order, with the Quadrilateral in place of the blob.
                mapper.invoke(uuid, corners, text, flag, groupRef)
            }
            // Selector 23 reads two required measures, a note reference, a third required measure
            // and an optional count, and passes them to mapScale in column order.
            23 -> {
                val mapper = primary as CaptureWorkerImpl
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor

                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val notes = queries.liveNotes
                val firstValue = cursor.getDouble(1)!!
                val measure1 = firstValue.toFloat()
                val measure2 = cursor.getDouble(2)!!.toFloat()

                val noteRef = cursor.resolveName(3, notes.p as ColumnAdapter<Any, String>)
                val measure3 = cursor.getDouble(4)!!.toFloat()
                val countValue = cursor.getLong(5)
                val count = countValue?.toInt()

                mapper.mapScale(uuid, measure1, measure2, noteRef, measure3, count)

            }
            // Same column layout and createWithCorners call as selectors 8 and 15.
            24 -> {
                val mapper = primary as NoteCreator
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val notes = queries.liveNotes
                val uuid = cursor.resolveName(0, notes.o as ColumnAdapter<Any, String>)
                val label = cursor.getString(1)
                val orderValue = cursor.getLong(2)!!
                val order = orderValue.toInt()
                val measure1 = cursor.getDouble(3)!!.toFloat()
                val measure2 = cursor.getDouble(4)!!.toFloat()
                val measure3 = cursor.getDouble(5)!!.toFloat()
                val measure4 = cursor.getDouble(6)!!.toFloat()
                val sizeClassName = cursor.getString(7)!!
                val sizeClass = ConfigFactory.fromPersistedName(sizeClassName)
                val firstCount = cursor.getLong(8)!!.toInt()
                val secondCount = cursor.getLong(9)!!.toInt()
                val measure5 = cursor.getDouble(10)!!.toFloat()
                val bytes = cursor.getBytes(11)!!
                // four corner points stored as consecutive x/y float pairs
                val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
                val x1 = buffer.getFloat()
                val y1 = buffer.getFloat()
                val corner1 = PointF(x1, y1)
                val x2 = buffer.getFloat()
                val y2 = buffer.getFloat()
                val corner2 = PointF(x2, y2)
                val x3 = buffer.getFloat()
                val y3 = buffer.getFloat()
                val corner3 = PointF(x3, y3)
                val x4 = buffer.getFloat()
                val y4 = buffer.getFloat()
                val corner4 = PointF(x4, y4)
                val corners = Quadrilateral(corner1, corner2, corner3, corner4)
                val flag = cursor.getBoolean(12)!!
                val optionalValue = cursor.getLong(13)
                val optionalCount = optionalValue?.toInt()
                val noteRef = cursor.resolveName(14, notes.p as ColumnAdapter<Any, String>)
                val configFactory = notes.q as ConfigFactory
                val configName = cursor.getString(15)!!
                val config = configFactory.lookupByName(configName)
                val firstText = cursor.getString(16)
                val folderValue = cursor.getString(17)
                val folderId =
                    if (folderValue != null) (notes.r as ColumnAdapter<Any, String>).decode(folderValue) as FolderId else null
                val groupRef = cursor.resolveName(18, notes.s as ColumnAdapter<Any, String>)
                val millis = cursor.getLong(19)
                val instant = millis?.let(Instant::ofEpochMilli)
                val secondText = cursor.getString(20)
                mapper.createWithCorners(uuid, label, order, measure1, measure2, measure3, measure4, sizeClass, firstCount, secondCount, measure5, corners, flag, optionalCount, noteRef, config, firstText, folderId, groupRef, instant, secondText)
            }
            // Selector 25 requires its timestamp. Unlike the optional timestamps of selectors 8,
            // 15 and 24, a NULL here throws before the mapper is called.
            25 -> {
                val mapper = primary as TeamFunction
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor
                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)
                val millis = cursor.getLong(1)!!
                val instant = Instant.ofEpochMilli(millis)
                mapper.invoke(uuid, instant)
            }
            // Selector 26 binds every id in the set in the set's iteration order, to indexes 0, 1,
            // 2 and onward. A set {a, b, c} fills 0, 1 and 2, so the statement needs one
            // placeholder per element. An empty set binds nothing, and a non-ItemId element throws
            // at its cast.
            26 -> {
                val ids = primary as Set<*>
                val queries = secondary as NoteDao
                val statement = input as SqlPreparedStatement
                ids.forEachIndexed { index, id ->
                    statement.bindString(
                        index,
                        (queries.liveNotes.o as ColumnAdapter<Any, String>).encode(id as ItemId)
                    )
                }
                Unit
            }
            // Selector 27 takes its arguments in the opposite slots from the other binders:
            // primary holds the NoteDao and secondary the ItemId to bind at index 0.
            27 -> {
                val queries = primary as NoteDao
                val id = secondary as ItemId
                val statement = input as SqlPreparedStatement
                statement.bindString(0, (queries.liveNotes.o as ColumnAdapter<Any, String>).encode(id))
                Unit
            }
            // Same code and mapText call as selector 21.
            28 -> {
                val mapper = primary as RecordMapper
                val queries = secondary as NoteDao
                val cursor = input as SqlCursor

                val uuid = cursor.resolveName(0, queries.liveNotes.o as ColumnAdapter<Any, String>)

                val label = cursor.getString(1)

                val firstValue = cursor.getLong(2)
                val firstCount = firstValue?.toInt()

                val secondValue = cursor.getLong(3)
                val secondCount = secondValue?.toInt()

                val alignment = cursor.getString(4)?.let { value ->
                    TextAlignment.values().first { candidate ->
                        when (candidate) {
                            TextAlignment.LEFT -> "left"
                            TextAlignment.CENTER -> "center"
                            TextAlignment.RIGHT -> "right"
                        } == value
                    }
                }

                val firstText = cursor.getString(5)
                val secondText = cursor.getString(6)

                mapper.mapText(uuid, label, firstCount, secondCount, alignment, firstText, secondText)
            }
            else -> {
                // Every selector not matched above ends here, so these casts apply to any unlisted
                // value. A null folder binds SQL NULL at index 0. A non-null folder is encoded
                // through the same adapter the row branches use to decode folders.
                val folderId = primary as FolderId?
                val queries = secondary as NoteDao
                val statement = input as SqlPreparedStatement
                statement.bindString(
                    0,
                    if (folderId != null) (queries.liveNotes.r as ColumnAdapter<Any, String>).encode(folderId) else null
                )
                Unit
            }
        }
    }
}
