package com.quaranix.postit.feature.capturepreview

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.di.AppComponent
import app.navigation.BoardCreated2
import app.navigation.Import
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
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

    /** A photo of a white board with a yellow and a magenta note on it. */
    private fun boardPhoto(): Uri {
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.WHITE)
        for (x in 40 until 140) for (y in 60 until 160) photo.setPixel(x, y, Color.YELLOW)
        for (x in 240 until 340) for (y in 100 until 200) photo.setPixel(x, y, Color.MAGENTA)
        val file = folder.newFile("board.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The preview of an imported image, opened with the intent the library's and board's import build, once its notes are found. */
    private fun preview(image: Uri): CapturePreviewFragment {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = CapturePreviewContract().createIntent(app, Import(image))
        val activity = Robolectric.buildActivity(CapturePreviewActivity::class.java, intent).also { controller = it }.setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CapturePreviewFragment>().single()
        idleUntil { fragment.presenter.resultHolder != null && fragment.binding.actionCreate.isEnabled }
        return fragment
    }

    /** J8: an imported photo's notes are found; saving puts them on a new board, which opens. */
    @Test
    fun savingAnImportPutsItsNotesOnANewBoard() {
        val fragment = preview(boardPhoto())
        val activity = fragment.requireActivity()
        fragment.binding.actionCreate.performClick()
        idleUntil { activity.isFinishing }

        val result = shadowOf(activity).resultIntent.getParcelableExtra<BoardCreated2>("result")!!
        assertEquals(2, result.noteCount)
        val database = component.databaseProvider.get()
        assertEquals(2, database.noteDao.selectNotesForBoard(result.boardUuid).executeAsList().size)
        assertEquals("com.quaranix.postit.MainActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }
}
