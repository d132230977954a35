/*
 * Registers an ActivityTracker as the application's lifecycle callbacks and walks one activity
 * through setup, pause and stop, and destroy, checking that the resumed flag, the started list and
 * the created list follow each stage.
 */
package appsupport

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {
    @Test
    fun followsTheActivityThroughItsLifecycle() {
        val tracker = ActivityTracker()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(tracker.hasResumedActivities())
        assertEquals(listOf(controller.get()), tracker.startedView)
        // A stopped activity has not been destroyed, so it stays among the created activities
        // until destroy.
        controller.pause().stop()
        assertFalse(tracker.hasResumedActivities())
        assertTrue(tracker.startedView.isEmpty())
        assertEquals(1, tracker.createdActivities.size)
        controller.destroy()
        assertTrue(tracker.createdActivities.isEmpty())
    }
}
