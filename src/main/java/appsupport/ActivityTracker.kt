/*
 * Keeps lists of the activities in the created, started and resumed states. Each activity is added
 * on its entering callback and removed on the matching exit callback. Read-only views expose the
 * started and resumed lists, and hasResumedActivities reports whether any resumed activity
 * remains.
 */
package appsupport

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Collections

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    val createdActivities: MutableList<Activity> = ArrayList()
    val startedActivities: MutableList<Activity> = ArrayList()
    val resumedActivities: MutableList<Activity> = ArrayList()
    /**
     * The views wrap the live lists, so they reflect later adds and removes rather than a snapshot
     * taken here.
     */
    val startedView: List<Activity> = Collections.unmodifiableList(startedActivities)
    val resumedView: List<Activity> = Collections.unmodifiableList(resumedActivities)
    fun hasResumedActivities(): Boolean = resumedView.isNotEmpty()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdActivities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivities.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        resumedActivities.remove(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        createdActivities.remove(activity)
    }
}
