/*
 * Starts a FragmentContainerActivity that puts a BaseFragment subclass in R.id.fragment_container.
 * It then checks the fragment's started state, its lifecycle scopes, and what pushFragment does.
 * start returns the activity together with the fragment found in the container.
 */
package com.quaranix.postit.common.ui

import android.os.Looper
import androidx.fragment.app.Fragment
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.R
import kotlinx.coroutines.isActive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    class ScreenFragment : BaseFragment(null, R.layout.fragment_container)
    class ScreenActivity : FragmentContainerActivity(ScreenFragment::class.java)

    private fun start(): Pair<ScreenActivity, ScreenFragment> {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ScreenFragment
    }

    /** The container activity adds its fragment, which runs to resumed with its lifecycle scopes live. */
    @Test
    fun fragmentStartsInContainerActivity() {
        val (_, fragment) = start()
        assertTrue(fragment.isStarted())
        assertTrue(fragment.isResumed)
        assertTrue(fragment.startedScope.isActive && fragment.viewCreatedScope.isActive)
    }

    /** A push replaces the fragment on the back stack; a second push while the first is launching is refused. */
    @Test
    fun pushIsRefusedWhileLaunching() {
        val (activity, fragment) = start()
        // The first push is accepted. The second is refused because the looper has not yet run the
        // first transaction.
        assertTrue(fragment.pushFragment(Fragment()))
        assertFalse(fragment.pushFragment(Fragment()))
        shadowOf(Looper.getMainLooper()).idle()

        // After idling, the container holds the pushed fragment. The original is stopped, its
        // started scope is cancelled, and it is marked as having a generic transition.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) !is ScreenFragment)
        assertFalse(fragment.isStarted())
        assertFalse(fragment.startedScope.isActive)
        assertTrue(fragment.hasGenericTransition)
    }
}
