/*
 * Shows a BaseDialogFragment subclass in a FragmentActivity, then moves the activity through
 * pause, stop and start. It checks that the lifecycle helper's resumed and started coroutine
 * scopes are cancelled and renewed along with it. The subclass keeps the dialog handed to
 * onDialogReady, so the test can check it is the one the fragment shows.
 */
package com.quaranix.postit.common.ui

import android.app.Dialog
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.isActive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseDialogFragmentScopesTest {
    class ShownDialog : BaseDialogFragment() {
        var readyDialog: Dialog? = null

        override fun onDialogReady(dialog: Dialog) {
            readyDialog = dialog
        }
    }

    @Test
    fun scopesFollowTheLifecycle() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ShownDialog()
        fragment.showNow(controller.get().supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(fragment.dialog, fragment.readyDialog)

        // The scopes are read once here, so the checks that follow watch these same instances
        // being cancelled.
        val started = fragment.lifecycleHelper.startedScope
        val resumed = fragment.lifecycleHelper.resumedScope
        assertTrue(started.isActive && resumed.isActive)

        // Pausing cancels only the resumed scope.
        controller.pause()
        assertFalse(resumed.isActive)
        assertTrue(started.isActive)
        controller.stop()
        assertFalse(started.isActive)
        // Asked for while stopped, the scope comes back already cancelled.
        assertFalse(fragment.lifecycleHelper.startedScope.isActive)

        // After a restart, reading startedScope again returns a live scope, not the cancelled one.
        controller.start()
        assertTrue(fragment.lifecycleHelper.startedScope.isActive)
    }
}
