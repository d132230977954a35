/*
 * Gives lifecycle callbacks empty bodies. Subclasses may override only created, started and
 * stopped, because the paused, resumed, save-state and destroyed callbacks are final and stay
 * no-ops.
 */
package appsupport

import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class ActivityCallbackBase : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    final override fun onActivityPaused(activity: Activity) {

    }

    final override fun onActivityResumed(activity: Activity) {

    }

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    final override fun onActivityDestroyed(activity: Activity) {

    }
}
