/*
 * Tests the About settings screen inside a container activity. rowsOf waits for exactly five rows:
 * row 0 shows the version name, row 1 is the engine row, and row 3 opens the EULA fragment. The
 * engine row is tapped with synthetic touch events whose timestamps drive the engineering-mode
 * count. Settings are watched by a collector on IO. The debug field is reset at the end because
 * the settings file persists across tests.
 */
package com.quaranix.postit.feature.settings.about

import com.quaranix.postit.feature.settings.listItems
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.AppComponent
import app.settings.about.AboutSettingsScreen
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.eula.EulaFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AboutSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity({ AboutSettingsScreen().createFragment(null) })

    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent

    /** Five taps on the engine row, each 750-2000 ms after the last, turn engineering mode on; a quicker tap starts the count again. */
    @Test
    fun fiveSpacedTapsUnlockEngineeringMode() {
        var stored: Settings? = null
        // GlobalScope keeps the collector running across the whole test; it is cancelled
        // explicitly after the asserts.
        val reader = GlobalScope.launch(Dispatchers.IO) { component.settingsRepositoryProvider.get().settings.collect { stored = it } }
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val rows = rowsOf(controller.get())
        assertEquals(component.appInfoProvider.get().versionName, (rows[0].views.tertiaryView as WatchableTextView).text.toString())
        idleUntil { stored != null }
        assertNull(stored!!.debug)

        val engine = rows[1]
        // 1000→2000 counts (gap 1000), but 2000→2300 is only 300 ms, so the count restarts at
        // 2300. Then 3300, 4300 and 5300 bring it to four, so debug stays null.
        for (time in longArrayOf(1000, 2000, 2300, 3300, 4300, 5300)) tap(engine, time)
        // The short real sleep and a trivial idle give any pending settings write time to land, so
        // the null check is not passing merely because a write is slow.
        Thread.sleep(200)
        idleUntil { true }
        assertNull(stored!!.debug)
        // A tap 1000 ms after 5300 is the fifth spaced tap since the restart: 2300, 3300, 4300,
        // 5300, 6300.
        tap(engine, 6300)
        idleUntil { stored!!.debug != null }
        assertEquals("Engineering mode enabled", ShadowToast.getTextOfLatestToast())
        reader.cancel()
        controller.destroy()
        // The settings file outlives the test; later tests start without engineering mode.
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = null) } }
    }

    /** The EULA row opens the agreement, rendered from its markdown. */
    @Test
    fun eulaRowOpensTheRenderedAgreement() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        rowsOf(activity)[3].performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is EulaFragment && it.view != null } }
        val text = activity.findViewById<TextView>(R.id.text_view).text.toString()
        // Titled, with the agreement below the title bar.
        val eula = activity.supportFragmentManager.fragments.single { it is EulaFragment }.requireView()
        assertEquals(activity.getString(R.string.settings_eula_label), eula.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertTrue(eula.findViewById<View>(R.id.scroll_view).top >= eula.findViewById<View>(R.id.app_bar_layout).bottom)
        // Passing text as the message shows the rendered content on failure. No '#' and no ']('
        // means headings and links were rendered rather than shown as raw markdown.
        assertTrue(text, text.startsWith("End User License Agreement\n") && !text.contains("#") && !text.contains("]("))
        controller.destroy()
    }

    private fun rowsOf(activity: FragmentContainerActivity): List<ListItem> {
        var rows = emptyList<ListItem>()
        // Waits for exactly five rows, which the indices 0, 1 and 3 used above rely on.
        idleUntil { listItems(activity.window.decorView).also { rows = it }.size == 5 }
        return rows
    }

    private fun tap(view: View, time: Long) {
        // Down at time−50 and up at time make a 50 ms press whose release carries the given
        // timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(time - 50, time - 50, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time - 50, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }
}
