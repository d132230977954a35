/*
 * Export state that totals done and total across all board progress entries.
 */
package app.trello.export2

import app.export2.ExportState

data class Progress(val boards: Map<String, BoardProgress>) : ExportState() {
    val done = boards.values.map(BoardProgress::done).sum()

    val total = boards.values.map(BoardProgress::total).sum()
}
