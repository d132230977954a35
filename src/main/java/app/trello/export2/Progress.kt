package app.trello.export2

/**
 * Totals sum every board; with no boards both are zero.
 */
data class Progress(val boards: Map<String, BoardProgress>) : ExportState() {
    val done = boards.values.map(BoardProgress::done).sum()

    val total = boards.values.map(BoardProgress::total).sum()
}
