package app.ui2

/**
 * How AppNavigator changes its history stack for a destination; NavigationStackUpdate branches on
 * the ordinal, so the order is Push (0), Replace (1), Rebuild (2), Reset (3).
 */
enum class NavigationMode {
    /** Pops back to the destination when it is a root already on the stack, else pushes it. */
    Push,

    /** Like Push, but replaces the top entry instead of stacking on it. */
    Replace,

    /** Keeps the bottom entries that match the destination's ancestors and pushes the rest. */
    Rebuild,

    /** Clears the history down to the destination alone. */
    Reset,
}
