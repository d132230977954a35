package app.navigation

import app.navigation2.Destination

/** Where a navigation lands: the destination shown, with what the transition to it needs. */
abstract class NavTarget {
    abstract fun destination(): Destination
}
