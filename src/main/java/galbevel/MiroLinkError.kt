package galbevel

/** Why linking a Miro team failed, or that its token was rejected; shown by DialogFragmentFactory mode 11. */
enum class MiroLinkError {
    GENERAL,
    NO_INTERNET,
    ALREADY_LINKED,
    MIRO_TOKEN_INVALIDATED,
}
