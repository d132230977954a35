/*
 * Writes a board as plain text: the board name underlined with "===", then each group name
 * underlined with "---", followed by that group's notes as bullet points. All reads and writes run
 * on Dispatchers.IO, and a missing board row throws FileNotFoundException before the file is
 * opened. Notes are matched to groups by groupUuid, so a note whose groupUuid matches none of the
 * board's groups is not written.
 */
package app.board

import android.content.Context
import app.geo.ItemId
import app.persistence.Database
import com.quaranix.postit.R
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoardTextExporter(
    private val context: Context,
    private val database: Database,
) : FileParser {

    override suspend fun parse(itemId: ItemId, file: File) = withContext(Dispatchers.IO) {
        val boardInfo = database.boardQueries.selectByUuid(itemId).executeAsOneOrNull() ?: throw FileNotFoundException("No board with UUID $itemId")

        // outputStream replaces any existing content, and use flushes and closes the writer even
        // when a write throws.
        file.outputStream().bufferedWriter().use { writer ->
            writer.write(boardInfo.name)
            writer.write("\n===")

            // Groups are ordered as they stand on the board: top to bottom, then left to right.
            val groups = database.groupDao.selectByBoard(itemId).executeAsList()
                .sortedWith(compareBy({ it.positionY }, { it.positionX }))
            // Notes are fetched once and indexed by group, so each group costs a map lookup rather
            // than a query.
            val notesByGroup = database.noteDao.selectNotesForBoard(itemId).executeAsList().groupBy { it.groupUuid }
            for (group in groups) {
                writer.write("\n\n")
                // Only a null name falls back to the localized label; an empty name is written as
                // it is.
                writer.write(group.name ?: context.getString(R.string.export_unnamedGroup_label))
                writer.write("\n---")
                // A group with no notes gets its heading and underline only.
                for (note in notesByGroup[group.uuid].orEmpty().sortedBy { it.layoutIndex }) {
                    // digitalText counts only when non-empty; otherwise userProvidedText, then
                    // detectedText. Example: digitalText "" and userProvidedText "" give "", which
                    // ifEmpty turns to null, so the label is used and detectedText is never
                    // consulted.
                    val noteText = (
                        (note.digitalText?.takeIf { it.isNotEmpty() } ?: note.userProvidedText ?: note.detectedText)?.ifEmpty { null }
                            ?: context.getString(R.string.export_noteWithoutText_label)
                        ).lines()
                    // Example: "Buy\nmilk" is written as "\n* Buy\n  milk".
                    for ((index, line) in noteText.withIndex()) {
                        // Only the first line carries "* ". Later lines are indented two
                        // spaces so they line up under the text.
                        val bullet = if (index == 0) "* " else "  "
                        writer.write("\n")
                        writer.write(bullet)
                        writer.write(line)
                    }
                }
            }
        }
    }
}
