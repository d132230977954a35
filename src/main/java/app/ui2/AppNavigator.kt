/*
 * Describes a navigator that tracks the current and previous destinations and moves between them.
 */
package app.ui2

import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.app.NavigationStackUpdate
import app.navigation2.Destination
import androidx.fragment.app.FragmentTransaction
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment

interface AppNavigator {

    val currentTarget: Destination?

    val currentFragment: NavigationTargetFragment<*>?

    val previousTarget: Destination?

    fun goBack()

    fun navigateUp()

    fun navigate(
        target: Destination,
        mode: NavigationMode = NavigationMode.Push,
        mergeEnabled: Boolean = true,
        modify: ((FragmentTransaction) -> Unit)? = null
    ) {
        // Packs mode and target into a NavigationStackUpdate and hands it, with the optional
        // transaction tweak and the merge flag, to the implementation's modifyStack.
        val navigator = this as AppNavigatorImpl
        navigator.modifyStack(modify, NavigationStackUpdate(
                mode, target, navigator = navigator), mergeEnabled)
    }
}
