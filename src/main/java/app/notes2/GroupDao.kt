package app.notes2

import app.captures.CapturesLambda
import app.content.ParcelableUuid2
import app.core.SessionHelper
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode
import app.noteeditor.BoardPresenter
import app.cash.sqldelight.Query
import sql.SqlUuid
import transacter.TransacterBase

/**
 * Every write below calls notifyQueryChanged after execute so observers re-query only once the
 * change is in the database.
 */
class GroupDao(
    database: SqlUuid,
    val sessionHelper: SessionHelper,
    val dependencies: BoardPresenter
) : TransacterBase(database) {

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
        // Positional VALUES depend on groupTitleNote's column order; the binder must supply all 13
        // in that order.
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
        // Notifies with the same identifier as the statement just run.
        notifyQueryChanged(-729174763, QueryDispatcher(20))
    }

    /**
     * Only the `group` row is deleted here; rows in other tables that reference it are not touched
     * by this statement.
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
        notifyQueryChanged(-1547575656, QueryDispatcher(9))
    }

    fun selectGroupsForBoard(boardUuid: ItemId): Query<*> {
        val rowFactory = GroupRowFactory(1)
        return ObservedQuery(this, boardUuid, GroupLambda(rowFactory, 19, this))
    }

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
        // Positional insert of 9 values in `group` column order, ending with boardUuid and color.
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
        notifyQueryChanged(-1395909722, QueryDispatcher(11))
    }

    fun selectGroupByUuid(uuid: ParcelableUuid2): GroupQuery =
        GroupQuery(this, uuid, CapturesLambda(
            25,
            this
        ))

    /**
     * Variant 1 maps to selectForBoard, the SELECT * query, so the row factory must read the full
     * column set.
     */
    fun selectForBoard(boardUuid: ItemId): Query<*> {
        val rowFactory = NoteRowFactory(3)
        return GroupSelectQuery(
            variant = 1,
            queries = this,
            boardUuid = boardUuid,
            mapper = RowAdapter(
                rowFactory,
                27,
                this
            )
        )
    }
}
