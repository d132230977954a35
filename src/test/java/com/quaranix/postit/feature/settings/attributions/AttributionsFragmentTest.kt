/*
 * Tests the attributions list inside a container activity. The list must have four adapter items
 * and sit below the titled toolbar. Its second row shows one library's title and license text.
 * Tapping that row's url starts a view intent for the project page. The toolbar's up button then
 * finishes the activity.
 */
package com.quaranix.postit.feature.settings.attributions

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.settings.attributions.AttributionsFragmentFactory
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttributionsFragmentTest {

    class ScreenActivity : FragmentContainerActivity({ AttributionsFragmentFactory().createFragment(null) })

    /** The bundled attributions are listed after the toolkit's own row; tapping a link opens it. */
    @Test
    fun listsAttributionsAndOpensTheirLinks() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // At least two bound children are needed because the asserts read child 1. The item count
        // is the toolkit's row plus three attributions.
        idleUntil { list.childCount >= 2 }
        assertEquals(4, list.adapter!!.itemCount)
        // Titled, with the list below the title bar.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.settings_attributions_label), toolbar.title)
        // Compares the list's top with the bottom of the toolbar's parent view, so the list can't
        // be drawn under the title bar.
        assertTrue(list.top >= (toolbar.parent as android.view.View).bottom)

        val row = list.getChildAt(1)
        assertEquals("Moshi", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Copyright 2015 Square, Inc.\n\nApache License, Version 2.0", row.findViewById<TextView>(R.id.license).text.toString())
        row.findViewById<TextView>(R.id.url).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://github.com/square/moshi"), opened.data)
        // Its up button leaves the screen.
        (0 until toolbar.childCount).map(toolbar::getChildAt).single { it is android.widget.ImageButton }.performClick()
        assertTrue(activity.isFinishing)
        controller.destroy()
    }
}
