/*
 * Checks the OCR settings screen that LanvaLiaFragmentFactory builds. A GlobalScope collector on
 * Dispatchers.IO mirrors the stored settings, so the test can wait for the line-break switch's
 * write. It then taps the "how it works" entry and checks the explanation's toolbar title. At the
 * end it cancels the collector and sets the switch's setting back to true.
 */
package com.quaranix.postit.feature.settings.ocr

import com.quaranix.postit.feature.settings.row
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.ocr.HowOcrWorksFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lanvalia.LanvaLiaFragmentFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LanvaLiaFragmentTest {

    /**
     * The screen is built through the factory with a null argument.
     */
    class ScreenActivity : FragmentContainerActivity({ LanvaLiaFragmentFactory().createFragment(null) })

    /** OCR settings: a switch stores its choice, and "how it works" opens the explanation. */
    @Test
    fun switchIsStoredAndHowItWorksOpens() {
        // The Hilt component of the running application, which gives the same settings repository
        // the screen writes to.
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val repository = component.settingsRepositoryProvider.get()
        var stored: Settings? = null
        // Mirrors every emitted Settings into `stored` off the main thread until cancelled below.
        val reader = GlobalScope.launch(Dispatchers.IO) { repository.settings.collect { stored = it } }

        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        row(activity, "Keep line breaks").performClick()
        // The tap stores false, so line breaks are no longer kept.
        idleUntil { stored?.preserveOcrLineBreaks == false }

        // The "how it works" entry is reached through the parent of the first view with
        // android.R.id.summary.
        activity.findViewById<View>(android.R.id.summary).let { (it.parent as View).performClick() }
        // The explanation appears through a fragment transaction, so the test waits until it has a
        // view.
        idleUntil { activity.supportFragmentManager.fragments.any { it is HowOcrWorksFragment && it.view != null } }
        val how = activity.supportFragmentManager.fragments.single { it is HowOcrWorksFragment }.requireView()
        // The explanation's toolbar title must match the ocr_howItWorks_title string.
        assertEquals(activity.getString(com.quaranix.postit.R.string.ocr_howItWorks_title), how.findViewById<androidx.appcompat.widget.Toolbar>(com.quaranix.postit.R.id.toolbar).title)
        reader.cancel()
        // Sets preserveOcrLineBreaks back to true after the collector has stopped.
        runBlocking { repository.update { it.copy(preserveOcrLineBreaks = true) } }
    }
}
