package app.navigation2

/**
 * A destination with no parent; navigating to one that is already on the history stack pops back
 * to it instead of pushing a second entry.
 */
interface RootDestination
