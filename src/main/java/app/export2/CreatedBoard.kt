package app.export2

/**
 * Pairs the created Miro board id with the exported board's bounds.
 */
data class CreatedBoard(val miroBoardId: String, val bounds: BoardBounds)
