package app.analytics

import app.di.AppComponent
import app.geo.SizeClass
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.internal.modules.ApplicationContextModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {

    private val events = Firebase.analytics.events
    private val component = AppComponent(ApplicationContextModule(RuntimeEnvironment.getApplication()))
    private val tracker = component.analyticsProvider.get()

    @Before
    fun clear() = events.clear()

    /** An event tracked before consent is given is held, then sent to Firebase once analytics is switched on. */
    @Test
    fun eventReachesFirebaseOnceConsentIsGiven() {
        tracker.trackEvent(AnalyticsEvent("Board-Shown", mapOf("mode" to "free-form", "count" to 3)))
        // The application's own tracker may send its start events meanwhile; only this event counts.
        assertTrue(events.none { it.first == "Board_Shown" })

        tracker.setEnabled(true)

        val (_, params) = events.single { it.first == "Board_Shown" }
        assertEquals("free_form", params.getString("mode"))
        assertEquals(3, params.getInt("count"))
        assertTrue(params.getString("device_id")!!.isNotEmpty())
        assertTrue(events.any { it.first == "Technical_AppInfo" })
    }

    /** With the consent off nothing is collected, neither held nor sent later. */
    @Test
    fun nothingIsCollectedWithConsentOff() {
        tracker.setEnabled(false)
        tracker.trackEvent(AnalyticsEvent("Board-Shown"))
        tracker.trackUserAccountLoginInitiated()
        tracker.setEnabled(true)

        assertTrue(events.none { it.first == "Board_Shown" || it.first == "UserAccountLoginInitiated" })
    }

    /** A held event that fails when it is sent is skipped: the other held events and the later ones still reach Firebase. */
    @Test
    fun heldEventThatFailsDoesNotStopTheOthers() {
        tracker.trackResize(CancelAction.Explicit, SizeClass.SIZE_3X3, null, null, null)
        tracker.trackEvent(AnalyticsEvent("Board-Shown"))
        tracker.setEnabled(true)
        tracker.trackUserAccountLoginInitiated()

        assertTrue(events.any { it.first == "Board_Shown" })
        assertTrue(events.any { it.first == "UserAccountLoginInitiated" })
    }

    /** With the debug analytics logging on, the component's toaster shows each event with its attributes. */
    @Test
    fun observerShowsEventsAsToasts() {
        tracker.addObserver(component.analyticsToasterProvider.get())
        tracker.setEnabled(true)
        tracker.trackEvent(AnalyticsEvent("Board-Shown", mapOf("mode" to "grid")))

        assertEquals("\ud83d\udcdd Board-Shown\nmode = grid", ShadowToast.getTextOfLatestToast())
    }
}
