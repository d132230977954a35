/*
 * Renders a group board into a new bitmap. renderBoardContent allocates an ARGB_8888 bitmap of the
 * requested size and runs a BoardRenderJob on a canvas backed by it. The job picks one uniform
 * scale that fits the board's content into the canvas, fills the background, and then shifts and
 * scales the canvas. It starts an async thumbnail load for every note, with concurrency capped by
 * a semaphore, and then draws each child tile. Each transform builds on the ones before it, so the
 * order of steps decides where the tiles land.
 */
package app.sync

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import app.board.layout.GroupBoard
import app.tracing.ArchiveTransaction

/** A bitmap of [size] with [board] drawn into it by [renderer], fitted and centred. */
internal suspend fun CoroutineScope.renderBoardContent(
    board: GroupBoard,
    size: Size,
    renderer: BoardRenderer,
    style: StyleConfig,
    span: ArchiveTransaction,
): Bitmap {
    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    BoardRenderJob(renderer, board, style, size.width.toFloat(), size.height.toFloat(), Canvas(bitmap)).run(this)
    return bitmap
}

class BoardRenderJob(
    private val renderer: BoardRenderer,
    private val group: GroupBoard,
    private val palette: StyleConfig,
    private val canvasWidth: Float,
    private val canvasHeight: Float,
    private val canvas: Canvas,
) {
    suspend fun run(scope: CoroutineScope) {
        val bounds = group.bounds
        val children = group.groupsView
        val padding = palette.padding
        val groupStyle = palette.group
        val contentWidth = renderer.boardWidth(group, palette)
        val contentHeight = renderer.boardHeight(group, palette)
        val scaleX = canvasWidth / contentWidth
        val scaleY = canvasHeight / contentHeight
        val scale: Float
        val offsetX: Float
        val offsetY: Float
        // Fit the content into the canvas and centre it along the axis with spare room.
        if (contentWidth / contentHeight > canvasWidth / canvasHeight) {
            // When the content is wider in proportion than the canvas, width limits the fit. For
            // example, 200x100 content on a 100x100 canvas gives a scale of 0.5 and offsetY (100 -
            // 50) / 2 = 25.
            scale = scaleX
            offsetX = 0f
            offsetY = (canvasHeight - contentHeight * scale) / 2f
        } else {
            scale = scaleY
            offsetX = (canvasWidth - contentWidth * scale) / 2f
            offsetY = 0f
        }
        // Only the clip is undone by restoreToCount. The translate and scale calls that follow are
        // never restored, so they stay in effect for all the tile drawing below.
        val savedState = canvas.save()
        try {
            canvas.clipRect(0f, 0f, canvasWidth, canvasHeight)
            canvas.drawColor(palette.backgroundColor)
        } finally {
            canvas.restoreToCount(savedState)
        }
        canvas.translate(offsetX, offsetY)
        canvas.scale(scale, scale)
        val nameStyle = groupStyle.name
        canvas.translate(nameStyle?.padding?.left ?: 0f, nameStyle?.padding?.top ?: 0f)

        // At most ten tile images are loaded at the same time.
        val semaphore = Semaphore(10)
        // Maps each note's uuid to its content image id. If a uuid appears more than once, the
        // later entry wins.
        val imageIdsByGroup = children.asSequence()
            .flatMap { it.noteList }
            .associateBy({ it.state.uuid }, { it.contentImageId })

        // Each async load starts as soon as it is created. The LinkedHashMap keeps notes in child
        // order, and drawTile later receives this map of pending loads keyed by uuid.
        val leafRenderers = children.asSequence()
            .flatMap { it.noteList }
            .associateByTo(LinkedHashMap(), { it.state.uuid }, { entry ->
                scope.async(block = thumbnailLoader(semaphore, renderer, imageIdsByGroup, entry, palette, scale))
            })

        // Applied on top of the fit transform, so the board's bounds origin lands at the combined
        // group and palette padding, in content units.
        canvas.translate(
            -bounds.left + groupStyle.padding.left + padding.left,
            -bounds.top + groupStyle.padding.top + padding.top,
        )

        children.forEach { entry ->
            renderer.drawTile(canvas, entry, leafRenderers, palette, scale)
        }
    }
}
