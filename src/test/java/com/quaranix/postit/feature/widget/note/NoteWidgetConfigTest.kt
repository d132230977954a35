/*
 * Robolectric tests of the note widget's configuration. NoteWidgetConfigActivity opens on a
 * favourites picker fragment. A tap on a favourite finishes the activity with RESULT_OK and the
 * widget id, stores WidgetSettings.Widget.Note for that id and redraws the widget. "See all notes"
 * starts NoteWidgetPickerActivity for a result, and the test hands that result back to the config
 * activity itself. The third test checks search filtering and that back closes an open search
 * before it cancels the configuration.
 */
package com.quaranix.postit.feature.widget.note

import com.quaranix.postit.introShown
import com.quaranix.postit.welcomeBoard
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.forWidget
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import app.navigation.PickNoteDestination
import app.navigation2.NoteDetailsDestination
import com.quaranix.postit.idleUntil
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.appcompat.widget.SearchView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    /**
     * Must follow component's declaration, since init blocks run in declaration order with the
     * property initializers.
     */
    init { component.introShown() }
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    /** The launcher's picker names the widget; placing it opens its config, a favourite note is tapped; the widget keeps it and shows it. */
    @Test
    fun configPicksAFavoriteNote() {
        val database = component.databaseProvider.get()
        val note = database.noteDao.selectNotesForBoard(component.welcomeBoard().uuid).executeAsList().first().uuid
        // Makes the welcome board's first note a favourite, so the picker lists it at position 0.
        database.noteDao.toggleFavorite(Instant.now(), note)
        val provider = ComponentName(app, NoteWidgetProvider::class.java)
        assertEquals(app.getString(R.string.noteWidget_widget_title), app.packageManager.getReceiverInfo(provider, 0).loadLabel(app.packageManager))
        manager.bindAppWidgetId(31, provider)
        // The launcher starts the config activity that the widget's provider info (widget_note_info) names.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, NoteWidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31)
        val activity = Robolectric.buildActivity(NoteWidgetConfigActivity::class.java, intent).setup().get()
        // The picker fragment is already attached once setup() returns, so it is looked up at
        // once, without polling.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<NoteWidgetFavoritesPickerFragment>().single()
        // The favourite shows its picture, then is tapped.
        idleUntil { picker.binding.recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.image)?.drawable != null }
        picker.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent must carry the configured id, 31, back to the launcher. The default of
        // 0 fails the check if the extra is missing.
        assertEquals(31, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        idleUntil { runBlocking { component.widgetSettingsRepositoryProvider.get().awaitCurrent() }.forWidget<WidgetSettings.Widget.Note>(31) == WidgetSettings.Widget.Note(note) }
        idleUntil { (manager.getViewFor(31)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }
    }

    /** "see all notes" opens the picker activity; the note picked in its details configures the widget. */
    @Test
    fun seeAllNotesPicksAnyNote() {
        val board = component.welcomeBoard().uuid
        // This note is not made a favourite; only the "see all notes" path can pick it.
        val note = component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList().first().uuid
        manager.bindAppWidgetId(32, ComponentName(app, NoteWidgetProvider::class.java))
        val config = Robolectric.buildActivity(NoteWidgetConfigActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 32)).setup().get()
        config.supportFragmentManager.fragments.filterIsInstance<NoteWidgetFavoritesPickerFragment>().single().binding.actionSeeAllNotes.performClick()
        // Robolectric records the intent started for a result; it is used both to build the picker
        // and to route the result back.
        val started = shadowOf(config).nextStartedActivityForResult

        val picker = Robolectric.buildActivity(NoteWidgetPickerActivity::class.java, started.intent).setup().get()
        idleUntil { picker.supportFragmentManager.fragments.any { it is LibraryFragment } }
        // A board's note opens in its details in picking mode (what a tap in the board does).
        picker.appNavigator.navigate(NoteDetailsDestination(PickNoteDestination("pickNote", board, note)))
        // The select action is clicked only after the details list holds notes.
        idleUntil { picker.supportFragmentManager.fragments.any { it is NoteDetailsFragment && it.noteAdapter.notes.isNotEmpty() } }
        picker.supportFragmentManager.fragments.filterIsInstance<NoteDetailsFragment>().single().binding.actionSelectNote.performClick()
        idleUntil { picker.isFinishing }

        // The two activities were built separately and are not linked, so the picker's result code
        // and intent are delivered to the config activity by hand.
        shadowOf(config).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idleUntil { config.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        idleUntil { runBlocking { component.widgetSettingsRepositoryProvider.get().awaitCurrent() }.forWidget<WidgetSettings.Widget.Note>(32) == WidgetSettings.Widget.Note(note) }
    }

    /** A search that matches no favourite says so; back first closes the search, then skips the pick. */
    @Test
    fun searchNarrowsAndBackClosesItFirst() {
        val database = component.databaseProvider.get()
        database.noteDao.toggleFavorite(Instant.now(), database.noteDao.selectNotesForBoard(component.welcomeBoard().uuid).executeAsList().first().uuid)
        val config = Robolectric.buildActivity(NoteWidgetConfigActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 33)).setup().get()
        val picker = config.supportFragmentManager.fragments.filterIsInstance<NoteWidgetFavoritesPickerFragment>().single()
        // Exactly one favourite exists, so the unfiltered list must hold one row before the search
        // starts.
        idleUntil { picker.binding.recyclerView.adapter!!.itemCount == 1 }
        val search = picker.binding.toolbar.menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("zzzz", false)
        idleUntil { picker.binding.recyclerView.adapter!!.itemCount == 0 }
        // The empty-state text must include the query through the string's format argument.
        assertEquals(app.getString(R.string.noteWidget_noMatchingNotes_text, "zzzz"), picker.binding.emptyState.text.toString())

        config.onBackPressedDispatcher.onBackPressed()
        // The first back press only collapses the search: the activity must not be finishing.
        assertFalse(search.isActionViewExpanded || config.isFinishing)
        config.onBackPressedDispatcher.onBackPressed()
        idleUntil { config.isFinishing }
        // The second back press ends the activity with RESULT_CANCELED, so no note is picked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
    }
}
