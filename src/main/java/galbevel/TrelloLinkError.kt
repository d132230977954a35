package galbevel

/** Why linking a Trello account failed; shown by the linking-error dialog (DialogFragmentFactory mode 10). */
enum class TrelloLinkError {
    GENERAL,
    NO_INTERNET,
}
