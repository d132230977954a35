/*
 * Measures OcrOnboardingLayout at width 1000 and a given exact height, with three children of
 * fixed wanted height: header 400, texts 300, buttons 200. The tests check how the header is cut
 * or hidden when the three do not fit.
 */
package com.quaranix.postit.common.ui

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OcrOnboardingLayoutTest {
    private val context = RuntimeEnvironment.getApplication()

    // A child that wants a fixed height.
    private fun child(id: Int, height: Int) = object : View(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
        }
    }.apply { this.id = id }

    private fun measured(height: Int): OcrOnboardingLayout {
        val layout = OcrOnboardingLayout(context, null)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The children are matched to their roles by these ids.
        layout.addView(child(R.id.header, 400), params)
        layout.addView(child(R.id.texts, 300), params)
        layout.addView(child(R.id.buttons, 200), params)
        layout.measure(
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        layout.layout(0, 0, 1000, height)
        return layout
    }

    @Test
    fun headerIsCutToTheSpaceLeftAboveTextsAndButtons() {
        // 800 leaves 800 − 300 − 200 = 300 for the header. It shows at 300, the texts start at 300
        // and the buttons at 600.
        val layout = measured(800)
        val (header, texts, buttons) = (0..2).map { layout.getChildAt(it) }
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(300, header.measuredHeight)
        assertEquals(300, texts.top)
        assertEquals(600, buttons.top)
    }

    @Test
    fun headerHidesWhenLessThanHalfOfItFits() {
        // 650 leaves 150 for the header, which is less than half its 400, so it becomes INVISIBLE
        // and the texts start at 0. The texts then measure 450, which is 650 minus the buttons'
        // 200.
        val layout = measured(650)
        val (header, texts) = (0..1).map { layout.getChildAt(it) }
        assertEquals(View.INVISIBLE, header.visibility)
        assertEquals(0, texts.top)
        assertEquals(450, texts.measuredHeight)
    }
}
