/*
 * Robolectric tests of the favourites widgets. They drive the providers with update broadcasts
 * through sendWidgetUpdate, poll the RemoteViews in the shadow AppWidgetManager, and change data
 * through the app component's repositories and database. The large widget shows an empty state
 * with no "+" until a board exists. A favourite toggle is checked through Timber's log, because
 * the redraw itself fails under Robolectric. The config activity, both with and without cancel,
 * must store the chosen background in the settings repository. The grid's list service factory is
 * also queried directly for the favourite notes it serves.
 */
package com.quaranix.postit.feature.widget.favorites

import com.quaranix.postit.welcomeBoard
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.board2.NoteFlagUpdateAction
import app.di.AppComponent
import app.sync.BoardRepository
import app.navigation.CreateNote
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.sendWidgetUpdate
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class FavoritesWidgetTest {

    /** The launcher's update draws the large favourites widget's empty state; a new board redraws it with "+", which opens the note editor. */
    @Test
    fun updateDrawsTheLargeFavoritesWidgetAndABoardChangeRedrawsIt() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.bindAppWidgetId(7, ComponentName(app, LargeFavoritesWidgetProvider::class.java))
        // The update reads the shared board list, which may still replay the list from before the start's deletions.
        runBlocking { withTimeout(15_000) { (component.syncControllerProvider.get() as BoardRepository).boards.first { it.isEmpty() } } }

        sendWidgetUpdate(app, LargeFavoritesWidgetProvider::class.java, 7)
        // A hidden "+" marks the empty state, whose error title is checked next.
        idleUntil { manager.getViewFor(7)?.findViewById<View>(R.id.plus_button)?.visibility == View.GONE }
        assertEquals(app.getString(R.string.favoritesWidget_noFavoriteNotes_title),
            manager.getViewFor(7).findViewById<TextView>(R.id.error_title).text.toString())

        // Creating a board is enough for the widget to redraw with "+" shown. No broadcast is
        // sent, so the widget must react to the board list itself.
        runBlocking { component.noteRepositoryProvider.get().createBoard() }
        idleUntil { manager.getViewFor(7).findViewById<View>(R.id.plus_button).visibility == View.VISIBLE }

        // "+" opens the note editor for a new favourite note
        manager.getViewFor(7).findViewById<View>(R.id.plus_button).performClick()
        val editor = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The editor must open with CreateNote(true) as its input, the flag for a new favourite
        // note.
        idleUntil { (editor.get().supportFragmentManager.fragments.lastOrNull() as? NoteEditorFragment)?.viewModel?.input == CreateNote(true) }
        editor.destroy()
    }

    /**
     * A favourite added through note details' repository call tells the placed favourites widget that its
     * grid's data changed: the board list the widget updater listens to also reads the note table. That is
     * logged just before; the redraw off the main thread fails under Robolectric.
     */
    @Test
    fun aFavoriteToggleTellsTheWidgetsGridItsDataChanged() {
        val app = RuntimeEnvironment.getApplication()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        // The first note on the welcome board; it is flagged as a favourite below.
        val note = component.databaseProvider.get().noteDao.selectNotesForBoard(component.welcomeBoard().uuid).executeAsList().first().uuid
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.bindAppWidgetId(7, ComponentName(app, LargeFavoritesWidgetProvider::class.java))
        sendWidgetUpdate(app, LargeFavoritesWidgetProvider::class.java, 7)
        // Here the welcome board exists, so the first draw shows "+".
        idleUntil { manager.getViewFor(7)?.findViewById<View>(R.id.plus_button)?.visibility == View.VISIBLE }
        // A thread-safe list, because the Timber tree may log from background threads while
        // idleUntil reads the list on the test thread.
        val logged = CopyOnWriteArrayList<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        // Planted after the first draw, so the message awaited below can only come from the
        // toggle, not from the initial update.
        Timber.plant(tree)

        // Goes through the note repository's operations queue, the path the note details screen
        // uses, not the DAO directly.
        runBlocking { component.noteRepositoryProvider.get().operationsQueue.enqueue(NoteFlagUpdateAction(note, true)) }
        // The exact message must name id 7, the only widget bound for this provider in this test.
        idleUntil { "Favorites updated, updating widgets with IDs [7]" in logged }
        Timber.uproot(tree)
    }

    /** The launcher's picker names the widget; its config dialog, titled, stores the chosen background, then draws the small widget. */
    @Test
    fun configSavesTheBackgroundAndDrawsTheWidget() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val provider = ComponentName(app, NotesWidgetProvider::class.java)
        // NotesWidgetProvider's manifest label must be the favourites widget title.
        assertEquals(app.getString(R.string.favoritesWidget_widget_title), app.packageManager.getReceiverInfo(provider, 0).loadLabel(app.packageManager))
        manager.bindAppWidgetId(8, provider)
        val activity = Robolectric.buildActivity(FavoritesWidgetConfigActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup().get()
        // The config activity must open as a floating dialog-style window, titled with the
        // background prompt.
        assertTrue(activity.window.isFloating)
        assertEquals(app.getString(R.string.widgetConfig_background_title), activity.title)

        activity.findViewById<CompoundButton>(R.id.transparent_button).isChecked = true
        activity.findViewById<View>(R.id.save_button).performClick()

        // Polls until the redrawn widget shows a non-empty error title, which means the provider
        // drew widget 8 after the save.
        idleUntil { manager.getViewFor(8)?.findViewById<TextView>(R.id.error_title)?.text?.isNotEmpty() == true }
        val settings = runBlocking { component.widgetSettingsRepositoryProvider.get().awaitCurrent() }
        assertEquals(WidgetSettings.Widget.Favorites(WidgetBackground.TRANSPARENT), settings.widgets[8])
        assertEquals(View.GONE, manager.getViewFor(8).findViewById<View>(R.id.plus_button).visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** Opened after a widget is pinned (no cancel), the saved background stays once the dialog is gone. */
    @Test
    fun pinnedConfigKeepsTheSavedBackgroundAfterClosing() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(9, ComponentName(app, NotesWidgetProvider::class.java))
        val controller = Robolectric.buildActivity(FavoritesWidgetConfigActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9).putExtra("can_cancel", false)).setup()
        controller.get().findViewById<CompoundButton>(R.id.transparent_button).isChecked = true
        controller.get().findViewById<View>(R.id.save_button).performClick()
        // Destroying right after finishing covers the case where the activity is gone before its
        // background work ends.
        idleUntil { controller.get().isFinishing }
        controller.destroy()
        // a removal after destroy runs on a background thread
        Thread.sleep(500)
        val settings = runBlocking { component.widgetSettingsRepositoryProvider.get().awaitCurrent() }
        assertEquals(WidgetSettings.Widget.Favorites(WidgetBackground.TRANSPARENT), settings.widgets[9])
    }

    /** The grid's list service serves the signed-out user's favourite notes only. */
    @Test
    fun listServiceServesTheFavoriteNotes() {
        val app = RuntimeEnvironment.getApplication()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val welcome = component.welcomeBoard().uuid
        val database = component.databaseProvider.get()
        val notes = database.noteDao.selectNotesForBoard(welcome).executeAsList()
        database.noteDao.toggleFavorite(Instant.now(), notes.first().uuid)

        // The same intent is passed to create and to onGetViewFactory, so the factory sees the
        // noteSize extra.
        val intent = Intent().putExtra("noteSize", 64)
        val service = Robolectric.buildService(FavoritesWidgetService::class.java, intent).create().get()
        val factory = service.onGetViewFactory(intent)
        // The factory loads its notes in onDataSetChanged, so count is only meaningful after this
        // call.
        factory.onDataSetChanged()

        // Exactly one favourite exists after the single toggle above, so the factory serves one
        // row using the widget note layout.
        assertEquals(1, factory.count)
        assertEquals(R.layout.item_widget_note, factory.getViewAt(0)!!.layoutId)
    }
}
