package wrapping

import delegation.Delegate

/** A [Delegate] that wraps another one. */
interface DelegatingWrapper : Delegate {
    val delegate: Delegate
}
