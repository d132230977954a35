/*
 * Tests a PopupButton that has three items and starts on "none". A click offers the following item
 * through onItemSelected with fromMenu false, wrapping from last to first. selectItemById ignores
 * an id that isn't listed and reports only a real change through onItemChanged.
 */
package com.quaranix.postit.feature.noteeditor

import android.view.ContextThemeWrapper
import app.noteeditor.NoteListItem
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PopupButtonTest {
    private val bullet = NoteListItem("Bullets", "bullet")
    private val numbered = NoteListItem("Numbers", "numbered")
    private val none = NoteListItem("None", "none")

    private val button = PopupButton(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_PostIt), null).apply {
        setItems(arrayListOf(none, bullet, numbered), none)
    }

    @Test
    fun aClickOffersTheNextItemWrappingAround() {
        val offered = mutableListOf<Pair<NoteListItem, Boolean>>()
        // The listener applies each offered item with selectItem, so each click starts from the
        // last offer: none → bullet → numbered → none.
        button.onItemSelected = { item, fromMenu -> offered += item to fromMenu; button.selectItem(item) }

        repeat(3) { button.performClick() }

        assertEquals(listOf(bullet to false, numbered to false, none to false), offered)
    }

    @Test
    fun anUnknownIdKeepsTheSelection() {
        val changed = mutableListOf<NoteListItem>()
        button.onItemChanged = { changed += it }

        // "checklist" is not among the three items, so nothing is reported; "numbered" is, so
        // exactly one change is recorded.
        button.selectItemById("checklist")
        button.selectItemById("numbered")

        assertEquals(listOf(numbered), changed)
    }
}
