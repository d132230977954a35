package app.navigation

/**
 * Base of identity results that carry a kind number.
 */
abstract class ActivityFinder(@JvmField val kind: Int)
