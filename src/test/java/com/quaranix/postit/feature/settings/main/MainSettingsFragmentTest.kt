package com.quaranix.postit.feature.settings.main

import android.view.View
import android.view.ViewGroup
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent

    /** J25: the settings home lists its sections' rows, and a row opens its screen. */
    @Test
    fun listsTheRowsAndOpensCameraOptions() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val rows = rowsOf(activity)
        assertEquals(
            listOf("Theme", "Linked services", "Cloud sync", "Camera options", "Handwriting recognition", "Default note colour",
                "Default note typeface", "Language", "FAQ", "What's new", "About"),
            rows.keys.toList(),
        )
        assertEquals("Off", (rows.getValue("Cloud sync").views.secondaryView as WatchableTextView).text.toString())

        rows.getValue("Camera options").performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is CameraOptionsSettingsFragment && it.view != null } }
    }

    private fun rowsOf(activity: FragmentContainerActivity): Map<String, ListItem> {
        var rows = emptyMap<String, ListItem>()
        idleUntil { listItems(activity.window.decorView).associateBy(::title).also { rows = it }.containsKey("About") }
        return rows
    }

    private fun title(item: ListItem) = (item.views.tertiaryView as WatchableTextView).text.toString()

    private fun listItems(view: View): List<ListItem> = when (view) {
        is ListItem -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { listItems(view.getChildAt(it)) }
        else -> emptyList()
    }
}
