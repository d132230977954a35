package app.navigation

/**
 * Where a capture or import goes; parceled by name.
 */
enum class BoardTarget {
    Board
}
