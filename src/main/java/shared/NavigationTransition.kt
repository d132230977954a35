package shared

/**
 * How a screen opened from the board enters: the board prepares the matching enter transition
 * (BoardFragment.prepareEnterTransition).
 */
interface NavigationTransition
