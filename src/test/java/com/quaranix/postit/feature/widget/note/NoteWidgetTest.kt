/*
 * Drives the single-note widget's provider the way a launcher would. The update helper stores the
 * widget's settings, binds the id to NoteWidgetProvider on the shadow AppWidgetManager, and then
 * sends the update for that id. One test draws an existing note and follows the image's click
 * intent into a newly built MainActivity, which must show that note's details. The other points
 * the widget at an id that no note has and checks the deleted-note error view and its button that
 * opens configuration. Each test uses its own widget id, so views from one id never satisfy
 * another's waits.
 */
package com.quaranix.postit.feature.widget.note

import com.quaranix.postit.welcomeBoard
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import app.di.AppComponent
import app.geo.SyncId
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.sendWidgetUpdate
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.idleUntil
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    /** Places widget [id] showing [note] and sends the launcher's update to the single-note widget's provider. */
    private fun update(id: Int, note: SyncId) {
        // Saved first, so the provider can look up which note this id shows when the update
        // arrives.
        runBlocking { component.widgetSettingsRepositoryProvider.get().update { it.withSettings(id, WidgetSettings.Widget.Note(note)) } }
        val provider = ComponentName(app, NoteWidgetProvider::class.java)
        manager.bindAppWidgetId(id, provider)
        // Sent last: the id must already be configured and bound for the provider to draw it.
        sendWidgetUpdate(app, NoteWidgetProvider::class.java, id)
    }

    /** The widget shows its note's picture from the repository; a tap opens the note's details in the app. */
    @Test
    fun updateDrawsTheNotesPictureWhoseTapOpensTheNote() {
        val welcome = component.welcomeBoard().uuid
        // The welcome board's first note; first() throws if the board is empty.
        val note = component.databaseProvider.get().noteDao.selectNotesForBoard(welcome).executeAsList().first().uuid
        update(11, note)
        idleUntil { (manager.getViewFor(11)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }

        // Clicking fires the view's pending intent; under Robolectric the started intent is
        // recorded on the shadow application instead of launching anything.
        manager.getViewFor(11).findViewById<ImageView>(R.id.image_view).performClick()
        // Builds MainActivity from the very intent the widget sent, so the test checks how the app
        // handles that intent rather than the intent's fields.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The topmost fragment must be note details, selected on the widget's note.
        idleUntil { (controller.get().supportFragmentManager.fragments.lastOrNull() as? NoteDetailsFragment)?.selectedNoteUuid == note }
        // Destroys the activity built for this test.
        controller.destroy()
    }

    /** A widget whose note is gone shows the "note deleted" state; its "Choose" button reopens the configuration. */
    @Test
    fun deletedNoteShowsTheErrorState() {
        // A random UUID matches no note, which the widget treats the same as a deleted note.
        update(12, SyncId(UUID.randomUUID()))
        // Waits for the error layout, since the update is drawn asynchronously.
        idleUntil { manager.getViewFor(12)?.findViewById<TextView>(R.id.error_title) != null }
        assertEquals(app.getString(R.string.noteWidget_noteDeleted_title), manager.getViewFor(12).findViewById<TextView>(R.id.error_title).text.toString())
        // "Choose" opens the widget's configuration for this widget.
        manager.getViewFor(12).findViewById<TextView>(R.id.error_action).performClick()
        // Takes the intent that the "Choose" click started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NoteWidgetConfigActivity::class.java.name, started.component!!.className)
        // 0 is the default, so a missing extra fails rather than passing by chance.
        assertEquals(12, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }
}
