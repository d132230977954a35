/*
 * Turns a stored board of note groups into a Bitmap. `render` loads the board by the target's uuid
 * and passes it to the size-based `renderBoard`, which wraps `renderBoardContent` in a trace span.
 * The pixel-budget overload first works out a size from `boardWidth` and `boardHeight`. For each
 * group, `drawTile` draws the background, then the notes through `drawTiles` and `drawTileImage`,
 * then the stroke and the name label. `drawTileImage` removes and awaits each note's Deferred
 * bitmap from the shared map. The `paint` and `pendingBounds` fields are shared across every draw
 * call on this instance.
 */
package app.sync

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import androidx.core.graphics.ColorUtils
import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.color.multiplyWithColor
import app.color.setAlpha
import app.content.FileTarget
import app.geo.SyncId
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import com.google.android.gms.internal.measurement.ViewGeometry
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import timber.log.Timber

class BoardRenderer(
    val imageRepository: ImageProcessor,
    private val boardRepository: SyncController,
) : com.quaranix.postit.persistence.BoardRenderer {

    /** The board of [target] as it is stored, drawn at the target's size. */
    override suspend fun render(target: FileTarget, style: StyleConfig): Bitmap {
        // Takes only the current emission of the board flow; a null board ends the call with
        // FileNotFoundException instead of drawing.
        val board = boardRepository.getBoard(target.boardUuid).first()
            ?: throw FileNotFoundException("Unknown board ${target.boardUuid}")
        return renderBoard(board, target.size, style)
    }

    // The paint instance used for rendering notes.
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Bitmap filtering smooths note images when `drawBitmap` scales them into their frames.
        isFilterBitmap = true
    }

    // Destination rectangle reused between bitmap draws.
    private val pendingBounds = AtomicReference<RectF?>(RectF())

    suspend fun renderBoard(
        board: GroupBoard,
        source: Size,
        style: StyleConfig
    ): Bitmap {
        // Falls back to a no-op trace when no tracer has been installed.
        val tracer = PerformanceTracer.implementation
        // With no tracer installed, a warning is logged and drawing still goes ahead under
        // `NoopRenderTrace`.
        val span = if (tracer != null) {
            tracer.newTrace("BoardRendererImpl", "renderBoard", true)
        } else {
            Timber.w("No implementation has been set yet")
            NoopRenderTrace
        }
        // Any failure is reported to the span and rethrown unchanged, and `finally` stops the span
        // whether or not drawing succeeded.
        val bitmap = try {
            // Running inside `coroutineScope` means any child coroutines started by
            // `renderBoardContent` finish before the bitmap is returned, and a failing child
            // cancels the rest.
            coroutineScope {
                renderBoardContent(board, source, this@BoardRenderer, style, span)
            }
        } catch (e: Throwable) {
            span.onError(e)
            throw e
        } finally {
            span.stop()
        }
        return bitmap
    }

    /** The board drawn at its own scale, made smaller where it would have more than [maxPixels] pixels. */
    suspend fun renderBoard(
        board: GroupBoard,
        maxPixels: Int,
        style: StyleConfig,
    ): Bitmap {
        val width = boardWidth(board, style)
        val height = boardHeight(board, style)
        // The pixel count is capped by scaling both sides by the square root of the ratio, and
        // boards already within the budget are never enlarged. For example, 4000×3000 = 12,000,000
        // px with maxPixels 3,000,000 gives sqrt(0.25) = 0.5, so the result is 2000×1500.
        val scale = min(1f, sqrt(maxPixels / (width * height)))
        // Each side is held to at least 1 px so a tiny scale cannot ask for a zero-sized bitmap.
        return renderBoard(board, Size(max(1, (width * scale).toInt()), max(1, (height * scale).toInt())), style)
    }

    suspend fun drawTileImage(
        canvas: Canvas,
        overlay: OverlayController,
        map: MutableMap<SyncId, Deferred<Bitmap?>>,
        style: StyleConfig,
        scale: Float
    ) {
        val frame = overlay.frame
        // Two nested save levels are used: first translate to the note's frame, then rotate about
        // the frame's centre in those local coordinates, so the image and stroke turn around their
        // own middle.
        val frameSaveCount = canvas.save()
        canvas.translate(frame.left, frame.top)
        try {
            // The overlay rotation is in radians, and Canvas.rotate expects degrees.
            val angle = Math.toDegrees(overlay.rotation.toDouble()).toFloat()
            val cx = ViewGeometry.width(frame) / 2f
            val cy = ViewGeometry.height(frame) / 2f
            val rotationSaveCount = canvas.save()
            canvas.rotate(angle, cx, cy)
            try {
                // The note's entry must already be in the map, or `!!` throws. Removing it means
                // each Deferred is awaited once, and any entries left afterwards belong to notes
                // that were never drawn.
                val deferred = map.remove(overlay.state.uuid)!!
                val bitmap = deferred.await()
                if (bitmap != null) {
                    // Takes the shared RectF, or a new one if another draw holds it. The RectF is
                    // put back in `finally`, so a failed draw does not empty the slot.
                    val tmp = pendingBounds.getAndSet(null) ?: RectF()
                    try {
                        tmp.set(0f, 0f, ViewGeometry.width(frame), ViewGeometry.height(frame))
                        // A null source rect stretches the whole bitmap into the frame-sized
                        // destination.
                        canvas.drawBitmap(bitmap, null, tmp, paint)
                    } finally {
                        pendingBounds.set(tmp)
                    }
                }
                val stroke = style.note.stroke
                // The note outline is drawn only when the note's larger side, scaled, exceeds 10
                // px. A 40-unit note at scale 0.2 comes to 8 px, so it gets no outline.
                if (stroke != null && max(ViewGeometry.width(frame), ViewGeometry.height(frame)) * scale > 10f) {
                    canvas.drawRect(0f, 0f, ViewGeometry.width(frame), ViewGeometry.height(frame), stroke.paint)
                }
            } finally {
                canvas.restoreToCount(rotationSaveCount)
            }
        } finally {
            canvas.restoreToCount(frameSaveCount)
        }
    }

    suspend fun drawTiles(
        canvas: Canvas,
        group: NoteGroup,
        map: MutableMap<SyncId, Deferred<Bitmap?>>,
        style: StyleConfig,
        scale: Float
    ) {
        val frame = group.frame
        val save = canvas.save()
        // Translating to the group's origin makes each note frame relative to its group.
        canvas.translate(frame.left, frame.top)
        try {
            for (overlay in group.noteList) {
                drawTileImage(canvas, overlay, map, style, scale)
            }
        } finally {
            canvas.restoreToCount(save)
        }
    }

    suspend fun drawTile(
        canvas: Canvas,
        group: NoteGroup,
        map: MutableMap<SyncId, Deferred<Bitmap?>>,
        style: StyleConfig,
        scale: Float
    ) {
        val bg = style.backgroundColor
        val groupStyle = style.group
        val bgStyle = groupStyle.background
        if (bgStyle != null) {
            val save = canvas.save()
            try {
                val padding = groupStyle.padding
                val frame = group.frame
                // Clipping to the padded frame makes `drawColor` fill only the group's area.
                // Restoring the canvas afterwards removes the clip before notes are drawn.
                canvas.clipRect(
                    frame.left - padding.left,
                    frame.top - padding.top,
                    frame.right + padding.right,
                    frame.bottom + padding.bottom
                )
                val color = group.state.color
                // A tinted background multiplies the group colour with the board background and
                // keeps the background's alpha. With no group colour, or with tinting off, the
                // style's own colour is used.
                val bgColor = if (bgStyle.useGroupTint) {
                    color?.let { c ->
                        c.multiplyWithColor(bg)
                            .setAlpha(bg)
                    }
                } else null
                val finalBgColor = bgColor ?: bgStyle.color
                canvas.drawColor(finalBgColor)
            } finally {
                canvas.restoreToCount(save)
            }
        }

        // Notes are drawn after the background and before the stroke and label, so the outline and
        // name sit on top of them.
        drawTiles(canvas, group, map, style, scale)

        val strokeStyle = groupStyle.stroke
        if (strokeStyle != null) {
            val paint = strokeStyle.paint
            val padding = groupStyle.padding
            val frame = group.frame
            val left = frame.left - padding.left
            val top = frame.top - padding.top
            val right = frame.right + padding.right
            val bottom = frame.bottom + padding.bottom
            val color = group.state.color
            val strokeColor = if (strokeStyle.useGroupTint) {
                // The stroke tint uses the multiplied colour with its own alpha, unlike the
                // background, which takes the board background's alpha.
                color?.multiplyWithColor(bg)
            } else null
            val finalStrokeColor = strokeColor ?: strokeStyle.color
            paint.color = finalStrokeColor
            canvas.drawRect(left, top, left + (right - left), top + (bottom - top), paint)
        }

        val name = group.state.name
        if (!name.isNullOrEmpty()) {
            val definition = groupStyle.name
            if (definition != null) {
                val bgStyle = definition.background
                val padding = definition.padding
                val textPaint = definition.paint
                val groupPadding = groupStyle.padding
                val frame = group.frame
                val left = frame.left - groupPadding.left
                val top = frame.top - groupPadding.top
                val right = frame.right + groupPadding.right
                val bottom = frame.bottom + groupPadding.bottom
                val centerX = (left + right) / 2f
                // Subtracting half of descent+ascent centres the text vertically on the group's
                // top edge. Ascent is negative, so with ascent −20 and descent 5 the baseline is
                // top + 7.5.
                val baseline = top - (textPaint.descent() + textPaint.ascent()) / 2f
                val cornerRadius = (bottom - top) / 2f
                val textBounds = Rect()
                textPaint.getTextBounds(name, 0, name.length, textBounds)
                val bgBounds = RectF(textBounds)
                // The label box is the measured text centred horizontally on the group and
                // vertically on its top edge, then grown by the name padding.
                bgBounds.offsetTo(
                    (left + right - bgBounds.width()) / 2f,
                    top - bgBounds.height() / 2f
                )
                bgBounds.left -= padding.left
                bgBounds.top -= padding.top
                bgBounds.right += padding.right
                bgBounds.bottom += padding.bottom
                // An opaque copy of the board background serves as the label's base colour.
                val defaultColor = ColorUtils.setAlphaComponent(bg, 255)
                val color = group.state.color
                val bgColorFromGroup = color?.let { c ->
                    c.multiplyWithColor(defaultColor)
                }
                // With a group colour, the tint (given the base's alpha) is composited over the
                // opaque background. Otherwise the style colour is used, or the opaque background
                // when there is no style colour.
                val baseRectColor =
                    if (bgColorFromGroup != null) ColorUtils.compositeColors(
                        bgColorFromGroup.setAlpha(defaultColor),
                        defaultColor
                    )
                    else bgStyle?.color ?: defaultColor
                if (bgStyle != null) {
                    val bgPaint = bgStyle.paint
                    if (bgStyle.useGroupTint) {
                        // Saved and Unsaved groups use the composited label colour, while Locked
                        // groups use the raw group tint or the style colour.
                        val tintColor = when (groupStyle.state) {
                            BoardState.Saved, BoardState.Unsaved -> baseRectColor
                            BoardState.Locked -> bgColorFromGroup ?: bgStyle.color
                        }
                        bgPaint.setColor(tintColor)
                    }
                    canvas.drawRoundRect(
                        bgBounds.left,
                        bgBounds.top,
                        bgBounds.right,
                        bgBounds.bottom,
                        cornerRadius,
                        cornerRadius,
                        bgPaint
                    )
                }
                val strokeStyle = definition.stroke
                if (strokeStyle != null) {
                    val paint = strokeStyle.paint
                    val color = bgColorFromGroup ?: strokeStyle.color
                    paint.color = color
                    canvas.drawRoundRect(
                        bgBounds.left,
                        bgBounds.top,
                        bgBounds.right,
                        bgBounds.bottom,
                        cornerRadius,
                        cornerRadius,
                        paint
                    )
                }
                // White text if it can reach a 4.5:1 contrast on the label, black otherwise.
                val r = ColorUtils.setAlphaComponent(baseRectColor, 255)
                // `calculateMinimumAlpha` returns −1 when even opaque white cannot reach 4.5:1
                // against the label colour. Whichever colour is chosen is then drawn fully opaque,
                // because the alpha is reset to 255.
                val contrastWithWhite = ColorUtils.calculateMinimumAlpha(Color.WHITE, r, 4.5f)
                val textColor = if (contrastWithWhite != -1) {
                    val color = ColorUtils.setAlphaComponent(Color.WHITE, contrastWithWhite)
                    ColorUtils.setAlphaComponent(color, 255)
                } else {
                    val contrastWithBlack = ColorUtils.calculateMinimumAlpha(Color.BLACK, r, 4.5f)
                    val color = ColorUtils.setAlphaComponent(Color.BLACK, contrastWithBlack)
                    ColorUtils.setAlphaComponent(color, 255)
                }
                textPaint.color = textColor
                canvas.drawText(name, centerX, baseline, textPaint)
            }
        }
    }

    /**
     * Height is the board bounds plus group, name and board padding, each counted once on top and
     * bottom. For example, 1000 + (8+8) + (4+4) + (16+16) = 1056.
     */
    fun boardHeight(board: GroupBoard, style: StyleConfig): Float {
        val groupPadding = style.group.padding
        val namePadding = style.group.name?.padding
        val boardPadding = style.padding
        return ViewGeometry.height(board.bounds) +
            (groupPadding.top + groupPadding.bottom) +
            (if (namePadding != null) namePadding.top + namePadding.bottom else 0f) +
            (boardPadding.top + boardPadding.bottom)
    }

    /**
     * Width follows the same sum as `boardHeight` over left and right padding, and missing name
     * padding adds nothing.
     */
    fun boardWidth(board: GroupBoard, style: StyleConfig): Float {
        val groupPadding = style.group.padding
        val namePadding = style.group.name?.padding
        val boardPadding = style.padding
        return ViewGeometry.width(board.bounds) +
            (groupPadding.left + groupPadding.right) +
            (if (namePadding != null) namePadding.left + namePadding.right else 0f) +
            (boardPadding.left + boardPadding.right)
    }
}
