package app.ui2

import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.app.NavigationStackUpdate
import app.navigation2.Destination

interface AppNavigator {

    fun navigate(
        target: Destination,
        mode: NavigationMode = NavigationMode.Push,
        mergeEnabled: Boolean = true,
        onComplete: ((Throwable?) -> Unit)? = null
    ) {
        (this as AppNavigatorImpl)
            .modifyStack(onComplete, NavigationStackUpdate(
                mode, target, navigator = this), mergeEnabled)
    }
}
