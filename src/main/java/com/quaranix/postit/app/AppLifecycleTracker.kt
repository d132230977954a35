/*
 * Turns per-activity callbacks into app-wide active and inactive signals, and attaches fragment
 * logging to each fragment-hosting activity. The started flag makes sure onActive and onInactive
 * alternate, so a listener never gets two of the same signal in a row.
 */
package com.quaranix.postit.app

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.quaranix.postit.PostItApplication
import appsupport.ActivityCallbackBase

class AppLifecycleTracker(private val application: PostItApplication) :
  ActivityCallbackBase() {
  private val fragmentLogger = FragmentLifecycleLogger()
  private var started = false

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager
    // The false argument limits logging to fragments of this activity's manager, not their child
    // fragments.
    fragmentManager?.registerFragmentLifecycleCallbacks(fragmentLogger, false)
  }

  override fun onActivityStarted(activity: Activity) {
    if (!started) {
      started = true
      for (listener in application.applicationStateListeners.get()) {
        listener.onActive()
      }
    }
  }

  override fun onActivityStopped(activity: Activity) {
    // Inactive only when no activity remains started and the stop is not part of a rotation-style
    // recreation.
    if (application.activityLifecycleTracker.startedActivities.isEmpty() &&
      !activity.isChangingConfigurations && started
    ) {
      started = false
      for (listener in application.applicationStateListeners.get()) {
        listener.onInactive()
      }
    }
  }
}
