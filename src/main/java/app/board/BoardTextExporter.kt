package app.board

import android.content.Context
import app.geo.ItemId
import app.mapping.toGroupBoard
import app.sync.BoardRepository
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.R
import java.io.File
import java.io.FileNotFoundException

/**
 * Writes a board as plain text: the board name underlined with "===", then each group's name
 * underlined with "---", then one bullet per note.
 */
class BoardTextExporter(
    private val context: Context,
    private val boardRepository: BoardRepository,
) : DirectDownloader {

    override suspend fun export(boardUuid: ItemId, targetFile: File) {
        // A missing board is reported as FileNotFoundException, as for a missing file.
        val boardInfo = boardRepository.fetchBoard(boardUuid) ?: throw FileNotFoundException("No board with UUID $boardUuid")
        val board = boardInfo.toGroupBoard()

        targetFile.outputStream().bufferedWriter().use { writer ->
            writer.write(boardInfo.name)
            writer.write("\n===")

            // Groups are ordered from the board view but their names and notes are read from
            // boardInfo. getValue throws if a view group has no matching uuid.
            val groupsByUuid = boardInfo.groups.associateBy { it.uuid }
            for (groupView in c5_2.H(board.groupsView)) {
                val group = groupsByUuid.getValue(groupView.group.uuid)
                writer.write("\n\n")
                writer.write(group.name ?: context.getString(R.string.export_unnamedGroup_label))
                writer.write("\n---")
                for (note in group.notes.sortedSpatially()) {
                    // Both null and empty note text fall back to the placeholder label, so every
                    // note gets at least one bullet line.
                    val noteText = (
                        note.textOrNull?.ifEmpty { null }
                            ?: context.getString(R.string.export_noteWithoutText_label)
                        ).wrap()
                    for ((index, line) in noteText.withIndex()) {
                        // Only the first wrapped line carries "* ". Later lines are indented two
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
