package app.sync

import com.quaranix.postit.welcomeBoard
import android.graphics.Color
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardRendererTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    /** A board's thumbnail is the board drawn by the renderer at the thumbnail size: its notes on a clear background. */
    @Test
    fun thumbnailShowsTheBoardsNotes() {
        val board = component.welcomeBoard()

        val thumbnail = runBlocking { component.imageRepositoryProvider.get().loadThumbnail(board.uuid, board.thumbnailUuid) }!!

        val resources = app.resources
        assertEquals(resources.getDimensionPixelSize(R.dimen.board_thumbnail_width), thumbnail.width)
        assertEquals(resources.getDimensionPixelSize(R.dimen.board_thumbnail_height), thumbnail.height)
        val pixels = IntArray(thumbnail.width * thumbnail.height).also { thumbnail.getPixels(it, 0, thumbnail.width, 0, 0, thumbnail.width, thumbnail.height) }
        assertTrue(pixels.any { Color.alpha(it) == 255 })
        assertTrue(pixels.any { it == Color.TRANSPARENT })
    }
}
