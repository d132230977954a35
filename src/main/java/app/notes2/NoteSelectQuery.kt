/*
 * Runs one of ten board-scoped SQL queries over the note, group, noteEditInfo and noteOcrInfo
 * tables, picked by kind. execute binds the board id and hands the cursor to the caller's mapper.
 * addListener and removeListener register a listener on the tables each query reads, so a change
 * there can notify observers. The kind field links four parallel when blocks (addListener,
 * execute, removeListener and toString), so adding a query means adding a branch to each of them.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.geo.ItemId

/**
 * The mapper passed to each constructor goes to the Query base, which applies it to rows. execute
 * receives its own mapper, which consumes the whole cursor.
 */
class NoteSelectQuery<out T : Any> : Query<T> {
    // Selects which board query this instance runs: its SQL, watched tables and name.
    val kind: Int
    /**
     * Its database property is the driver that every method here calls to run SQL and to add or
     * drop table listeners.
     */
    val database: NoteDao
    /**
     * Bound as its toString text to every board placeholder, so rows match only where the stored
     * board id equals that text.
     */
    val boardUuid: ItemId

    /**
     * Takes kind as given, with no range check. It is the only constructor that yields kinds 0, 2,
     * 4 and 6, and any value below 0 or above 8 runs the same SQL as kind 9.
     */
    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        kind: Int,
    ) : super(mapper) {
        // Every constructor assigns the same three fields; only the kind value differs.
        this.kind = kind
        this.database = database
        this.boardUuid = boardUuid
    }

    // The trailing parameters of the following overloads only tell them apart; each fixes one query kind.
    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        marker: Char,
    ) : super(mapper) {
        // A Char last argument selects kind 5, the full note.* export.
        this.kind = 5
        this.database = database
        this.boardUuid = boardUuid
    }

    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
    ) : super(mapper) {
        // With no extra argument, the query is kind 1, the captured-notes query.
        this.kind = 1
        this.database = database
        this.boardUuid = boardUuid
    }

    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        first: Byte,
    ) : super(mapper) {
        // A single Byte selects kind 3, the layout query.
        this.kind = 3
        this.database = database
        this.boardUuid = boardUuid
    }

    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        count: Short,
    ) : super(mapper) {
        // A Short selects kind 7, the Lucid export query.
        this.kind = 7
        this.database = database
        this.boardUuid = boardUuid
    }

    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        first: Byte,
        second: Byte,
    ) : super(mapper) {
        // Two Bytes select kind 9, which no when branch names, so it runs every else branch and
        // acts as the Miro review query.
        this.kind = 9
        this.database = database
        this.boardUuid = boardUuid
    }

    constructor(
        database: NoteDao,
        boardUuid: ItemId,
        mapper: (SqlCursor) -> T,
        first: Byte,
        flag: Boolean,
    ) : super(mapper) {
        // A Byte and a Boolean select kind 8, the Miro export query.
        this.kind = 8
        this.database = database
        this.boardUuid = boardUuid
    }

    /**
     * Each table set here must equal the set that removeListener drops for the same kind, or a
     * listener stays registered after removal. Each set also matches the tables that kind's SQL
     * reads.
     */
    override fun addListener(listener: Query.Listener) {
        when (this.kind) {
            0 -> {
                this.database.database.addListener(
                    "note",
                    "noteOcrInfo",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            1 -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            // Kind 2 reads neither noteEditInfo nor noteOcrInfo, so edits and OCR results do not
            // notify it.
            2 -> {
                this.database.database.addListener(
                    "note",
                    "group",
                    listener = listener,
                )
            }

            3 -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            4 -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            // Kind 5 selects only note columns, so, like kind 2, it watches just note and group.
            5 -> {
                this.database.database.addListener(
                    "note",
                    "group",
                    listener = listener,
                )
            }

            6 -> {
                this.database.database.addListener(
                    "note",
                    "noteOcrInfo",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            7 -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            8 -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            else -> {
                this.database.database.addListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }
        }
    }

    /**
     * Every branch binds the board id to parameter 0. The parameters value must equal the number
     * of ? placeholders, which is 1 in every branch except else. Each distinct SQL text keeps its
     * own identifier, which the driver can use as the key for caching its prepared statement.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (this.kind) {
        // Like every branch, this one reaches the board through an inner join on group, so a note
        // whose groupUuid matches no group row is left out.
        0 -> {
            // Counts notes with no text from any source: edit text that is NULL or empty, no
            // userProvidedText, and no noteOcrInfo row at all. Because COUNT has no GROUP BY,
            // exactly one row comes back, holding 0 when no note qualifies.
            this.database.database.executeQuery(
                identifier = -1364111234,
                sql = "SELECT COUNT(note.uuid)\n" +
                        "FROM note\n" +
                        "LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid\n" +
                        "LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid\n" +
                        "INNER JOIN `group` ON note.groupUuid = `group`.uuid\n" +
                        "WHERE boardUuid = ? AND (\n" +
                        "    (noteEditInfo.text IS NULL OR noteEditInfo.text = \"\") AND\n" +
                        "    userProvidedText IS NULL AND\n" +
                        "    noteOcrInfo.noteUuid IS NULL\n" +
                        ")",
                mapper = mapper,
                parameters = 1,
            ) {
                val outcome = this
                bindString(0, boardUuid.toString())
            }
        }

        1 -> {
            // Returns only notes that have an engineUuid. hasEdits is 1 when a noteEditInfo row
            // exists and 0 otherwise, because the LEFT JOIN leaves noteUuid NULL for unedited
            // notes. The mapper reads these six columns by position.
            this.database.database.executeQuery(
                identifier = -1090324476,
                sql = "SELECT note.uuid, captureUuid, note.noteCorners, note.engineUuid, noteEditInfo.noteUuid IS NOT NULL AS hasEdits, note.groupUuid\n" +
                        "FROM `group`\n" +
                        "JOIN note ON `group`.uuid = groupUuid\n" +
                        "LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid\n" +
                        "WHERE boardUuid = ? AND engineUuid IS NOT NULL",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        2 -> {
            // Lists favorited notes. A note counts as a favorite when favoriteTimestamp is set,
            // the same test that kind 6 turns into isFavorite.
            this.database.database.executeQuery(
                identifier = -2092951336,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.favoriteTimestamp\n" +
                        "FROM note\n" +
                        "INNER JOIN `group` ON note.groupUuid = `group`.uuid\n" +
                        "WHERE boardUuid = ? AND favoriteTimestamp IS NOT NULL",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        3 -> {
            // COALESCE prefers the edited color. With an edit color of NULL and a note color C,
            // the row gets C; with an edit color E, it gets E. This is the only branch that
            // qualifies boardUuid with the group table.
            this.database.database.executeQuery(
                identifier = -719434824,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.contentImageUuid,\n" +
                        "    note.engineUuid,\n" +
                        "    note.groupIndex,\n" +
                        "    note.centerX,\n" +
                        "    note.centerY,\n" +
                        "    note.width,\n" +
                        "    note.height,\n" +
                        "    note.sizeClass,\n" +
                        "    note.layoutIndex,\n" +
                        "    note.layoutZOrder,\n" +
                        "    note.layoutRotation,\n" +
                        "    note.groupUuid,\n" +
                        "    COALESCE(noteEditInfo.backgroundColor, note.backgroundColor) AS backgroundColor\n" +
                        "FROM `group`\n" +
                        "JOIN note ON `group`.uuid = note.groupUuid\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "WHERE `group`.boardUuid = ?",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        4 -> {
            // Puts the three text sources side by side without choosing one. digitalText and
            // detectedText are NULL when the note has no edit or OCR row.
            this.database.database.executeQuery(
                identifier = 1776781717,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.userProvidedText,\n" +
                        "    noteEditInfo.text AS digitalText,\n" +
                        "    noteOcrInfo.text AS detectedText\n" +
                        "FROM note\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid\n" +
                        "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                        "WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        5 -> {
            // note.* returns the note table's columns in their declared order, so a mapper that
            // reads by index follows that table's layout.
            this.database.database.executeQuery(
                identifier = -397542506,
                sql = "SELECT note.*\n" +
                        "FROM `group`\n" +
                        "INNER JOIN note ON `group`.uuid = groupUuid\n" +
                        "WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        6 -> {
            // Returns 21 columns per note covering layout, images, color and every text source.
            // backgroundColor here is the note's own value, not the edited one coalesced in kind
            // 3. isFavorite is 1 or 0, and ocrContentImageUuid comes from the OCR row rather than
            // the note.
            this.database.database.executeQuery(
                identifier = 1263564098,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.engineUuid,\n" +
                        "    note.groupIndex,\n" +
                        "    note.centerX,\n" +
                        "    note.centerY,\n" +
                        "    note.width,\n" +
                        "    note.height,\n" +
                        "    note.sizeClass,\n" +
                        "    note.layoutIndex,\n" +
                        "    note.layoutZOrder,\n" +
                        "    note.layoutRotation,\n" +
                        "    note.contentImageUuid,\n" +
                        "    note.backgroundColor,\n" +
                        "    note.enhancementMethod,\n" +
                        "    note.groupUuid,\n" +
                        "    note.favoriteTimestamp IS NOT NULL AS isFavorite,\n" +
                        "    note.userProvidedText,\n" +
                        "    noteOcrInfo.text AS detectedText,\n" +
                        "    noteOcrInfo.contentImageUuid AS ocrContentImageUuid,\n" +
                        "    noteEditInfo.text AS digitalText,\n" +
                        "    noteOcrInfo.ocrRunsCnt AS ocrRunsCnt\n" +
                        "FROM `group`\n" +
                        "JOIN note ON `group`.uuid = groupUuid\n" +
                        "LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        7 -> {
            // Keeps notes that have any text: non-empty edit text, any OCR text, or
            // userProvidedText. The original and edited colors come back as separate columns. A
            // note whose OCR row has NULL text and that has no other text falls outside both this
            // filter and kind 0's count.
            this.database.database.executeQuery(
                identifier = -191633403,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.userProvidedText,\n" +
                        "    note.backgroundColor AS originalBackgroundColor,\n" +
                        "    noteEditInfo.backgroundColor AS editedBackgroundColor,\n" +
                        "    noteEditInfo.textAlignment,\n" +
                        "    noteEditInfo.text AS digitalText,\n" +
                        "    noteOcrInfo.text AS detectedText\n" +
                        "FROM note\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid\n" +
                        "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                        "WHERE boardUuid = ? AND (\n" +
                        "    (noteEditInfo.text IS NOT NULL AND noteEditInfo.text != \"\") OR\n" +
                        "    noteOcrInfo.text IS NOT NULL OR\n" +
                        "    userProvidedText IS NOT NULL\n" +
                        ")",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        8 -> {
            // Same SQL text as kind 7, but under its own identifier and name, so the two queries
            // can be changed independently.
            this.database.database.executeQuery(
                identifier = 2097705233,
                sql = "SELECT\n" +
                        "    note.uuid,\n" +
                        "    note.userProvidedText,\n" +
                        "    note.backgroundColor AS originalBackgroundColor,\n" +
                        "    noteEditInfo.backgroundColor AS editedBackgroundColor,\n" +
                        "    noteEditInfo.textAlignment,\n" +
                        "    noteEditInfo.text AS digitalText,\n" +
                        "    noteOcrInfo.text AS detectedText\n" +
                        "FROM note\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid\n" +
                        "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                        "WHERE boardUuid = ? AND (\n" +
                        "    (noteEditInfo.text IS NOT NULL AND noteEditInfo.text != \"\") OR\n" +
                        "    noteOcrInfo.text IS NOT NULL OR\n" +
                        "    userProvidedText IS NOT NULL\n" +
                        ")",
                mapper = mapper,
                parameters = 1,
            ) {
                bindString(0, boardUuid.toString())
            }
        }

        else -> {
            // Returns one row per note plus one row per group that has no notes. The second SELECT
            // pads ten NULLs so both halves have twelve columns, and UNION also removes duplicate
            // rows. For a group A with two notes and an empty group B, three rows come back; B's
            // row has only groupUuid and groupName set.
            this.database.database.executeQuery(
                identifier = 1278051273,
                sql = "SELECT\n" +
                        "    note.uuid AS noteUuid,\n" +
                        "    note.groupIndex,\n" +
                        "    note.sizeClass,\n" +
                        "    note.contentImageUuid,\n" +
                        "    note.userProvidedText,\n" +
                        "    note.backgroundColor AS originalBackgroundColor,\n" +
                        "    noteEditInfo.backgroundColor AS editedBackgroundColor,\n" +
                        "    noteEditInfo.textAlignment,\n" +
                        "    noteEditInfo.text AS digitalText,\n" +
                        "    noteOcrInfo.text AS detectedText,\n" +
                        "    `group`.uuid AS groupUuid,\n" +
                        "    `group`.name AS groupName\n" +
                        "FROM note\n" +
                        "LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid\n" +
                        "LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid\n" +
                        "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                        "WHERE boardUuid = ?\n\n-- Also select empty groups for list\n" +
                        "UNION\n" +
                        "SELECT\n" +
                        "    NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,\n" +
                        "    `group`.uuid AS groupUuid,\n" +
                        "    `group`.name AS groupName\n" +
                        "FROM `group`\n" +
                        "WHERE boardUuid = ? AND\n" +
                        "NOT EXISTS (SELECT 1 FROM note WHERE groupUuid = `group`.uuid)",
                mapper = mapper,
                parameters = 2,
            ) {
                val outcome = this
                // The board id is bound twice, once for each half of the UNION.
                bindString(0, boardUuid.toString())
                bindString(1, boardUuid.toString())
            }
        }
    }

    /**
     * Mirrors addListener kind for kind, so a listener added for a query is dropped from the same
     * tables.
     */
    override fun removeListener(listener: Query.Listener) {
        when (this.kind) {
            0 -> {
                this.database.database.removeListener(
                    "note",
                    "noteOcrInfo",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            1 -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            2 -> {
                this.database.database.removeListener(
                    "note",
                    "group",
                    listener = listener,
                )
            }

            3 -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            4 -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            5 -> {
                this.database.database.removeListener(
                    "note",
                    "group",
                    listener = listener,
                )
            }

            6 -> {
                this.database.database.removeListener(
                    "note",
                    "noteOcrInfo",
                    "noteEditInfo",
                    "group",
                    listener = listener,
                )
            }

            7 -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            8 -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }

            else -> {
                this.database.database.removeListener(
                    "note",
                    "noteEditInfo",
                    "noteOcrInfo",
                    "group",
                    listener = listener,
                )
            }
        }
    }

    /**
     * Gives each kind a readable label. Kind 9 and every unlisted value map to the review query's
     * label.
     */
    override fun toString(): String = when (this.kind) {
        0 -> "Note.sq:countNotesEligibleForOcr"
        1 -> "Note.sq:selectCapturedNotesForBoard"
        2 -> "Note.sq:selectFavoritesForBoard"
        3 -> "Note.sq:selectNoteLayoutsForBoard"
        4 -> "Note.sq:selectNoteTextsForBoard"
        5 -> "Note.sq:selectNotesForBoardExport"
        6 -> "Note.sq:selectNotesForBoard"
        7 -> "Note.sq:selectNotesForLucidExport"
        8 -> "Note.sq:selectNotesForMiroExport"
        else -> "Note.sq:selectNotesForMiroExportReview"
    }
}
