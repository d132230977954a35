package com.quaranix.postit.feature.board

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.board4.NoteView
import app.di.AppComponent
import app.navigation.ShowBoard
import app.navigation2.BoardDestination
import com.quaranix.postit.introShown
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.welcomeBoard
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import com.quaranix.postit.capture.wordPicture
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import app.renderer.OcrClient
import java.time.Instant
import java.util.UUID
import org.robolectric.annotation.GraphicsMode
import stubs.ocr.OcrServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlin.math.abs
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h1200dp")
class BoardGesturesTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    init { component.introShown() }
    private val database = component.databaseProvider.get()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    private fun openWelcomeBoard(): BoardView = openBoard(component.welcomeBoard().uuid)

    private fun openBoard(id: ItemId): BoardView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(BoardDestination(ShowBoard(id)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is BoardContainerFragment } }
        val container = activity.supportFragmentManager.fragments.single { it is BoardContainerFragment }
        val board = container.childFragmentManager.fragments.single() as BoardFragment
        idleUntil {
            val groups = board.boardView?.groupViews?.values
            !groups.isNullOrEmpty() && groups.all { group -> group.noteView.noteViews.values.all { it.width > 0 } }
        }
        return board.boardView!!
    }

    /** The centre of [view] in the board view's coordinates. */
    private fun centre(view: View, board: BoardView): FloatArray {
        val point = floatArrayOf(view.width / 2f, view.height / 2f)
        var current: View = view
        while (current !== board) {
            point[0] += current.left - (current.parent as View).scrollX
            point[1] += current.top - (current.parent as View).scrollY
            current = current.parent as View
        }
        return point
    }

    private fun touch(board: BoardView, action: Int, x: Float, y: Float, downTime: Long) {
        board.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    /** A long press on a note and a drag onto free board, as a finger does it. */
    private fun dragNote(board: BoardView, note: NoteView, toX: Float, toY: Float) {
        val (x, y) = centre(note, board).let { it[0] to it[1] }
        // Frames come with the clock only: a drag's frame callback reposts itself every frame, which
        // an unpaused choreographer runs without end inside one idle.
        ShadowChoreographer.setPaused(true)
        val down = SystemClock.uptimeMillis()
        touch(board, MotionEvent.ACTION_DOWN, x, y, down)
        // Just to the long press: the drag it starts scrolls the board at its edges on every later frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout().toLong()))
        for (step in 1..10) {
            touch(board, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y + (toY - y) * step / 10, down)
        }
        touch(board, MotionEvent.ACTION_UP, toX, toY, down)
    }

    /** A note long-pressed and dragged out of its group onto free board gets a new group, stored. */
    @Test
    fun noteDraggedOntoFreeBoardMakesAGroup() {
        val board = openWelcomeBoard()
        val boardUuid = board.fragment.boardViewModel.boardUuid
        val before = database.groupDao.selectByBoard(boardUuid).executeAsList().map { it.uuid }.toSet()
        val layout = board.groupViews.values.first { it.noteView.noteViews.size > 1 }
        val note = layout.noteView.noteViews.values.first()
        val right = board.groupViews.values.maxOf { it.noteView.right }.toFloat()
        dragNote(board, note, right + 300f, 50f)
        val notes = database.noteDao.selectNotesForBoard(boardUuid)
        // The new group and the note's move are two edits launched apart, so a read between them may miss the note.
        idleUntil { notes.executeAsList().any { it.uuid == note.note.state.uuid && it.groupUuid !in before } }
    }

    /** A board of a one-cell group ("List") holding a picture note and an empty one ("Next") beside it. */
    private fun twoGroupBoard(): Pair<ItemId, ParcelableUuid2> {
        val id = boardWithPictureNote("IDEAS")
        database.groupDao.updateGroup("List", 1, 1, 10f, 20f, BoardGridMode.GRID, null, database.groupDao.selectByBoard(id).executeAsOne().uuid)
        val other = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(other, "Next", 1, 1, 200f, 20f, BoardGridMode.GRID, id, null)
        return id to other
    }

    /** A note dragged onto another group joins it, stored. */
    @Test
    fun noteDraggedOntoAnotherGroupJoinsIt() {
        val (id, other) = twoGroupBoard()
        val board = openBoard(id)
        val note = board.groupViews.values.single { it.noteView.groupUuid() != other }.noteView.noteViews.values.single()
        val target = centre(board.groupViews.getValue(other).noteView, board)
        dragNote(board, note, target[0], target[1])
        val notes = database.noteDao.selectNotesForBoard(id)
        idleUntil { notes.executeAsOne().groupUuid == other }
    }

    /** A group dragged by its title onto another group and combined once confirmed leaves the other group holding its notes, stored. */
    @Test
    fun groupDraggedOntoAnotherIsCombined() {
        val (id, other) = twoGroupBoard()
        // A second note, so the combination asks first.
        val list = database.groupDao.selectByBoard(id).executeAsList().single { it.uuid != other }.uuid
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 1, 50f, 130f, 76f, 76f, SizeClass.entries.last(), 1, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, component.wordPicture("PLAN"), DetectMode.GEOMETRIC_ONLY, null, null, list, null, null)
        val board = openBoard(id)
        val (source, target) = board.groupViews.values.partition { it.noteView.groupUuid() != other }.let { it.first.single() to it.second.single() }
        val notes = source.noteView.group.noteList.items.map { it.state.uuid }
        val (x, y) = centre(source.controller, board).let { it[0] to it[1] }
        val (toX, toY) = centre(target.noteView, board).let { it[0] to it[1] }
        ShadowChoreographer.setPaused(true)
        val down = SystemClock.uptimeMillis()
        touch(board, MotionEvent.ACTION_DOWN, x, y, down)
        for (step in 1..10) touch(board, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y + (toY - y) * step / 10, down)
        touch(board, MotionEvent.ACTION_UP, toX, toY, down)
        ShadowChoreographer.setPaused(false)
        board.titlePopup!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val stored = database.noteDao.selectNotesForBoard(board.fragment.boardViewModel.boardUuid)
        idleUntil { stored.executeAsList().filter { it.uuid in notes }.all { it.groupUuid == target.noteView.groupUuid() } }
    }

    /** A selected group's right handle dragged outwards widens the group, stored. */
    @Test
    fun handleDraggedResizesTheGroup() {
        val id = boardWithPictureNote("IDEAS")
        database.groupDao.updateGroup("List", 1, 1, 10f, 20f, BoardGridMode.GRID, null, database.groupDao.selectByBoard(id).executeAsOne().uuid)
        val board = openBoard(id)
        val layout = board.groupViews.values.single()
        board.setSelectedGroup(layout.noteView.groupUuid())
        val handle = layout.secondHandle!!
        val (x, y) = centre(handle, board).let { it[0] to it[1] }
        ShadowChoreographer.setPaused(true)
        val down = SystemClock.uptimeMillis()
        touch(board, MotionEvent.ACTION_DOWN, x, y, down)
        for (step in 1..10) touch(board, MotionEvent.ACTION_MOVE, x + 60f * step, y, down)
        touch(board, MotionEvent.ACTION_UP, x + 600f, y, down)
        ShadowChoreographer.setPaused(false)
        val groups = database.groupDao.selectByBoard(id)
        idleUntil { groups.executeAsOne().width > 1 }
    }

    /** A group without a name keeps its title hidden when its frame is hidden and shown again. */
    @Test
    fun unnamedGroupKeepsItsTitleHiddenWhenItsFrameComesBack() {
        val id = boardWithPictureNote("IDEAS")
        database.groupDao.updateGroup("", 1, 1, 10f, 20f, BoardGridMode.GRID, null, database.groupDao.selectByBoard(id).executeAsOne().uuid)
        val group = openBoard(id).groupViews.values.single().noteView
        group.setFramed(false, false)
        group.setFramed(true, false)
        assertEquals(0f, group.titleView.alpha)
    }

    /** A double tap on free board zooms the canvas onto the nearest group. */
    @Test
    fun doubleTapZoomsOntoAGroup() {
        val board = openWelcomeBoard()
        val canvas = board.parent as CanvasView
        val zoom = canvas.currentZoom
        val (x, y) = canvas.width - 10f to canvas.height - 10f
        repeat(2) {
            val down = SystemClock.uptimeMillis()
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        idleUntil { canvas.currentZoom != zoom }
    }

    /** A long press on free board offers a new group, which is placed where the finger was. */
    @Test
    fun longPressOnFreeBoardPlacesANewGroup() {
        val board = openWelcomeBoard()
        val before = board.groupViews.keys.toSet()
        val (x, y) = board.width - 200f to board.height - 200f
        // The press in board content pixels (the board scrolls to its content's corner, which a new group may move).
        val (contentX, contentY) = x + board.scrollX to y + board.scrollY
        val down = SystemClock.uptimeMillis()
        touch(board, MotionEvent.ACTION_DOWN, x, y, down)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout().toLong()))
        touch(board, MotionEvent.ACTION_UP, x, y, down)
        (board.fragment.groupPopup!!.binding!!.caption as View).performClick()
        idleUntil { board.groupViews.size == before.size + 1 }
        val group = board.groupViews.values.single { it.noteView.groupUuid() !in before }.noteView
        idleUntil { group.isLaidOut }
        assertTrue("group at ${group.left},${group.top} for $contentX,$contentY", abs(group.left - contentX) < 100 && abs(group.top - contentY) < 100)
    }

    /** A board of one group ("List") holding one note whose picture shows [word] and which has no text yet. */
    private fun boardWithPictureNote(word: String): ItemId {
        val board = ItemId(UUID.randomUUID())
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Words", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "List", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        val content = component.wordPicture(word)
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 50f, 50f, 76f, 76f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, content, DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        return board
    }

    /** A note with no text dropped on its group's title is read by the cloud OCR, and its word names the group. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun noteDroppedOnTheTitleNamesTheGroupByOcr() {
        val server = OcrServer()
        System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
        try {
            val id = boardWithPictureNote("IDEAS")
            val board = openBoard(id)
            // Approved only now: a board opened with OCR approved reads all its notes at once.
            runBlocking { component.settingsRepositoryProvider.get().update { it.setEnableOcrApprovalPrompt() } }
            val layout = board.groupViews.values.single()
            val title = centre(layout.controller, board)
            dragNote(board, layout.noteView.noteViews.values.single(), title[0], title[1])
            val groups = database.groupDao.selectByBoard(id)
            idleUntil { groups.executeAsOne().name == "IDEAS" }
        } finally {
            System.clearProperty(OcrClient.BASE_URL_PROPERTY)
            server.close()
        }
    }
}
