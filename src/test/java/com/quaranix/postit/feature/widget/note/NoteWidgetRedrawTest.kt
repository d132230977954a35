/*
 * Checks under Robolectric that saving a note's text from the note details screen makes the
 * single-note widget showing that note draw itself, with no launcher update sent by the test. The
 * test opens the welcome board's first note in MainActivity and waits for the details fragment to
 * load its notes. It then stores the widget's settings and binds its id to NoteWidgetProvider on
 * the shadow AppWidgetManager. Only after confirming the bound widget has no view yet does it save
 * the text, so a picture that appears later can only come from the save.
 */
package com.quaranix.postit.feature.widget.note

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import app.di.AppComponent
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.navigation2.NoteDetailsDestination
import com.quaranix.postit.introShown
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.idleUntil
import com.quaranix.postit.welcomeBoard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetRedrawTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    /**
     * Runs in declaration order, after component is set and before manager, so introShown is
     * applied to the component before the test builds any activity.
     */
    init { component.introShown() }
    /**
     * The shadow lets the test bind widget ids itself and read back the view inflated from
     * whatever the provider last pushed for an id.
     */
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    /** Correcting a note's text in note details draws the single-note widget showing it again. */
    @Test
    fun editedNoteRedrawsItsWidgets() {
        val board = component.welcomeBoard().uuid
        // Takes the first note of the welcome board, so first() throws if that board has no notes.
        val note = component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList().first().uuid
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens details the way a widget tap would: the board destination carries the note and
        // InitiatedFrom.WIDGET, wrapped in the details destination.
        activity.appNavigator.navigate(NoteDetailsDestination(ShowBoardDestination(board, note, InitiatedFrom.WIDGET)))
        // The fragment is added asynchronously, so single() below would fail if it ran before this
        // wait.
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteDetailsFragment } }
        val fragment = activity.supportFragmentManager.fragments.single { it is NoteDetailsFragment } as NoteDetailsFragment
        // The save below goes through this fragment's viewModel, so the test waits until its view
        // exists and its adapter holds notes.
        idleUntil { fragment.view != null && fragment.noteAdapter.notes.isNotEmpty() }

        // Settings are written before binding, so the widget is already tied to this note when it
        // is drawn.
        runBlocking { component.widgetSettingsRepositoryProvider.get().update { it.withSettings(31, WidgetSettings.Widget.Note(note)) } }
        manager.bindAppWidgetId(31, ComponentName(app, NoteWidgetProvider::class.java))
        // A null view proves that configuring and binding alone drew nothing.
        assertNull(manager.getViewFor(31))

        runBlocking { fragment.viewModel.saveDisplayText(note, "Corrected") }
        // Passes once the image view holds a BitmapDrawable with a bitmap, which here can only
        // follow the save.
        idleUntil { (manager.getViewFor(31)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }
    }
}
