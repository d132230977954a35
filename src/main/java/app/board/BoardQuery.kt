package app.board

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import app.cash.sqldelight.coroutines.mapToOneOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.geo.ItemId
import app.notes2.MiroExportSummary
import app.notes2.SelectNotesForMiroExportReview
import app.persistence.Database

class BoardQuery(
    private val database: Database
) {

  /**
   * The board's groups with their notes, for the export's review of the notes' texts.
   */
  fun observeBoard(boardUuid: ItemId): Flow<ReviewGroups> {
    return database.noteDao.selectNotesForMiroExportReview(boardUuid).asFlow().mapToList(Dispatchers.IO)
      .map { rows -> reviewGroups(rows) }
  }

  fun observeBoardDetails(boardUuid: ItemId): Flow<Pair<MiroExportSummary?, Long>> {
    // Board and tag streams run on the IO dispatcher and are paired, so a new pair is emitted
    // whenever either one changes.
    return (
      combine(
        database.boardQueries.selectSummaryForMiroExport(boardUuid).asFlow().mapToOneOrNull(
          Dispatchers.IO
        ),
        database.boardQueries.selectNoteCountWithText(boardUuid).asFlow().mapToOne(
          Dispatchers.IO
        )
      ) { board, tags -> board to tags }
    ).distinctUntilChanged()
  }

  /**
   * One group per group row in the order of the rows (an empty group has one row without a note);
   * a note's text is its typed text when not empty, else the text entered for it, else the
   * recognised one; its colour the edited one, else its own.
   */
  private fun reviewGroups(rows: List<SelectNotesForMiroExportReview>): ReviewGroups =
    ReviewGroups(rows.groupBy { it.groupUuid }.mapTo(ArrayList()) { (groupUuid, groupRows) ->
      NoteGroup(groupUuid, groupRows.first().groupName, groupRows.filter { it.noteUuid != null }.sortedBy { it.groupIndex }.map {
        NoteRecord(it.noteUuid!!, it.groupIndex!!, it.editedBackgroundColor ?: it.originalBackgroundColor, it.sizeClass!!,
          it.contentImageUuid!!, !it.digitalText.isNullOrEmpty(),
          it.digitalText?.takeIf { text -> text.isNotEmpty() } ?: it.userProvidedText ?: it.detectedText)
      })
    })
}
