package com.quaranix.postit.feature.capturepreview

import com.quaranix.postit.capture.boardPhoto
import android.Manifest
import android.net.Uri
import android.os.Looper
import java.time.Duration
import com.quaranix.postit.MainActivity
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.geo.ItemId
import com.quaranix.postit.R
import java.util.UUID
import app.shape.containsPoint
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.quaranix.postit.persistence.work.CreatePlacemarkWorker
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import whatsnew.ClickHandler
import app.di.AppComponent
import app.navigation.BoardCreated2
import app.navigation.Import
import android.graphics.Rect
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.navigation.BoardTarget
import app.navigation.Closed
import app.navigation.Capture
import app.navigation.Decoration
import app.navigation.GroupCreated
import app.sync.NoteRepository
import java.io.File
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import app.renderer.OcrClient
import stubs.ocr.OcrServer
import java.awt.Font
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CapturePreviewActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<CapturePreviewActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** A photo of a white board with a yellow and a magenta note on it (or, [empty], none). */
    private fun boardPhoto(empty: Boolean = false): Uri = Uri.fromFile(boardPhoto(folder, empty = empty))

    /** The preview of an imported image, opened with the intent the library's and board's import build, once its notes are found. */
    private fun preview(image: Uri, board: ItemId? = null): CapturePreviewFragment = preview(Import(image, board))

    private fun preview(source: Decoration): CapturePreviewFragment {
        val fragment = open(source)
        idleUntil { fragment.presenter.resultHolder != null && fragment.binding.actionCreate.isEnabled }
        return fragment
    }

    private fun open(source: Decoration): CapturePreviewFragment {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = CapturePreviewContract().createIntent(app, source)
        val activity = Robolectric.buildActivity(CapturePreviewActivity::class.java, intent).also { controller = it }.setup().get()
        return activity.supportFragmentManager.fragments.filterIsInstance<CapturePreviewFragment>().single()
    }

    private fun CapturePreviewFragment.notes() = presenter.resultHolder!!.noteDetectionResult.notes

    /** An imported photo's notes are found; saving puts them on a new board, under the name typed, which opens. */
    @Test
    fun savingAnImportPutsItsNotesOnANewBoard() {
        val fragment = preview(boardPhoto())
        val activity = fragment.requireActivity()
        fragment.binding.boardName.setText("Kitchen wall")
        val result = save(fragment)
        assertEquals(2, result.noteCount)
        val database = component.databaseProvider.get()
        assertEquals(2, database.noteDao.selectNotesForBoard(result.boardUuid).executeAsList().size)
        assertEquals("Kitchen wall", database.boardQueries.selectAll(false).executeAsList().single { it.uuid == result.boardUuid }.name)
        assertEquals("com.quaranix.postit.MainActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The board a saved capture opens (the preview's result intent) lets its notes land: 2 s on, no note animation waits. */
    @Test
    fun theSavedCapturesBoardLeavesNoAnimationWaiting() {
        val fragment = preview(boardPhoto())
        save(fragment)
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        val mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = mainController.get()
        idleUntil { main.supportFragmentManager.fragments.any { it is BoardContainerFragment } }
        val board = main.supportFragmentManager.fragments.single { it is BoardContainerFragment }.childFragmentManager.fragments.single() as BoardFragment
        idleUntil { board.boardView != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, Class.forName("android.animation.AnimationHandler").getMethod("getAnimationCount").invoke(null))
        mainController.destroy()
    }

    private fun save(fragment: CapturePreviewFragment): BoardCreated2 {
        val activity = fragment.requireActivity()
        idleUntil { ClickHandler.firstClick }
        fragment.binding.actionCreate.performClick()
        idleUntil { activity.isFinishing }
        return shadowOf(activity).resultIntent.getParcelableExtra<BoardCreated2>("result")!!
    }

    /** The saved capture's placemark worker (as the save enqueues it with a known location) stores where it was taken. */
    @Test
    fun placemarkWorkerStoresTheSavedCapturesLocation() = runBlocking {
        val capture = save(preview(boardPhoto())).captureUuid
        val input = workDataOf("captureUuid" to capture.toString(), "latitude" to 44.9, "longitude" to -93.1)
        val direct = Executor { it.run() }
        val parameters = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        val worker = component.workerFactoryProvider.get().createWorker(app, CreatePlacemarkWorker::class.java.name, parameters)!!
        assertEquals(ListenableWorker.Result.success(), (worker as CreatePlacemarkWorker).doWork())
        val row = component.databaseProvider.get().captureQueries.selectCapturesForSearch().executeAsList().single { it.captureUuid == capture }
        assertEquals(44.9 to -93.1, row.latitude to row.longitude)
    }

    /** With automatic OCR on (and approved), a saved capture's note gets the text the cloud OCR recognises in it. */
    @Test
    fun withAutomaticOcrASavedCapturesNoteGetsItsText() {
        val server = OcrServer()
        try {
            System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
            runBlocking { component.settingsRepositoryProvider.get().update { it.copy(performOcrAutomatically = true, isOcrApproved = true) } }
            val photo = BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB)
            photo.createGraphics().apply {
                color = java.awt.Color.WHITE
                fillRect(0, 0, 600, 450)
                color = java.awt.Color(0xFF80C0)
                fillRect(100, 75, 400, 300)
                color = java.awt.Color.BLACK
                font = Font(Font.SANS_SERIF, Font.BOLD, 110)
                drawString("MILK", 140, 270)
                dispose()
            }
            val file = folder.newFile("note.jpg").also { ImageIO.write(photo, "jpg", it) }
            val board = save(preview(Uri.fromFile(file))).boardUuid
            val notes = { component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList() }
            idleUntil { notes().singleOrNull()?.detectedText != null }
            assertEquals("MILK", notes().single().detectedText)
        } finally {
            System.clearProperty(OcrClient.BASE_URL_PROPERTY)
            server.close()
        }
    }

    /** After a camera shot for a board: its notes join that board as a new group, the one the result names. */
    @Test
    fun aCameraShotsNotesJoinTheBoardItWasTakenFor() = runBlocking {
        val board = (component.syncControllerProvider.get() as NoteRepository).createBoard()
        val photo = boardPhoto()
        val capture = component.imageRepositoryProvider.get().createCapture { file -> File(photo.path!!).copyTo(file, true) }
        val fragment = preview(Capture(capture, CaptureAnalyticsData(CaptureMode.CAMERA), "captureImage", Rect(0, 0, 40, 30), board, BoardTarget.Board))
        val activity = fragment.requireActivity()
        fragment.binding.actionCreate.performClick()
        idleUntil { activity.isFinishing }
        val created = shadowOf(activity).resultIntent.getParcelableExtra<GroupCreated>("result")!!
        assertEquals(2, created.noteCount)
        assertEquals(2, component.databaseProvider.get().noteDao.selectNotesForBoard(board).executeAsList().size)
        assertEquals(listOf(created.groupUuid), component.databaseProvider.get().groupDao.selectByBoard(board).executeAsList().map { it.uuid })
    }

    /** An imported file that is no JPEG photo ends the preview with the unsupported-image error, which its caller shows. */
    @Test
    fun importingANonImageEndsWithUnsupportedImage() {
        val activity = open(Import(Uri.fromFile(folder.newFile("notes.txt").apply { writeText("not an image") }), null)).requireActivity()
        idleUntil { activity.isFinishing }
        assertEquals(Closed, shadowOf(activity).resultIntent.getParcelableExtra<Closed>("result"))
    }

    /** A photo without notes says so, and can still be saved. */
    @Test
    fun aPhotoWithoutNotesSaysNoneWereFound() {
        val fragment = preview(boardPhoto(empty = true))
        assertEquals(0, fragment.notes().size)
        assertEquals(View.VISIBLE, fragment.binding.noNotesFound.visibility)
    }

    /** A save that fails (here: to a board that is gone) keeps the preview open, with its error dialog, to try again. */
    @Test
    fun aFailedSaveShowsTheErrorDialog() {
        val fragment = preview(boardPhoto(), ItemId(UUID.randomUUID()))
        fragment.binding.actionCreate.performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("dialog:captureCreationFailed") != null }
        assertTrue(fragment.binding.actionRetake.isEnabled)
        assertEquals(false, fragment.requireActivity().isFinishing)
        val dialog = fragment.childFragmentManager.findFragmentByTag("dialog:captureCreationFailed") as DialogFragment
        idleUntil { dialog.dialog?.isShowing == true }
        val text = dialog.dialog!!.findViewById<TextView>(android.R.id.message)?.text?.toString()
        assertEquals(app.getString(R.string.capturePreview_failedToCreateGroup_text), text)
    }

    /** Without location access the preview asks for it once; its action asks the system, and once granted the location is looked up. */
    @Test
    fun withoutLocationAccessThePreviewAsksForIt() {
        val fragment = preview(boardPhoto())
        val prompt = fragment.childFragmentManager.findFragmentByTag("onboarding:locationPermission") as DialogFragment
        idleUntil { prompt.dialog?.isShowing == true }
        assertEquals(false, prompt.isCancelable)
        prompt.dialog!!.findViewById<View>(android.R.id.button1).performClick()
        idleUntil { shadowOf(fragment.requireActivity()).lastRequestedPermission != null }
        val request = shadowOf(fragment.requireActivity()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fragment.requireActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        idleUntil { fragment.presenter.locationRequested }
        assertTrue(fragment.hasPromptedForLocation)
    }

    /** The first cancel of an import shows the manual-assist tip, its picture over its title. */
    @Test
    fun theFirstCancelShowsTheManualAssistTipWithItsPicture() {
        val fragment = preview(boardPhoto())
        idleUntil { ClickHandler.firstClick }
        fragment.binding.actionRetake.performClick()
        val tip = { fragment.childFragmentManager.findFragmentByTag("onboarding:manualAssist") as DialogFragment? }
        idleUntil { tip()?.dialog?.isShowing == true }
        val header = tip()!!.dialog!!.findViewById<ImageView>(R.id.header)
        idleUntil { header.height > 0 }
        assertEquals(View.VISIBLE, header.visibility)
        assertTrue(header.drawable != null)
    }

    /** The found notes' outlines lie on the shown photo, and a found note in its right part (past its height) edits to a valid shape. */
    @Test
    fun outlinesAndEditedNotesFollowTheWideningPhoto() {
        val fragment = preview(boardPhoto())
        val image = fragment.getCaptureImageView()
        idleUntil { image.drawable.holder != null }
        assertEquals(image.width to image.height, image.canvas.width to image.canvas.height)
        // The magenta note, 240-340 across the 400 by 300 photo.
        fragment.editPresenter.setOffset(0.72f, 0.37f)
        idleUntil { fragment.getEditCornersView().handlesVisible }
        assertTrue(fragment.getEditCornersView().valid)
    }

    /**
     * Manual assist: a tap on a found note edits it and its delete button removes it; a tap where none
     * was found edits a new one there, which is kept; the save takes the notes as edited.
     */
    @Test
    fun manualAssistDeletesAndAddsNotes() {
        val fragment = preview(boardPhoto())
        // A tap reaches the presenter only on the shown picture (CanvasGestureListener.onDown), which loads after the notes.
        idleUntil { fragment.getCaptureImageView().drawable.holder != null }
        val yellow = fragment.notes().first { it.corners.containsPoint(0.2f, 0.25f) }
        fragment.editPresenter.setOffset(0.2f, 0.25f)
        assertTrue(fragment.getEditCornersView().handlesVisible)
        assertTrue(listOf(fragment.exitButton, fragment.confirmButton, fragment.rotateButton).all { it.drawable != null })
        assertEquals(View.VISIBLE, fragment.confirmButton.visibility)
        fragment.confirmButton.performClick()
        idleUntil { !fragment.getEditCornersView().handlesVisible }
        assertEquals(listOf(false), fragment.notes().map { it.uuid == yellow.uuid }.distinct())
        assertEquals(1, fragment.notes().size)

        fragment.editPresenter.setOffset(0.5f, 0.6f)
        idleUntil { fragment.getEditCornersView().handlesVisible && ClickHandler.firstClick }
        assertEquals(View.GONE, fragment.confirmButton.visibility)
        fragment.rotateButton.performClick()
        idleUntil { fragment.notes().size == 2 }
        assertTrue(fragment.notes().any { it.corners.containsPoint(0.5f, 0.6f) })

        val result = save(fragment)
        assertEquals(2, component.databaseProvider.get().noteDao.selectNotesForBoard(result.boardUuid).executeAsList().size)
    }
}
