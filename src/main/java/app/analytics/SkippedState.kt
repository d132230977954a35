package app.analytics

/** What became of a survey. */
enum class SkippedState {
    Shown,
    Skipped,
    UserDeclined,
}
