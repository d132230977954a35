/*
 * Records fragment lifecycle transitions as crash-reporting breadcrumbs. Each override passes a
 * fixed state label to logEvent. logEvent pairs that label with the fragment's class name in a
 * ContentUuid and sends it to CrashReporting.recordEvent. The class holds no state, so one
 * instance can be registered with many fragment managers.
 */
package com.quaranix.postit.app

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.events.ContentUuid
import crashreporting.CrashReporting

class FragmentLifecycleLogger : FragmentManager.FragmentLifecycleCallbacks() {

  override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View,
                                     savedInstanceState: Bundle?,) = f.logEvent("viewCreated")
  override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) =
    f.logEvent("created")
  override fun onFragmentStarted(fm: FragmentManager, f: Fragment) = f.logEvent("started")
  override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = f.logEvent("resumed")
  override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = f.logEvent("paused")
  override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = f.logEvent("destroyed")
  override fun onFragmentStopped(fm: FragmentManager, f: Fragment) = f.logEvent("stopped")
  override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) = f.logEvent("viewDestroyed")

  private fun Fragment.logEvent(event: String) {
    // simpleName is taken from the runtime subclass without its package, so all fragments of one
    // class report the same screen value.
    CrashReporting.recordEvent(ContentUuid(screen = this@logEvent.javaClass.simpleName, state = event))
  }
}
