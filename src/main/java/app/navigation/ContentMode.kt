package app.navigation

/** Where a board shown from the library came from (BoardTarget.contentMode); the library returns from a remote workshop board without its thumbnail. */
enum class ContentMode {
    REMOTE_WORKSHOP,
}
