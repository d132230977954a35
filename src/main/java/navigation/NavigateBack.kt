package navigation

import androidx.fragment.app.Fragment
import fragmentutils.popBackStackIfPossible

/**
 * Leaves this screen: pops its fragment manager's back stack, or finishes the activity when there
 * is nothing to pop.
 */
fun Fragment.navigateBack() {
    if (!parentFragmentManager.popBackStackIfPossible()) {
        activity?.finish()
    }
}
