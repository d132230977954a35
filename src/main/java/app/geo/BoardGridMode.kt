package app.geo

/** How a group lays out its notes. */
enum class BoardGridMode {
    FREE_FORM,
    SNAP_TO_GRID,
    GRID
}
