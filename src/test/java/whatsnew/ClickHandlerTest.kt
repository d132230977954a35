/*
 * Tests ClickHandler as a click listener driven by a hand-set lifecycle: while a click is handled,
 * later clicks are dropped until the main looper runs the posted reset, and a click while the
 * lifecycle is below the required state runs nothing but still takes that guard.
 */
package whatsnew

import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickHandlerTest {
    /**
     * The test sets this owner's state directly, with no activity behind it.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Runs any reset still posted, so no test leaves work queued on the main looper.
     */
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aSecondClickIsDroppedUntilTheMainThreadHasRunTheReset() {
        owner.registry.currentState = Lifecycle.State.RESUMED
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setOnClickListener(ClickHandler(owner.lifecycle, Lifecycle.State.STARTED) { clicks++ })

        view.performClick()
        view.performClick()
        // The second click came before the looper ran, so it was dropped.
        assertEquals(1, clicks)

        shadowOf(Looper.getMainLooper()).idle()
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun aClickBelowTheStateRunsNothingButStillTakesTheGuard() {
        owner.registry.currentState = Lifecycle.State.CREATED
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        view.setOnClickListener(ClickHandler(owner.lifecycle, Lifecycle.State.STARTED) { clicks++ })

        view.performClick()
        owner.registry.currentState = Lifecycle.State.STARTED
        view.performClick()
        // The looper never ran between the two clicks, so the guard taken by the CREATED click
        // also drops the click made after moving to STARTED.
        assertEquals(0, clicks)
    }
}
