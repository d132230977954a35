package com.quaranix.postit.feature.notedetails

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoriteButtonTest {
    @Test
    fun clicksToggleTheFavouriteAndReportTheNewState() {
        val button = FavoriteButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        val states = mutableListOf<Boolean>()
        button.onCheckedChangeListener = { _, favorite -> states += favorite }

        button.performClick()
        button.performClick()

        assertEquals(listOf(true, false), states)
        assertEquals(false, button.isChecked)
    }
}
