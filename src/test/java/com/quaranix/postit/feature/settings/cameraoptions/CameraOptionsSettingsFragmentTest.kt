/*
 * Drives the camera options settings screen and follows each choice into the settings repository.
 * A collector on IO keeps stored current, and rows are found by title once exactly three show.
 * Clicking capture hints must store false. The shutter row opens a list dialog in the fragment's
 * child manager under the tag settings:shutterButtonMode. Picking its item 1 must store TAP and
 * change the row's summary from "Touch and hold" to "Tap".
 */
package com.quaranix.postit.feature.settings.cameraoptions

import com.quaranix.postit.feature.settings.title
import com.quaranix.postit.feature.settings.listItems
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CameraOptionsSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(CameraOptionsSettingsFragment::class.java)

    /** The capture hints switch and the shutter button list store what the user picks. */
    @Test
    fun switchesAndShutterButtonModeAreStored() {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val repository = component.settingsRepositoryProvider.get()
        var stored: Settings? = null
        val reader = GlobalScope.launch(Dispatchers.IO) { repository.settings.collect { stored = it } }

        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        lateinit var hints: ListItem
        lateinit var shutter: ListItem
        /**
         * Each row is assigned as soon as its title appears, and the wait ends once exactly three
         * rows show; the lateinit rows throw if read before assignment.
         */
        idleUntil {
            val rows = listItems(activity.window.decorView)
            rows.firstOrNull { title(it) == "Capture hints" }?.let { hints = it }
            rows.firstOrNull { title(it) == "Shutter button" }?.let { shutter = it }
            rows.size == 3
        }
        assertEquals("Touch and hold", (shutter.views.secondaryView as WatchableTextView).text.toString())

        hints.performClick()
        idleUntil { stored?.showCaptureHints == false }

        shutter.performClick()
        /**
         * The container holds only this fragment, so single() finds it; the dialog lives in its
         * child fragment manager.
         */
        val fragment = activity.supportFragmentManager.fragments.single() as CameraOptionsSettingsFragment
        lateinit var dialog: AlertDialog
        idleUntil {
            (fragment.childFragmentManager.findFragmentByTag("settings:shutterButtonMode") as DialogFragment?)
                ?.dialog?.let { dialog = it as AlertDialog } != null
        }
        val list = dialog.listView
        /**
         * Clicking position 1 with a freshly made item view acts like tapping the second option,
         * which maps to TAP.
         */
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        idleUntil { stored?.shutterButtonMode == Settings.ShutterButtonMode.TAP }
        assertEquals("Tap", (shutter.views.secondaryView as WatchableTextView).text.toString())
        /**
         * Stops the GlobalScope collector so it doesn't keep running into later tests.
         */
        reader.cancel()
    }
}
