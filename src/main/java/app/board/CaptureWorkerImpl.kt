/*
 * Renders a GroupBoard to a Bitmap through fileExporter.boardRenderer, using one of two fixed
 * style presets chosen by kind. Both presets give notes an outline colour from resources and give
 * groups the Saved state. Thumbnail caps output at a larger pixel count and gives groups a
 * background and a styled name. Icon caps output at 512 * 512 and builds its Group from a default
 * Bounds() and nulls.
 */
package app.board

import android.graphics.Bitmap
import app.sync.Note
import app.sync.StrokeStyle
import app.sync.BackgroundStyle
import app.sync.TextStyle2
import app.sync.Group
import app.sync.StyleConfig
import app.sync.BoardState
import app.board.layout.Bounds
import app.board.layout.GroupBoard
import androidx.core.content.res.ResourcesCompat
import com.melsanor.apputils.appcompat.ui.withAlphaScale
import com.quaranix.postit.R

/** Selects which of the two board images is rendered. */
internal enum class CaptureWorkerKind { Thumbnail, Icon }

internal class CaptureWorkerImpl(
    private val kind: CaptureWorkerKind,
    private val fileExporter: BoardFileExporter,
    private val board: GroupBoard,
) {

    /**
     * run suspends only inside renderer.renderBoard, and BoardArchiveExporter calls it inside
     * async so both kinds can render at once.
     */
    suspend fun run(): Bitmap {
        val appContext = fileExporter.context

        val renderer = fileExporter.boardRenderer
        return when (kind) {
            // 0xfff8f8f8 exceeds Int range, so Kotlin types it as a Long, and toInt() is needed to
            // pass it as an Int colour.
            CaptureWorkerKind.Thumbnail -> {
                // Thumbnail caps the output at 1024 * 1024 = 1,048,576 pixels. Groups keep their
                // default padding and get a title bar with a 24f text and 20/10 padding.
                renderer.renderBoard(
                    board = board,
                    maxPixels = 1024 * 1024,
                    style = StyleConfig(
                        0,
                        note = Note(StrokeStyle(appContext.getColor(R.color.board_noteOutline)), null),
                        group = Group(
                            padding = Group.DEFAULT_PADDING,
                            background = BackgroundStyle(0.withAlphaScale(0.8f), false),
                            name = TextStyle2(
                                24f,
                                ResourcesCompat.getFont(appContext, R.font.a_3m_circular_light),
                                Bounds(20f, 10f, 20f, 10f),
                                BoardState.Saved,
                                BackgroundStyle(0xfff8f8f8.toInt(), true),
                                null,
                            ),
                            stroke = null,
                            state = BoardState.Saved,
                        ),
                    ),
                )
            }

            // 512 * 512 = 262,144 pixels, a quarter of the Thumbnail cap.
            CaptureWorkerKind.Icon -> {
                renderer.renderBoard(
                    board = board,
                    maxPixels = 512 * 512,
                    style = StyleConfig(
                        0,
                        note = Note(StrokeStyle(appContext.getColor(R.color.board_noteOutline)), null),
                        group = Group(Bounds(), null, null, null, BoardState.Saved),
                    ),
                )
            }
        }
    }
}
