/*
 * Holds the group and group-title-note statements on one SqlDriver and hands out the queries that
 * read them. Each write runs its SQL on the driver and then calls notifyQueries with an identifier
 * and a QueryDispatcher lambda, which emits the tables whose listeners are told. The three
 * title-note writes share one identifier and dispatcher argument, and updateGroup reuses
 * insertGroup's. Reads return query objects that run only when executed, with rows shaped by the
 * mapper passed in.
 */
package app.notes2

import java.util.UUID
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.geo.SyncId

class GroupDao(
    driver: SqlDriver
) : TransacterImpl(driver) {

    /** The driver the queries run on; the query classes register their listeners with it. */
    val database: SqlDriver
        get() = driver

    /**
     * Writes a full title-note row. The VALUES list is positional, so the 13 values must reach the
     * binder in the table's column order.
     */
    fun insertGroupTitleNote(
        groupUuid: ParcelableUuid2,
        name: String?,
        width: Float,
        height: Float,
        sizeClass: SizeClass,
        noteCorners: Quadrilateral,
        flagged: Boolean,
        backgroundColor: Int?,
        contentImageUuid: NoteId,
        enhancementMethod: DetectMode,
        userText: String?,
        folderUuid: FolderId?,
        userProvidedText: String?
    ): Unit {
        database.execute(
            identifier = -729174763,
            sql = """INSERT INTO groupTitleNote VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 
            parameters = 13, 
            binders = NoteStatementBinder2(
                this,
                groupUuid,
                name,
                width,
                height,
                sizeClass,
                noteCorners,
                flagged,
                backgroundColor,
                contentImageUuid,
                enhancementMethod,
                userText,
                folderUuid,
                userProvidedText
            )
        )
        // Runs only after the insert returns, so if execute throws, no listener is notified.
        notifyQueries(-729174763) { emit -> QueryDispatcher(20)(emit) }
    }

    /**
     * Deletes the one group row whose uuid matches. An unknown uuid changes nothing but still
     * notifies listeners.
     */
    fun deleteGroup(uuid: ParcelableUuid2): Unit {
        database.execute(
            identifier = -1547575656,
            sql = """DELETE FROM `group` WHERE uuid = ?""",
            parameters = 1,
            binders = StringBindAction(
                this,
                uuid,
                0
            )
        )
        notifyQueries(-1547575656) { emit -> QueryDispatcher(9)(emit) }
    }

    /**
     * Inserts a new group with nine positional values in the table's column order. boardUuid ties
     * it to its board, and color may be null.
     */
    fun insertGroup(
        uuid: ParcelableUuid2,
        name: String?,
        width: Int,
        height: Int,
        positionX: Float,
        positionY: Float,
        layoutType: BoardGridMode,
        boardUuid: ItemId,
        color: Int?
    ): Unit {
        database.execute(
            identifier = -1395909722,
            sql = """INSERT INTO `group` VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""",
            parameters = 9, 
            binders = BindParams(
                this,
                uuid,
                name,
                width,
                height,
                positionX,
                positionY,
                layoutType,
                boardUuid,
                color
            )
        )
        notifyQueries(-1395909722) { emit -> QueryDispatcher(11)(emit) }
    }

    /** Group.sq:updateGroup, the group's name, size, place, layout and colour as the board holds them. */
    fun updateGroup(name: String?, width: Int, height: Int, positionX: Float, positionY: Float, layoutType: BoardGridMode, color: Int?, uuid: ParcelableUuid2) {
        // Passing null as identifier keeps the driver from caching this statement. Int sizes are
        // widened to Long and float positions to Double. layoutType is stored as its enum name,
        // and a null color binds SQL NULL. The WHERE compares the key against uuid.toString().
        driver.execute(null, """UPDATE `group` SET name = ?, width = ?, height = ?, positionX = ?, positionY = ?, layoutType = ?, color = ? WHERE uuid = ?""", 8) {
            bindString(0, name)
            bindLong(1, width.toLong())
            bindLong(2, height.toLong())
            bindDouble(3, positionX.toDouble())
            bindDouble(4, positionY.toDouble())
            bindString(5, layoutType.name)
            bindLong(6, color?.toLong())
            bindString(7, uuid.toString())
        }
        // Shares insertGroup's identifier and dispatcher argument, so listeners told about an
        // insert are told about an update too.
        notifyQueries(-1395909722) { emit -> QueryDispatcher(11)(emit) }
    }

    /** Group.sq:setTitleNote, the group's title note copied from the note row [noteUuid]. */
    fun setTitleNote(groupUuid: ParcelableUuid2, noteUuid: SyncId) {
        // Copies the title note straight from the note table. The group uuid is bound first, then
        // twelve note columns follow by position in the order groupTitleNote expects. If no note
        // has that uuid, the SELECT yields no row and nothing is written. An existing row that
        // clashes on a unique key is replaced.
        driver.execute(null, """INSERT OR REPLACE INTO groupTitleNote SELECT ?, engineUuid, width, height, sizeClass, noteCorners, isDigitalNote, backgroundColor, contentImageUuid, enhancementMethod, userText, captureUuid, userProvidedText FROM note WHERE uuid = ?""", 2) {
            bindString(0, groupUuid.toString())
            bindString(1, noteUuid.toString())
        }
        notifyQueries(-729174763) { emit -> QueryDispatcher(20)(emit) }
    }

    /** Group.sq:deleteTitleNote, the group goes without a title note. */
    fun deleteTitleNote(groupUuid: ParcelableUuid2) {
        // A group without a title note loses no row here, but listeners are still notified below.
        driver.execute(null, """DELETE FROM groupTitleNote WHERE groupUuid = ?""", 1) {
            bindString(0, groupUuid.toString())
        }
        notifyQueries(-729174763) { emit -> QueryDispatcher(20)(emit) }
    }

    /**
     * Reads column 0 as a non-null string, so a NULL there throws at the !! when the row is
     * mapped.
     */
    fun selectGroupByUuid(uuid: ParcelableUuid2): GroupQuery =
        GroupQuery(this, uuid, { cursor: SqlCursor -> ItemId(cursor.getString(0)!!) }, 0)

    /**
     * Runs GroupSelectQuery variant 1, a SELECT * over the board's groups that listens on the
     * group table only. The cast is unchecked, so Group must be what GroupRowMapper returns.
     */
    @Suppress("UNCHECKED_CAST")
    fun selectByBoard(boardUuid: ItemId): Query<Group> {
        val rowFactory = NoteRowFactory(3)
        return GroupSelectQuery(
            variant = 1,
            queries = this,
            boardUuid = boardUuid,
            mapper = GroupRowMapper(rowFactory)
        ) as Query<Group>
    }

    /** Group.sq:selectGroupsForTrelloExport, each group of the board with its name, place and size. */
    @Suppress("UNCHECKED_CAST")
    fun selectGroupsForTrelloExport(boardUuid: ItemId): Query<GroupLayout> =
        GroupSelectQuery(3, this, boardUuid) { cursor ->
            RowFactory2(0).create(ParcelableUuid2(cursor.getString(0)!!), cursor.getString(1), cursor.getDouble(2)!!.toFloat(),
                cursor.getDouble(3)!!.toFloat(), cursor.getLong(4)!!.toInt(), cursor.getLong(5)!!.toInt())
        } as Query<GroupLayout>

    /** GroupTitleNote.sq:getContentUuidForGroup, the group's title note image (none without a title note). */
    fun getContentUuidForGroup(groupUuid: ParcelableUuid2): Query<NoteId> = GroupTitleNoteQuery(this, groupUuid, ContentImageMapper(this, 0))

    /** GroupTitleNote.sq:getForGroup, the group's title note row. */
    fun getForGroup(groupUuid: ParcelableUuid2): Query<GroupTitleNote> = GroupTitleNoteQuery(this, groupUuid, DatabaseLambda(LayoutRowFactory(0), 18, this))

    /** GroupTitleNote.sq:selectAllContentUuids, every group title note's content image. */
    fun selectAllContentUuids(): Query<UUID> = Query(-791379861, arrayOf("groupTitleNote"), driver,
        "GroupTitleNote.sq", "selectAllContentUuids", "SELECT contentImageUuid FROM groupTitleNote") { UUID.fromString(it.getString(0)!!) }

    /** Group.sq:selectGroupsForSearch, the name of every named group with its board for the search index. */
    fun selectGroupsForSearch(): Query<SelectGroupsForSearch> = Query(-1460244153, arrayOf("group"), driver,
        "Group.sq", "selectGroupsForSearch", "SELECT boardUuid, name FROM `group` WHERE name IS NOT NULL") {
        // The name can take !! because the WHERE drops groups without a name. boardUuid is wrapped
        // as an ItemId.
        SelectGroupsForSearch(ItemId(it.getString(0)!!), it.getString(1)!!)
    }
}
