/*
 * Robolectric tests drive a PlusButton placed in a fragment's CoordinatorLayout, with the fragment
 * acting as its PlusButtonListener. start builds a resumed activity, attaches a fresh Host and
 * returns both, so each test clicks the toggle and actions by id and then checks the recorded
 * callbacks, the visibility and clickability of the actions, or the back dispatcher. The tests
 * cover the visible actions reaching the host and collapsing after a restart, the capture action
 * choosing import or capture by camera feature, and back collapsing only an expanded button.
 */
package com.quaranix.postit.common.ui.plusbutton

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plusbutton.PlusButtonListener

@RunWith(RobolectricTestRunner::class)
class PlusButtonTest {
    /**
     * Each listener callback appends a short tag to calls, so a test can compare the exact order
     * of callbacks with one list.
     */
    class Host : Fragment(), PlusButtonListener {
        val calls = mutableListOf<String>()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            CoordinatorLayout(inflater.context).apply { addView(PlusButton(inflater.context, null)) }
        override fun onAddDigitalNote() { calls += "note" }
        override fun onCapture() { calls += "capture" }
        override fun onImport() { calls += "import" }
        override fun onCreateBoard() { calls += "board" }
    }

    private fun start(): Pair<org.robolectric.android.controller.ActivityController<FragmentActivity>, Host> {
        // setup brings the activity up to resumed, so the fragment added next is driven straight
        // to its resumed state.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = Host()
        // commitNow attaches the fragment synchronously, so its view exists as soon as start
        // returns. A test may call start more than once, and each call creates a separate activity
        // and host.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        return controller to host
    }

    private fun Host.button(id: Int): View = requireView().findViewById(id)

    @Test
    fun expandingShowsActionsWhoseClicksReachTheHostAndCollapseOnItsRestart() {
        val (controller, host) = start()
        // Collapsed, the actions are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, host.button(R.id.button_add_board).visibility)

        host.button(R.id.button_plus_toggle).performClick()
        assertEquals(View.VISIBLE, host.button(R.id.button_add_board).visibility)
        host.button(R.id.button_add_note).performClick()
        host.button(R.id.button_add_board).performClick()
        // Both clicks land while the menu is open, and they arrive in click order: note, then
        // board.
        assertEquals(listOf("note", "board"), host.calls)

        // The action keeps the menu open under the screen it opened; coming back shows it closed.
        assertTrue(host.button(R.id.button_add_note).isClickable)
        // This lifecycle round trip stands in for leaving for the opened screen and coming back.
        controller.pause().stop().restart().start().resume()
        assertFalse(host.button(R.id.button_add_note).isClickable)
        assertEquals(View.INVISIBLE, host.button(R.id.button_add_board).visibility)
    }

    @Test
    fun captureButtonImportsWithoutACamera() {
        val (_, noCamera) = start()
        noCamera.button(R.id.button_plus_toggle).performClick()
        noCamera.button(R.id.button_capture).performClick()

        // The feature is set only after the first host has clicked, so noCamera ran without a
        // camera and only withCamera sees one.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val (_, withCamera) = start()
        withCamera.button(R.id.button_plus_toggle).performClick()
        withCamera.button(R.id.button_capture).performClick()

        assertEquals(listOf("import"), noCamera.calls)
        assertEquals(listOf("capture"), withCamera.calls)
    }

    @Test
    fun backCollapsesAnExpandedButtonOnly() {
        val (controller, host) = start()
        host.button(R.id.button_plus_toggle).performClick()
        // One back press is dispatched while the button is expanded.
        controller.get().onBackPressedDispatcher.onBackPressed()

        assertFalse(host.button(R.id.button_capture).isClickable)
        // Once collapsed, no enabled callback is left on the dispatcher, so a further back press
        // falls through to the activity.
        assertFalse(controller.get().onBackPressedDispatcher.hasEnabledCallbacks())
    }
}
