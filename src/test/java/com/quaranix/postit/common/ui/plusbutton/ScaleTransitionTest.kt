/*
 * A single Robolectric test checks ScaleTransition's createAnimator. It returns null when the end
 * values lack a captured scale. With both scales present it returns an animator and puts the view
 * back at its start scale before any frame runs.
 */
package com.quaranix.postit.common.ui.plusbutton

import android.view.View
import android.widget.FrameLayout
import androidx.transition.TransitionValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScaleTransitionTest {
    @Test
    fun endViewStartsAtStartScaleAndMissingScaleCancels() {
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val view = View(context)
        val transition = ScaleTransition()
        // Each capture reads the view's current scale, so the view is set to 0.5 before the start
        // capture and to 2 before the end capture.
        val start = TransitionValues(view).also { view.scaleX = 0.5f; view.scaleY = 0.5f; transition.captureStartValues(it) }
        val end = TransitionValues(view).also { view.scaleX = 2f; view.scaleY = 2f; transition.captureEndValues(it) }

        // A fresh TransitionValues has no captured scale, which is the cancelling case.
        assertNull(transition.createAnimator(root, start, TransitionValues(view)))
        assertNotNull(transition.createAnimator(root, start, end))
        // The view was left at 2 by the end capture, so reading 0.5 shows that createAnimator
        // reset it to the start scale.
        assertEquals(0.5f, view.scaleY, 0f)
    }
}
