/*
 * Sets a true/false flag according to the mode picked by the constructor: favouriting a note, or
 * turning OCR display on or off for a board. execute writes the flag through the note DAO or the
 * board queries and returns Unit.
 */
package app.board2

import app.geo.ItemId
import app.geo.SyncId
import appsupport.Benchmark
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import java.time.Instant

/**
 * Mode-tagged flag update; value holds a note id, a board id or a set of board ids depending on
 * the constructor. The board-archiving mode is in NoteFlagUpdateActionRest.
 */
class NoteFlagUpdateAction private constructor(
    private val variant: Int,
    val value: Any?,
    private val flag: Boolean,
) : Task<Any?>() {

    /**
     * The SyncId and ItemId overloads decide the mode, so the id's type selects which table is
     * written.
     */
    constructor(noteUuid: SyncId, flag: Boolean) : this(MODE_NOTE_FAVORITE, noteUuid, flag)

    constructor(uuid: ItemId, flag: Boolean) : this(MODE_BOARD_SHOW_OCR, uuid, flag)

    /**
     * Only MODE_BOARD_IS_ARCHIVED can report ready, and only when flag is true. Both constructors
     * here give false.
     */
    override val isReady: Boolean
        get() = when (variant) {
            MODE_BOARD_IS_ARCHIVED -> flag
            else -> false
        }

    override suspend fun execute(syncContext: BoardStore, context: Database, benchmark: Benchmark) =
        when (variant) {
            MODE_NOTE_FAVORITE -> {
                // Favouriting stores the current instant, and unfavouriting stores null.
                context.noteDao.toggleFavorite(
                    if (flag) Instant.now() else null,
                    value as SyncId,
                )
                Unit
            }

            else -> {
                // Every mode other than favourite lands here, so value must be an ItemId.
                context.boardQueries.setShowOcr(
                    flag,
                    value as ItemId,
                )
                Unit
            }
        }

    private companion object {
        const val MODE_BOARD_IS_ARCHIVED = 0
        const val MODE_NOTE_FAVORITE = 1
        const val MODE_BOARD_SHOW_OCR = 2
    }
}
