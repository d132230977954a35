/*
 * Measures NoteDetailsRecyclerView at exact sizes and reads its left padding, which the view sets
 * so that content no wider than a note (76.2 mm) or six tenths of its height is centred.
 */
package com.quaranix.postit.feature.notedetails

import android.view.View.MeasureSpec
import app.core.mmToPx
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteDetailsRecyclerViewTest {
    private val view = NoteDetailsRecyclerView(RuntimeEnvironment.getApplication(), null)

    private fun measure(width: Int, height: Int): Int {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        // The padding is the measured result the test checks; it is read after measure so it
        // reflects the given size.
        return view.paddingLeft
    }

    @Test
    fun notesAreCentredAtMostANoteWideAndSixTenthsOfTheHeight() {
        val noteWidth = mmToPx(view.resources, 76.2f).roundToInt()
        // At 4000 px high, six tenths is 2400, which the test expects to exceed a note's width in
        // pixels, so the note width sets the padding.
        assertEquals((4000 - noteWidth) / 2, measure(4000, 4000))
        // At 500 px high the cap is 0.6 × 500 = 300, narrower than a note, so the padding is (4000
        // − 300) / 2 = 1850.
        assertEquals((4000 - 300) / 2, measure(4000, 500))
        assertEquals(view.paddingLeft, view.paddingRight)
    }
}
