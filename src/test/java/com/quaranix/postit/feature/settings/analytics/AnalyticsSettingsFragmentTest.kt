/*
 * Checks the analytics consent screen, whose first row is the consent switch. The row's title and
 * summary are read from its text views. Clicking the row must turn the analytics tracker off. The
 * summary's only clickable span must open the privacy page with a custom-tabs session extra. A
 * local listItems walks the view tree depth first to collect rows in layout order.
 */
package com.quaranix.postit.feature.settings.analytics

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(AnalyticsSettingsFragment::class.java)

    /** Turning the consent switch off stores it, and the stored setting stops analytics collection. */
    @Test
    fun consentSwitchTurnsCollectionOff() {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val tracker = component.analyticsProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        lateinit var row: ListItem
        /**
         * Waits for both the row and the tracker to report enabled, so the later disabled state
         * comes from the click and not from startup.
         */
        idleUntil { listItems(activity.window.decorView).firstOrNull()?.let { row = it } != null && tracker.enabled == true }
        assertEquals("Share usage data", (row.views.tertiaryView as WatchableTextView).text.toString())
        assertTrue((row.views.secondaryView as WatchableTextView).text.toString().endsWith("privacy policy."))

        row.performClick()
        idleUntil { tracker.enabled == false }
    }

    /** The summary's "privacy policy" link opens the policy page in a custom tab. */
    @Test
    fun privacyPolicyLinkOpensThePolicyInACustomTab() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        lateinit var row: ListItem
        idleUntil { listItems(activity.window.decorView).firstOrNull()?.let { row = it } != null }
        val summary = row.views.secondaryView as WatchableTextView
        val text = summary.text as Spanned
        // single() fails if the summary has no link or more than one. Calling onClick directly
        // needs no touch coordinates on the span.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(summary)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("https://www.notes.example/en_US/ideas/app/privacy/", started.dataString)
        // A custom-tabs intent carries this session extra, which separates it from a plain browser
        // view intent.
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    /**
     * Depth first, so rows come back in the order they appear in the layout.
     */
    private fun listItems(view: View): List<ListItem> = when (view) {
        is ListItem -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { listItems(view.getChildAt(it)) }
        else -> emptyList()
    }
}
