package com.quaranix.postit.feature.widget.board

import com.quaranix.postit.welcomeBoard
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.di.AppComponent
import app.geo.ItemId
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.feature.widget.sendWidgetUpdate
import com.quaranix.postit.idleUntil
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    /** Places widget [id] showing [board] and sends the launcher's update to the board widget's provider. */
    private fun update(id: Int, board: ItemId) {
        runBlocking { component.widgetSettingsRepositoryProvider.get().update { it.withSettings(id, WidgetSettings.Widget.Board(board, WidgetBackground.SOLID)) } }
        manager.bindAppWidgetId(id, ComponentName(app, BoardWidgetProvider::class.java))
        sendWidgetUpdate(app, BoardWidgetProvider::class.java, id)
    }

    /** J36: the widget shows its board drawn by the board renderer, with notes (no empty state). */
    @Test
    fun updateDrawsTheBoard() {
        val welcome = component.welcomeBoard().uuid
        update(21, welcome)
        idleUntil { (manager.getViewFor(21)?.findViewById<ImageView>(R.id.image_view)?.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(View.GONE, manager.getViewFor(21).findViewById<View>(R.id.empty_state).visibility)
    }

    /** B9: a change to the board (another board combined into it) draws its widget again. */
    @Test
    fun boardChangeRedrawsTheWidget() {
        val welcome = component.welcomeBoard().uuid
        val board = runBlocking { component.noteRepositoryProvider.get().createBoard() }
        update(23, board)
        idleUntil { manager.getViewFor(23)?.findViewById<View>(R.id.empty_state)?.visibility == View.VISIBLE }

        runBlocking { component.boardOperationsProvider.get().updateSharing(board, setOf(welcome)) }

        idleUntil { manager.getViewFor(23).findViewById<View>(R.id.empty_state).visibility == View.GONE }
    }

    /** A widget whose board is gone shows the "board deleted" state with its "Choose" button. */
    @Test
    fun deletedBoardShowsTheErrorState() {
        update(22, ItemId(UUID.randomUUID()))
        idleUntil { manager.getViewFor(22)?.findViewById<TextView>(R.id.error_title) != null }
        assertEquals(app.getString(R.string.boardWidget_boardDeleted_title), manager.getViewFor(22).findViewById<TextView>(R.id.error_title).text.toString())
    }
}
