package app.navigation

/** The screen a note was opened from; links and parcels carry it by name. */
enum class InitiatedFrom {
    LIBRARY,
    BOARD,
    WIDGET
}
