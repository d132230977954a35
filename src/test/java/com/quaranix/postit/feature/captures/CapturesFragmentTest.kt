/*
 * Robolectric tests that drive the capture details screen from end to end. boardWithCaptures seeds
 * a board with two imported captures through the capture preview model. openCaptureDetails opens
 * the app on that board, goes through the board actions sheet to the captures list and taps the
 * first capture. Each test then acts on the details presenter (selecting, moving, outlining,
 * deleting or sharing) and polls the database, the overlay view or the recorded intents with
 * idleUntil until the expected outcome shows. The built activity's controller is kept in a field
 * so tearDown can destroy it after each test.
 */
package com.quaranix.postit.feature.captures

import com.quaranix.postit.introShown
import com.quaranix.postit.capture.boardPhoto
import com.quaranix.postit.capture.NoteDetectionResult
import android.content.DialogInterface
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.capture.detail.Existing
import app.capture.detail.NoSelection
import app.capture4.CaptureSuccess
import app.captures.view.CaptureOverlayView
import app.di.AppComponent
import app.geo.PointF2
import app.geo.Quadrilateral
import app.sync.CaptureStore
import app.navigation.ShowBoard
import app.navigation2.BoardDestination
import app.shape.centerX
import app.shape.centerY
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode runs Android graphics for real under Robolectric, so the decoded board
 * photo and the cut-out note images hold actual pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CapturesFragmentTest {
    /**
     * Holds the board photo that boardPhoto writes, and the rule deletes it after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    /**
     * Runs during construction, before any test builds MainActivity, so the flag is already set
     * when the activity starts.
     */
    init { component.introShown() }
    /**
     * A getter, so each access asks the provider again instead of keeping one instance.
     */
    private val database get() = component.databaseProvider.get()
    /**
     * Stays null until openCaptureDetails builds the activity, so tearDown destroys only an
     * activity that exists.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** A board holding two captures, each of a photo with two notes, saved as the capture preview saves them. */
    private fun boardWithCaptures() = runBlocking {
        val file = boardPhoto(folder)
        // Granted before the import below reads the photo through its file URI.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val model = component.capturePreviewModelProvider.get()
        val board = component.noteRepositoryProvider.get().createBoard()
        // Two captures on one board, so the captures list later waits for exactly two rows.
        repeat(2) {
            // The cast fails the test with a ClassCastException if the import returns anything
            // other than CaptureSuccess.
            val capture = (model.importImage(Uri.fromFile(file)) as CaptureSuccess).captureUuid
            val image = model.loadCaptureImage(capture)!!
            val result = model.detectNotes(image)
            model.saveCapture(board, null, capture, image, model.enhanceNotes(result.noteDetectionResult, image), result)
            // Waits until this capture has two note rows stored before the next import starts or
            // the board is returned.
            idleUntil { database.noteDao.selectUuidsByCapture(capture).executeAsList().size == 2 }
        }
        board
    }

    /** The board's captures list, through the board container, then the first capture's details once its notes show. */
    private fun openCaptureDetails(): CaptureDetailsFragment {
        val board = boardWithCaptures()
        // The controller is kept so tearDown can destroy this activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(BoardDestination(ShowBoard(board)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is BoardContainerFragment } }
        // single throws if there is not exactly one board container, so a duplicate navigation
        // fails here.
        val container = activity.supportFragmentManager.fragments.single { it is BoardContainerFragment } as BoardContainerFragment
        // The container's actions sheet: its "show captures" (BoardOption.ShowOriginalCaptures) opens the list.
        container.showBoardActions()
        var sheet: BoardActionsBottomSheetDialogFragment? = null
        // The sheet is looked up again on every poll, because it is attached asynchronously. The
        // poll waits for its view and an enabled show-captures item before clicking.
        idleUntil {
            sheet = container.childFragmentManager.fragments.singleOrNull { it is BoardActionsBottomSheetDialogFragment } as BoardActionsBottomSheetDialogFragment?
            sheet?.view != null && sheet!!.binding.showCaptures.isEnabled
        }
        sheet!!.binding.showCaptures.performClick()

        var captures: CapturesFragment? = null
        // Waits until the recycler view has bound both captures' rows, then taps the first one.
        idleUntil {
            captures = activity.supportFragmentManager.fragments.singleOrNull { it is CapturesFragment } as CapturesFragment?
            captures?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)?.childCount == 2
        }
        captures!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()

        var details: CaptureDetailsFragment? = null
        // Ready only when the details view exists and the presenter holds corners for both of the
        // capture's notes.
        idleUntil {
            details = activity.supportFragmentManager.fragments.singleOrNull { it is CaptureDetailsFragment } as CaptureDetailsFragment?
            details?.view != null && details!!.presenter.cornersByNote.size == 2
        }
        return details!!
    }

    /** The board's captures list opens a capture's details, where a tapped note is deleted. */
    @Test
    fun aNoteDeletedInTheCaptureDetailsLeavesTheBoard() {
        val details = openCaptureDetails()
        val presenter = details.presenter
        val capture = presenter.details!!.uuid
        val (note, corners) = presenter.cornersByNote.entries.first()
        val other = presenter.cornersByNote.keys.single { it != note }
        // Tapping the centre of a note's corners selects that note, as the assertion checks.
        presenter.setOffset(corners.centerX(), corners.centerY())
        assertEquals(Existing(note), presenter.selection)

        // The confirm button becomes visible only once a note is selected, so the test waits for
        // it before clicking.
        idleUntil { details.binding.confirm.visibility == android.view.View.VISIBLE }
        details.binding.confirm.performClick()
        var dialog: AlertDialog? = null
        idleUntil {
            // The confirmation is a DialogFragment under this tag in the details' child fragment
            // manager. Its dialog is polled until it has been created.
            dialog = (details.childFragmentManager.findFragmentByTag("dialog:confirmNoteDeletion") as DialogFragment?)?.dialog as AlertDialog?
            dialog != null
        }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Passes once only the other note of the two is left on the capture.
        idleUntil { database.noteDao.selectUuidsByCapture(capture).executeAsList() == listOf(other) }
    }

    /** Moved corners of a note are stored, and the note is cut out again along them. */
    @Test
    fun movedCornersAreStoredWithANewPicture() {
        val presenter = openCaptureDetails().presenter
        val (note, corners) = presenter.cornersByNote.entries.first()
        val before = database.noteDao.queryByUuid(note).executeAsOne()
        presenter.setOffset(corners.centerX(), corners.centerY())

        // Each corner moves 0.02 diagonally: corner1 by (-0.02, -0.02), corner2 by (+0.02, -0.02),
        // corner3 by (+0.02, +0.02) and corner4 by (-0.02, +0.02). For example, a corner1 at
        // (0.30, 0.40) becomes (0.28, 0.38).
        val moved = Quadrilateral(
            PointF2(corners.corner1.x - 0.02f, corners.corner1.y - 0.02f), PointF2(corners.corner2.x + 0.02f, corners.corner2.y - 0.02f),
            PointF2(corners.corner3.x + 0.02f, corners.corner3.y + 0.02f), PointF2(corners.corner4.x - 0.02f, corners.corner4.y + 0.02f))
        presenter.setCallback(moved)

        // A changed content image id shows that the note was cut out again from the new corners.
        idleUntil { database.noteDao.queryByUuid(note).executeAsOne().contentImageUuid != before.contentImageUuid }
        val stored = CaptureStore(database).let { store -> runBlocking { store.findCapture(presenter.details!!.uuid) } }!!
        // The stored corners must equal the moved quadrilateral exactly, not just approximately.
        assertEquals(moved, stored.notes.single { it.uuid == note }.corners)
    }

    /** Two notes' corners moved one right after the other are both kept in the capture's detected notes. */
    @Test
    fun cornersOfTwoNotesMovedInQuickSuccessionAreBothKept() {
        val presenter = openCaptureDetails().presenter
        val capture = presenter.details!!.uuid
        // Every note is shifted right by 0.02 and keeps its y values. For example, a centre x of
        // 0.50 becomes 0.52.
        val moved = presenter.cornersByNote.mapValues { (_, c) ->
            Quadrilateral(PointF2(c.corner1.x + 0.02f, c.corner1.y), PointF2(c.corner2.x + 0.02f, c.corner2.y),
                PointF2(c.corner3.x + 0.02f, c.corner3.y), PointF2(c.corner4.x + 0.02f, c.corner4.y))
        }
        // Iterates a copy, so changes that setCallback makes to cornersByNote during the loop
        // cannot affect the iteration. Nothing waits between selecting and moving, which makes the
        // two moves follow each other at once.
        for ((note, corners) in presenter.cornersByNote.toMap()) {
            presenter.setOffset(corners.centerX(), corners.centerY())
            presenter.setCallback(moved.getValue(note))
        }

        val store = CaptureStore(database)
        idleUntil { runBlocking { store.findCapture(capture) }!!.notes.all { it.corners == moved[it.uuid] } }
        val stored = runBlocking { store.findCapture(capture) }!!
        // The detection result is parsed back, and each stored note is matched to its detected
        // note through engineUuid.
        val detected = NoteDetectionResult(stored.noteDetectionResult).notes
        for (note in stored.notes) {
            // A tolerance of 0.005 means an expected centre of 0.52 accepts any value from 0.515
            // to 0.525.
            assertEquals(moved.getValue(note.uuid).centerX(), detected.single { it.uuid == note.engineUuid }.corners.centerX(), 0.005f)
        }
    }

    /** A note outlined where none was found is added to the capture, in a new group of the board. */
    @Test
    fun aNoteOutlinedOnTheCaptureIsAddedInANewGroup() {
        val presenter = openCaptureDetails().presenter
        val capture = presenter.details!!.uuid
        // The board id comes from the only row that selectAll(false) returns.
        val board = database.boardQueries.selectAll(false).executeAsList().single().uuid
        // The group count is taken before outlining, to compare after the note is added.
        val groups = database.groupDao.selectByBoard(board).executeAsList().size
        // Tapping at (0.9, 0.7) is expected to hit no note, which the wait for NoSelection
        // confirms.
        presenter.setOffset(0.9f, 0.7f)
        idleUntil { presenter.selection == NoSelection }

        // The outline spans x 0.85 to 0.95 and y 0.65 to 0.72, so it is 0.10 wide and 0.07 high
        // and contains the tapped point (0.9, 0.7).
        presenter.setCallback(Quadrilateral(0.85f, 0.65f, 0.95f, 0.65f, 0.95f, 0.72f, 0.85f, 0.72f))

        // Three notes means the outlined one joined the capture's two detected notes.
        idleUntil { database.noteDao.selectUuidsByCapture(capture).executeAsList().size == 3 }
        assertEquals(groups + 1, database.groupDao.selectByBoard(board).executeAsList().size)
    }

    /** A note outlined where none was found is outlined on the capture too, not only counted. */
    @Test
    fun aNoteOutlinedOnTheCaptureIsOutlinedInTheOverlay() {
        val details = openCaptureDetails()
        val presenter = details.presenter
        presenter.setOffset(0.9f, 0.7f)
        idleUntil { presenter.selection == NoSelection }

        presenter.setCallback(Quadrilateral(0.85f, 0.65f, 0.95f, 0.65f, 0.95f, 0.72f, 0.85f, 0.72f))

        // Reads the private paths field of CaptureOverlayView through reflection.
        val paths = CaptureOverlayView::class.java.getDeclaredField("paths").apply { isAccessible = true }
        // The image view's canvas is the overlay. Three paths means one outline for each of the
        // three notes.
        idleUntil { (paths.get(details.getCaptureImageView().canvas) as List<*>).size == 3 }
    }

    /** Share: the menu's share hands the capture's photo, served by the app's export provider, to the share chooser. */
    @Test
    fun sharedCapturePhotoReachesTheChooser() {
        val details = openCaptureDetails()
        // Triggers the share item directly through the toolbar menu, without opening the menu.
        details.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        val activity = details.requireActivity()
        // Waits until Robolectric records a started activity, then takes it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, and the photo's URI is that inner intent's stream
        // extra.
        val uri = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)!!
        // Opening the URI through the content resolver and reading at least one byte shows that
        // the provider serves the photo.
        org.junit.Assert.assertTrue(activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
    }
}
