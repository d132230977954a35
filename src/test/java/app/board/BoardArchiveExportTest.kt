package app.board

import android.graphics.Typeface
import app.archive.importer.CloudSyncTracker
import app.board.export.ViewMode
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.factory.ArchiveOpener
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.welcomeBoard
import java.io.File
import java.util.concurrent.Executors
import okio.buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import rennenix.TextFitter

/** J14: a board shared as a Post-it archive (the export provider's archive exporter) reads back as the same board. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardArchiveExportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent

    @Test
    fun exportedArchiveReadsBack() {
        val board = component.welcomeBoard()
        val uri = BoardExport(board.uuid, board.name, ViewMode.POST_IT_ARCHIVE).toUri()
        val file = File(context.cacheDir, "shared.postit")
        // Other apps reach the provider on binder threads; its file work refuses the main thread.
        Executors.newSingleThreadExecutor().submit { context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }.get()

        ArchiveOpener.open(file, false, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { archive ->
            val read = archive.readBoard()
            val stored = (component.postItArchiveBoardExporterProvider.get() as BoardFileExporter).loadBoardModel(board.uuid)
            assertEquals(stored, read)
            assertEquals(3, read.groups.sumOf { it.notes.size })
            read.groups.flatMap { it.notes }.forEach { note ->
                assertArrayEquals(component.imageStoreProvider.get().noteImageFile(note.contentUuid, ImageSize.FULL).readBytes(),
                    archive.contentFlow(note.contentUuid).buffer().use { it.readByteArray() })
            }
        }
    }
}
