/*
 * Reads board data inside a DataOperation and never changes it, as modifiesData reports. When kind
 * is 0, execute returns the board details from TormeRa.loadBoardDetails. Any other kind returns
 * the typeface for the board's note, looked up through the repository's typefaces. toString names
 * whichever of the two queries the kind selects.
 */
package app.sync

import app.data.DataOperation
import app.data.DataOperationContext
import app.details.TormeRa
import app.geo.ItemId
import app.persistence.Database
import app.util.TaskHandle

class BoardDataSource (
    private val id: ItemId,
    private val repository: NoteRepository,

    // 0 loads the board details, any other value the note typeface of the board
    private val kind: Int
)  : DataOperation() {

    override fun modifiesData(): Boolean = false

    override suspend fun execute(
        driver: DataOperationContext,
        schema: Database,
        cursor: TaskHandle,
    ): Any? {

        when (kind) {

            0 -> {
                return TormeRa.loadBoardDetails(schema, id, repository.typefaces())
            }

            else -> {
                val query = schema.boardQueries.selectNoteTypefaceForBoard(id).executeAsOneOrNull()
                // Returns null when the board has no row or its row has no note uuid, so callers
                // must accept a null result.
                val noteUuid = query?.noteUuid ?: return null
                val noteGroup = repository.typefaces().typefaceFor(noteUuid)
                return noteGroup
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            0 -> return "getBoardDetails"
            else -> return "getNoteTypefaceForBoard"
        }
    }
}
