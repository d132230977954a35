/*
 * Robolectric tests of the board widget, each using its own widget id (21 to 25). Most tests place
 * a widget with update(), which stores its settings, binds the id in the shadow AppWidgetManager
 * and sends the launcher's update broadcast. Drawing is asynchronous, so every check polls the
 * RemoteViews drawn for the id with idleUntil. The app's component supplies the settings
 * repository, note repository and board operations, so writes made through it reach the provider.
 * The other tests cover taps that start MainActivity, the config flow through the library and a
 * background dialog, redraws after a board change or a resize, and the deleted-board state.
 */
package com.quaranix.postit.feature.widget.board

import com.quaranix.postit.introShown
import com.quaranix.postit.welcomeBoard
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.di.AppComponent
import app.geo.ItemId
import app.navigation.AddNoteToBoard
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.forWidget
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.feature.widget.sendWidgetUpdate
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below component. It calls introShown once per test instance, before any test body runs.
     */
    init { component.introShown() }
    /**
     * The shadow lets the tests bind widget ids without a launcher and read back the view last
     * drawn for each id.
     */
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    /** Places widget [id] showing [board] and sends the launcher's update to the board widget's provider. */
    private fun update(id: Int, board: ItemId) {
        // Writing the settings first, and blocking until the write returns, means they are stored
        // before the provider handles the broadcast sent two lines below.
        runBlocking { component.widgetSettingsRepositoryProvider.get().update { it.withSettings(id, WidgetSettings.Widget.Board(board, WidgetBackground.SOLID)) } }
        manager.bindAppWidgetId(id, ComponentName(app, BoardWidgetProvider::class.java))
        sendWidgetUpdate(app, BoardWidgetProvider::class.java, id)
    }

    /** The widget shows its board drawn by the board renderer, with notes (no empty state); a tap opens the board, "+" a new note for it. */
    @Test
    fun updateDrawsTheBoardWhoseTapsOpenTheApp() {
        val welcome = component.welcomeBoard().uuid
        update(21, welcome)
        // Passes only once the image view holds a bitmap, which is the board render finishing.
        // Before the first draw getViewFor may return null, hence the safe calls.
        idleUntil { (manager.getViewFor(21)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(View.GONE, manager.getViewFor(21).findViewById<View>(R.id.empty_state).visibility)

        manager.getViewFor(21).findViewById<View>(android.R.id.background).performClick()
        // Clicking fires the view's pending intent. Robolectric records the started intent rather
        // than launching it, so the activity is built here from that intent.
        val board = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The tap must open the very board the widget shows, so the test waits for the top
        // fragment to be a BoardContainerFragment whose boardUuid is the welcome board.
        idleUntil { (board.get().supportFragmentManager.fragments.lastOrNull() as? BoardContainerFragment)?.boardUuid == welcome }
        // Destroyed before the next MainActivity is built so that two instances are not alive at
        // once.
        board.destroy()
        assertNotNull(manager.getViewFor(21).findViewById<ImageView>(R.id.plus_button).drawable)
        manager.getViewFor(21).findViewById<View>(R.id.plus_button).performClick()
        val editor = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The "+" tap must reach the editor with AddNoteToBoard for the welcome board and a null
        // second argument.
        idleUntil { (editor.get().supportFragmentManager.fragments.lastOrNull() as? NoteEditorFragment)?.viewModel?.input == AddNoteToBoard(welcome, null) }
        editor.destroy()
    }

    /** The launcher's picker names the widget; placing it opens its config: the library picks the board, the dialog its background; the widget is drawn. */
    @Test
    fun configPicksTheBoardAndBackground() {
        val welcome = component.welcomeBoard().uuid
        val provider = ComponentName(app, BoardWidgetProvider::class.java)
        // The label the launcher's picker shows is read from the provider's receiver entry in the
        // manifest.
        assertEquals(app.getString(R.string.boardWidget_widget_title), app.packageManager.getReceiverInfo(provider, 0).loadLabel(app.packageManager))
        manager.bindAppWidgetId(24, provider)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.packageName).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 24)
        // The activity the launcher starts: the manifest's config activity for the action.
        val config = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name).asSubclass(FragmentActivity::class.java)
        val activity = Robolectric.buildActivity(config, intent).setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
        // Waits for the row at adapter position 1 to be bound. The check at the end of the test
        // expects that row to be the welcome board.
        idleUntil { library.binding.recyclerView.findViewHolderForAdapterPosition(1) != null }
        library.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        idleUntil { (activity.supportFragmentManager.findFragmentByTag("dialog:widgetBackground") as? DialogFragment)?.dialog != null }
        val list = ((activity.supportFragmentManager.findFragmentByTag("dialog:widgetBackground") as DialogFragment).dialog as AlertDialog).listView
        // Item 1 of the background dialog's list; the final settings check expects it to be
        // WidgetBackground.TRANSPARENT.
        list.performItemClick(list.getChildAt(1), 1, 1)

        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The saved settings are polled rather than read once, because the config activity may
        // finish before the repository write completes.
        idleUntil { runBlocking { component.widgetSettingsRepositoryProvider.get().awaitCurrent() }.forWidget<WidgetSettings.Widget.Board>(24) == WidgetSettings.Widget.Board(welcome, WidgetBackground.TRANSPARENT) }
        idleUntil { (manager.getViewFor(24)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }
    }

    /** A change to the board (another board combined into it) draws its widget again. */
    @Test
    fun boardChangeRedrawsTheWidget() {
        val welcome = component.welcomeBoard().uuid
        // A newly created board has no notes, so widget 23 first shows its empty state.
        val board = runBlocking { component.noteRepositoryProvider.get().createBoard() }
        update(23, board)
        idleUntil { manager.getViewFor(23)?.findViewById<View>(R.id.empty_state)?.visibility == View.VISIBLE }

        // Sharing the welcome board into the new board gives it the welcome board's notes. The
        // widget must notice this change on its own, because no update broadcast is sent.
        runBlocking { component.boardOperationsProvider.get().updateSharing(board, setOf(welcome)) }

        idleUntil { manager.getViewFor(23).findViewById<View>(R.id.empty_state).visibility == View.GONE }
    }

    /** A resized widget is drawn again at its new size (the system's options broadcast goes to the provider itself). */
    @Test
    fun resizeRedrawsTheWidgetAtItsNewSize() {
        update(25, component.welcomeBoard().uuid)
        // A lambda so that each poll reads the latest view, since every redraw replaces the views
        // the shadow holds for the id.
        val bitmap = { (manager.getViewFor(25)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap }
        idleUntil { bitmap() != null }
        val options = bundleOf(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH to 300, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to 260)
        // Stores the new size in the manager before the broadcast, so the provider can read it
        // from the manager as well as from the intent extra.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(25, options)
        // Registers a provider instance for the options action so that the implicit broadcast
        // below reaches it.
        app.registerReceiver(BoardWidgetProvider(), IntentFilter(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 25).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options))
        // The redraw must produce a bitmap exactly 300 by 260, the max width and height passed in
        // the options.
        idleUntil { bitmap()?.let { it.width to it.height } == (300 to 260) }
    }

    /** A widget whose board the library deletes shows the "board deleted" state; its "Choose" button reopens this widget's configuration. */
    @Test
    fun deletedBoardShowsTheErrorState() {
        val welcome = component.welcomeBoard().uuid
        update(22, welcome)
        idleUntil { manager.getViewFor(22)?.findViewById<ImageView>(R.id.image_view) != null }
        // Deletes the board the widget shows, so the widget must switch from the board image to
        // its error views.
        runBlocking { component.boardOperationsProvider.get().deleteBoards(setOf(welcome)) }
        idleUntil { manager.getViewFor(22)?.findViewById<TextView>(R.id.error_title) != null }
        assertEquals(app.getString(R.string.boardWidget_boardDeleted_title), manager.getViewFor(22).findViewById<TextView>(R.id.error_title).text.toString())
        manager.getViewFor(22).findViewById<TextView>(R.id.error_action).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BoardWidgetConfigActivity::class.java.name, started.component!!.className)
        // The default of 0 makes the test fail if the started intent lacks the widget id or
        // carries another one.
        assertEquals(22, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }
}
