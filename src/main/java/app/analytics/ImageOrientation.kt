package app.analytics

/** Where an empty group was created on the board. */
enum class ImageOrientation {
    ContextMenu,
    Menu,
}
