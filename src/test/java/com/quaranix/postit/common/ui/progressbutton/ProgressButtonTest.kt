/*
 * A Robolectric test lays out a ProgressButton at 400 by 100, switches loading on and off, and
 * reads progress and the bounds of backgroundWrapper's drawable to check how the background
 * follows the loading state.
 */
package com.quaranix.postit.common.ui.progressbutton

import android.view.ContextThemeWrapper
import android.view.View
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgressButtonTest {

    /** Loading shrinks the background to the centred indicator; a state jump after leaving it shows the full width at once. */
    @Test
    fun loadingShrinksTheBackgroundAroundTheIndicator() {
        // The button is built in the app theme instead of the bare application context.
        val button = ProgressButton(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_PostIt), null)
        button.loading = true
        // progress reads 1 straight after loading is set, without any frames being run.
        assertEquals(1f, button.progress)
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 400, 100)

        val background = button.backgroundWrapper.drawable.bounds
        val indicatorWidth = background.width()
        // Centring means equal margins on both sides: for example, an indicator 80 wide must start
        // at left 160, since 400 - 80 = 160 * 2.
        assertEquals(400 - indicatorWidth, background.left * 2)
        assertEquals(true, indicatorWidth < 100)

        // jumpDrawablesToCurrentState skips the return animation, so progress and the full 400
        // width can be checked at once.
        button.loading = false
        button.jumpDrawablesToCurrentState()
        assertEquals(0f, button.progress)
        assertEquals(400, button.backgroundWrapper.drawable.bounds.width())
    }
}
