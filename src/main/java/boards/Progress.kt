package boards

import app.export2.ExportState

/**
 * Progress of a running job.
 */
data class Progress(
    val boards: Map<String, BoardProgress>,
) : ExportState() {
    /**
     * The total amount of done steps.
     */
    val done = boards.values.map { it.done }.sum()

    /**
     * The total amount of steps.
     */
    val total = boards.values.map { it.total }.sum()
}
