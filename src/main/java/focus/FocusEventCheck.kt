/*
 * Defines a private predicate that returns false for every focus-aware event.
 */
package focus

private val DontAcceptFocusAwareEvents: (FocusAwareEvent) -> Boolean = { e ->
    when (e) {
        is FocusAwareEvent -> false
        else -> throw IllegalStateException("FocusAwareEvent is dispatched to the wrong FocusAwareParent.")
    }
}
