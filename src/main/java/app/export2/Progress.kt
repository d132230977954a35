package app.export2

/**
 * Export state whose done and total are sums over every board's progress.
 */
data class Progress(val boards: Map<String, BoardProgress>) : ExportState() {
    val done = boards.values.sumOf { it.done }
    val total = boards.values.sumOf { it.total }
}
