package app.analytics

/** Outcome of an export to an outside service. */
enum class SuccessState {
    Success,
    Failure,
}
