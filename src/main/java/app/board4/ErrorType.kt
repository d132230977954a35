package app.board4

/** Kinds of board sync failure the board screen tells apart. */
enum class ErrorType {
    NO_NETWORK,
    SESSION_EXPIRED,
    UNKNOWN,
    CONFLICT
}
