/*
 * Tracks activities through lifecycle callbacks. After each activity is created, a
 * FragmentActivity's support fragment manager is added to a list and gets this tracker as its
 * attach listener, while any other activity has its decor view passed to ViewHooks.attach. An
 * attached fragment that is a TrackedScreen receives the tracker in pendingMessage, and every
 * other fragment gets a CoroutineTask handed to v0_2.i(fragment).a. release undoes these
 * registrations and drops the presenter.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.v0_2
import app.archive.ArchiveTransaction
import app.callbacks.ActivityCallbackBase
import app.export2.CoroutineTask
import app.library.CallbackRunnable
import app.view.ViewHooks
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.library.LibraryFragment
import java.util.ArrayList

class ActivityFragmentTracker(
    val application: PostItApplication,
    var presenter: ArchiveTransaction?
) : ActivityCallbackBase(), FragmentOnAttachListener {

    val fragmentManagers: ArrayList<FragmentManager> = ArrayList()

    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        when (fragment) {
            is TrackedScreen -> {
                (fragment as LibraryFragment).pendingMessage = this
                return
            }

            else -> {
                v0_2.i(fragment).a(CoroutineTask(fragment, this, null, 27))
            }
        }
    }

    fun release() {
        for (fragmentManager in fragmentManagers) {
            fragmentManager.removeFragmentOnAttachListener(this)
        }
        // Clearing the list here and nulling the presenter below make a repeated release skip the
        // listener loop and the presenter.
        fragmentManagers.clear()
        application.unregisterActivityLifecycleCallbacks(this)
        presenter?.release()
        presenter = null
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // This list is what release walks, and a manager added here stays in it until
            // pre-destroy or release.
            fragmentManagers.add(fragmentManager)
            activity.supportFragmentManager.addFragmentOnAttachListener(this)
        } else {
            val decorView = activity.window.decorView
            ViewHooks.attach(decorView, CallbackRunnable(decorView, this, 1))
        }
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityPreDestroyed(activity: Activity) {
        if (activity is FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // Once removed, release no longer calls removeFragmentOnAttachListener on this
            // activity's manager.
            fragmentManagers.remove(fragmentManager)
        }
    }
}
