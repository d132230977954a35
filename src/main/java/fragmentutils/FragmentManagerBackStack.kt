package fragmentutils

import androidx.fragment.app.FragmentManager

/**
 * Pops the back stack when it has an entry and the state is not saved yet; false when nothing
 * was popped.
 */
fun FragmentManager.popBackStackIfPossible(): Boolean {
    if (isStateSaved || backStackEntryCount == 0) {
        return false
    }
    popBackStack()
    return true
}
