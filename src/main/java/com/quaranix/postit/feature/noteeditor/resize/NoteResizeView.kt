/*
 * Renders a note being resized: a background-colored mesh, an optional edit image, a text layout
 * and a drawing, all centered in the view and drawn through one 17 by 17 vertex mesh. setOutput
 * loads the content and its size class, and setSizeClass changes the note outline. Four springs
 * move the note size and the content (display) size toward their targets; each update marks the
 * mesh dirty and invalidates. Sizes are kept in note units and turned into pixels by currentScale,
 * which fits the note into the padded view. onDraw and createThumbnail rebuild a dirty mesh before
 * drawing, and rebuildMesh also derives the clip bounds that every content layer uses.
 */
package com.quaranix.postit.feature.noteeditor.resize

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withSave
import animation.createNoteResizer
import com.quaranix.postit.R
import app.content.ContentScaleMode
import app.content.NoteColor
import dimension.maxPixels
import fonts.findOrDefaultById
import app.geo.NoteSize
import app.geo.SizeClass
import app.geo.TextAlignment as NoteTextAlignment
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import app.note.TextElement
import app.noteeditor.NoteEditorOutput
import app.noteeditor.NoteEditorViewModel
import app.ui.outline.ClipOutlineProvider
import app.transition.BoundsSource
import app.transition.Thumbnailer

class NoteResizeView(context: Context, attrs: AttributeSet?) :
    View(context, attrs),
    BoundsSource,
    Thumbnailer {

    companion object {
        private const val INITIAL_STATE = 0

        /**
         * Draws into a bitmap of the requested size by mapping the note's current on-screen pixel
         * size onto it and moving the origin to the bitmap center, since the draw methods paint
         * centered on the origin. Example: for a 300 by 300 pixel note and a 150 by 150 size, the
         * scale is 0.5 and the translate of 150 note pixels lands on bitmap pixel 75.
         */
        private fun renderScaled(
            view: NoteResizeView,
            size: Size,
            block: (Canvas) -> Unit
        ): Bitmap {
            val noteWidth = view.noteWidth * view.currentScale()
            val noteHeight = view.noteHeight * view.currentScale()
            val scaledBitmap = createBitmap(size.width, size.height)

            Canvas(scaledBitmap).run {
                scale(size.width / noteWidth, size.height / noteHeight)
                translate(noteWidth / 2f, noteHeight / 2f)

                block(this)
            }

            return scaledBitmap
        }
    }

    var noteEditorViewModel: NoteEditorViewModel? = null

    /**
     * Throws IllegalStateException if noteEditorViewModel was never set; the paths that can run in
     * the layout editor check isInEditMode before reading it.
     */
    private val viewModel: NoteEditorViewModel
        get() = checkNotNull(noteEditorViewModel)

    private var editBitmap: Bitmap? = null

    private var drawingBitmap: Bitmap? = null

    private var textLayout: StaticLayout? = null

    /**
     * Inner rectangle of the mesh in unit coordinates centered on the origin, filled by
     * rebuildMesh and scaled to pixels by clipToNote.
     */
    private val bounds: RectF = RectF()

    // One pixel per mesh vertex, tinted with the note background color.
    private val baseBitmap = createBitmap(17, 17)

    var contentScaleMode = ContentScaleMode.CENTER

    private var sizeClass = SizeClass.SIZE_3X3

    /**
     * Note-unit size of the content's size class; text offsets, width and size are measured
     * against it, and updateDisplaySize fits it into the note.
     */
    private var noteSize = sizeClass.noteSize

    private var textAlignment = NoteTextAlignment.CENTER

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val textPaint = TextPaint().apply {
        isSubpixelText = true
        isAntiAlias = true
        isLinearText = true
    }

    /**
     * Interleaved x, y pairs for the 17 by 17 vertices in unit coordinates, rebuilt whenever
     * meshDirty is set.
     */
    private var meshPoints = FloatArray(0)

    private var meshDirty = true

    /**
     * Current, possibly animating, note outline size in note units, driven by widthSpring and
     * heightSpring.
     */
    private var noteWidth = sizeClass.noteSize.width

    private var noteHeight = sizeClass.noteSize.height

    /**
     * Current content size in note units, driven by the display springs; the image, drawing and
     * text are scaled to it, while the base mesh uses the note size.
     */
    private var displayWidth = noteWidth

    private var displayHeight = noteHeight

    /**
     * Text center minus content center, in content note units.
     */
    private var offsetX = 0f

    private var offsetY = 0f

    private var warpX = 0f

    private var warpY = 0f

    private var textSize = 0f

    /**
     * Degrees, converted from the text element's radians in setOutput.
     */
    private var textRotation = 0f

    /**
     * Width of the text in note units; the layout is built 1024 pixels wide and scaled by
     * textWidth / 1024 when drawn.
     */
    private var textWidth = 0f

    /**
     * Each spring update writes its value only when it differs, so a repeated value skips both the
     * mesh rebuild and the redraw.
     */
    private val widthSpring = createNoteResizer(hostView = this) { view: NoteResizeView, value: Float ->
        if (view.noteWidth != value) {
            view.noteWidth = value
            view.meshDirty = true
            view.invalidate()
        }
    }.apply {
        // When the outline settles, updateSprings recomputes the minimum visible change for the
        // final size and reports onScaleChanged.
        addEndListener { _, _, _, _ ->
            updateSprings()
        }
    }

    private val heightSpring = createNoteResizer(hostView = this) { view: NoteResizeView, value: Float ->
        if (view.noteHeight != value) {
            view.noteHeight = value
            view.meshDirty = true
            view.invalidate()
        }
    }.apply {
        addEndListener { _, _, _, _ ->
            updateSprings()
        }
    }

    private val displayWidthSpring = createNoteResizer(hostView = this) { view: NoteResizeView, value: Float ->
        if (view.displayWidth != value) {
            view.displayWidth = value
            view.meshDirty = true
            view.invalidate()
        }
    }

    private val displayHeightSpring = createNoteResizer(hostView = this) { view: NoteResizeView, value: Float ->
        if (view.displayHeight != value) {
            view.displayHeight = value
            view.meshDirty = true
            view.invalidate()
        }
    }

    /**
     * Receives the fit scale of the target note size, not of the animating one, each time
     * updateSprings runs after layout.
     */
    var onScaleChanged: (scale: Float) -> Unit = {}

    /**
     * Clips to the mesh's inner rectangle in pixels, rounded outward to whole pixels, so content
     * stays inside the warped edges; callers must already have moved the origin to the note
     * center.
     */
    private fun Canvas.clipToNote() {
        val noteScale = currentScale()

        clipRect(
            floor(bounds.left * noteWidth * noteScale),
            floor(bounds.top * noteHeight * noteScale),
            ceil(bounds.right * noteWidth * noteScale),
            ceil(bounds.bottom * noteHeight * noteScale)
        )
    }

    /**
     * The mesh is rebuilt first because renderScaled draws with meshPoints and bounds. The base
     * mesh with the edit image is passed as image and the drawing as background. The text comes
     * from the current undo state, rotated and fitted to the size class, rather than from the text
     * layout held here.
     */
    override fun createThumbnail(size: Size): Bitmap {
        if (meshDirty) {
            rebuildMesh()
        }

        val layer = viewModel.undoRedo.currentState

        return viewModel.renderNote(
            sizeClass = sizeClass,
            image = renderScaled(this@NoteResizeView, size) {
                drawBase(it)
            },
            text = layer.textLayer?.rotate(
                layer.rotation
            )?.withSizeClass(
                sizeClass,
                contentScaleMode
            ),
            background = renderScaled(this@NoteResizeView, size) {
                drawDrawing(it)
            },
            preview = size
        )
    }

    /**
     * jumpDrawablesToCurrentState runs first so the springs are ended before noteSize is taken
     * from noteWidth and noteHeight and updateDisplaySize targets it. The content bitmaps, the
     * layout and the view model's draft are all cleared.
     */
    fun reset() {
        jumpDrawablesToCurrentState()

        editBitmap = null
        drawingBitmap = null
        textLayout = null
        viewModel.draft = null

        noteSize = NoteSize(noteWidth, noteHeight)

        updateDisplaySize()

        invalidate()
    }

    /**
     * Pixels per note unit for the current note size within the padded view.
     */
    private fun currentScale(): Float = fitScale(
        currentWidth = width.toFloat() - paddingLeft - paddingRight,
        currentHeight = height.toFloat() - paddingTop - paddingBottom,
        targetWidth = noteWidth,
        targetHeight = noteHeight
    )

    /**
     * Returns the note rectangle in view pixels, centered on the view. Example: a 1080 by 1080
     * view and a 200 by 200 note at scale 4 give 140 to 940 on both axes. While either size is
     * infinite, the output stays an empty rectangle at the center.
     */
    override fun getBounds(output: RectF): RectF {
        val noteScale = currentScale()
        output.setEmpty()
        output.offsetTo(width / 2f, height / 2f)

        if (noteWidth == Float.POSITIVE_INFINITY || noteHeight == Float.POSITIVE_INFINITY) {
            return output
        }

        output.inset(-(noteWidth * noteScale) / 2f, -(noteHeight * noteScale) / 2f)

        return output
    }

    /**
     * Returns 1 when the view has no area or the target is infinite. Otherwise each available side
     * is capped by resources.maxPixels for that target side, and the smaller ratio wins so the
     * note fits both ways. Example: 1000 by 800 available for a 200 by 100 note gives min(5, 8) =
     * 5 when the caps don't bind.
     */
    private fun fitScale(
        currentWidth: Float,
        currentHeight: Float,
        targetWidth: Float,
        targetHeight: Float
    ): Float {
        if (currentWidth <= 0f || currentHeight <= 0f
            || targetWidth == Float.POSITIVE_INFINITY || targetHeight == Float.POSITIVE_INFINITY
        ) {
            return 1f
        }

        val maxWidth = resources.maxPixels(targetWidth)
        val adjustedWidth = if (currentWidth > maxWidth) maxWidth else currentWidth

        val maxHeight = resources.maxPixels(targetHeight)
        val adjustedHeight = if (currentHeight > maxHeight) maxHeight else currentHeight

        return min(adjustedWidth / targetWidth, adjustedHeight / targetHeight)
    }

    /**
     * The base mesh fills the whole note outline; the edit image is laid over the same mesh at the
     * content size and clipped to the mesh interior.
     */
    private fun drawBase(canvas: Canvas) {
        val paint = bitmapPaint

        canvas.withSave {
            val noteScale = currentScale()

            // Draw the background mesh at note size
            withSave {
                scale(noteWidth * noteScale, noteHeight * noteScale)

                drawBitmapMesh(
                    baseBitmap,
                    16,
                    16,
                    meshPoints,
                    0,
                    null,
                    0,
                    paint
                )
            }

            val finalBitmap = editBitmap

            // Draw the edit image at display size, clipped to the mesh
            finalBitmap ?: return

            clipToNote()

            scale(displayWidth * noteScale, displayHeight * noteScale)

            drawBitmapMesh(
                finalBitmap,
                16,
                16,
                meshPoints,
                0,
                null,
                0,
                paint
            )
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        widthSpring.skipToEnd()
        heightSpring.skipToEnd()
        displayWidthSpring.skipToEnd()
        displayHeightSpring.skipToEnd()
    }

    /**
     * Transforms stack in this order: scale to content pixels, move to the text center and rotate,
     * enlarge to the minimum size, then convert layout pixels back to note units and center the
     * layout on the origin.
     */
    private fun drawText(canvas: Canvas) {
        val textLayout = textLayout ?: return

        canvas.withSave {
            val noteScale = currentScale()

            clipToNote()

            val textScaleX = (displayWidth * noteScale) / noteSize.width
            val textScaleY = (displayHeight * noteScale) / noteSize.height

            scale(textScaleX, textScaleY)
            translate(offsetX, offsetY)
            rotate(textRotation)

            // The effective size is textSize times the content scale, since dividing by noteScale
            // cancels the view scale. Example: textSize 10 in content shrunk to 0.5 gives 5, so
            // with a minSize of 8 the factor is 1.6. Values below 1 are raised to 1, so text is
            // only ever enlarged.
            var textScale = if (isInEditMode) 1f else viewModel.textSizeRange.minSize /
                    ((textSize * min(textScaleX, textScaleY)) / noteScale)

            if (textScale < 1f) {
                textScale = 1f
            }

            scale(textScale, textScale)
            // The layout is 1024 pixels wide, so this maps it onto textWidth note units.
            scale(textWidth / textLayout.width, textWidth / textLayout.width)
            translate(-textLayout.width / 2f, -textLayout.height / 2f)

            textLayout.draw(this)
        }
    }

    /**
     * Drawn last in onDraw, so it sits over the text and image; it uses the same clip and content
     * scale as the edit image.
     */
    private fun drawDrawing(canvas: Canvas) {
        canvas.withSave {
            val noteScale = currentScale()

            clipToNote()

            scale(displayWidth * noteScale, displayHeight * noteScale)

            drawingBitmap?.let { drawing ->
                drawBitmapMesh(
                    drawing,
                    16,
                    16,
                    meshPoints,
                    0,
                    null,
                    0,
                    bitmapPaint
                )
            }
        }
    }

    /**
     * Order matters here. noteSize must be set before updateDisplaySize reads it.
     * jumpDrawablesToCurrentState runs after updateDisplaySize and updateSprings, so the new
     * content appears at its target size with no animation from the previous one.
     */
    fun setOutput(output: NoteEditorOutput) {
        if (!isInEditMode) {
            viewModel.draft = output
        }

        val draftNoteSize = output.contentSizeClass.noteSize

        // Tinting every pixel of the base bitmap makes the mesh a flat background color.
        baseBitmap.eraseColor(output.backgroundColor)

        editBitmap = output.editImage
        drawingBitmap = output.drawing

        val textElement = output.text

        textPaint.color = textElement?.color ?: Color.BLACK
        textPaint.typeface = when {
            isInEditMode -> {
                resources.getFont(R.font.caveat_bold)
            }

            textElement != null -> {
                viewModel.noteTypefaces.findOrDefaultById(textElement.typeface).typeface()
            }

            else -> {
                null
            }
        }
        textWidth = textElement?.width ?: 0f
        textSize = textElement?.textSize ?: 0f
        textAlignment = textElement?.alignment ?: NoteTextAlignment.CENTER
        textRotation = Math.toDegrees(
            (textElement?.rotation ?: 0f).toDouble()
        ).toFloat()
        // Without a text element both offsets are 0, which centers the text on the note. Example:
        // content 200 wide with centerX 150 gives offsetX 50.
        offsetX = (textElement?.centerX ?: (draftNoteSize.width / 2f)) -
                (draftNoteSize.width / 2f)
        offsetY = (textElement?.centerY ?: (draftNoteSize.height / 2f)) -
                (draftNoteSize.height / 2f)
        noteSize = draftNoteSize

        updateDisplaySize()
        updateSprings()
        jumpDrawablesToCurrentState()

        textLayout = textElement?.content?.let {
            // The paint size is multiplied by 1024 / textWidth to match the 1024-pixel layout
            // width, keeping the same ratio of text size to width; drawText scales it back.
            textPaint.textSize = (1024f / textWidth) * textSize

            val noteTextLayout = StaticLayout.Builder
                .obtain(it, 0, it.length, textPaint, 1024).run {
                    // Fallback line spacing is only available from API 28.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        setUseLineSpacingFromFallbacks(true)
                    }

                    setAlignment(
                        when (textAlignment) {
                            NoteTextAlignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
                            NoteTextAlignment.CENTER -> Layout.Alignment.ALIGN_CENTER
                            NoteTextAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                        }
                    )

                    build()
                }

            noteTextLayout
        }

        invalidate()
    }

    /**
     * When the view is laid out, visible and has a nonzero note size, the outline animates;
     * otherwise it jumps straight to the target. The final positions are written in both cases,
     * and before updateSprings and updateDisplaySize, because both read them.
     */
    fun setSizeClass(value: SizeClass) {
        if (value == sizeClass) return

        sizeClass = value

        val targetWidth = sizeClass.noteSize.width
        val targetHeight = sizeClass.noteSize.height

        val isInitialLayout = noteWidth != 0f &&
                noteHeight != 0f &&
                visibility == View.VISIBLE &&
                isLaidOut

        if (isInitialLayout) {
            widthSpring.animateToFinalPosition(targetWidth)
            heightSpring.animateToFinalPosition(targetHeight)
        } else {
            if (noteWidth != targetWidth) {
                noteWidth = targetWidth

                meshDirty = true

                invalidate()
            }

            if (noteHeight != targetHeight) {
                noteHeight = targetHeight

                meshDirty = true

                invalidate()
            }
        }

        widthSpring.spring.finalPosition = targetWidth
        heightSpring.spring.finalPosition = targetHeight

        updateSprings()
        updateDisplaySize()
    }

    /**
     * Keeps the content at its own size in CENTER mode; any other mode scales the content
     * uniformly to fit inside the target note size. Example: 100 by 50 content in a 300 by 300
     * target gives min(3, 6) = 3, so 300 by 150. The change animates only when the view is laid
     * out and visible, and the targets are always recorded as the final positions.
     */
    fun updateDisplaySize() {
        val targetWidth = if (contentScaleMode == ContentScaleMode.CENTER) {
            noteSize.width
        } else {
            val scale = min(
                widthSpring.spring.finalPosition / noteSize.width,
                heightSpring.spring.finalPosition / noteSize.height
            )

            noteSize.width * scale
        }
        val targetHeight = if (contentScaleMode == ContentScaleMode.CENTER) {
            noteSize.height
        } else {
            val scale = min(
                widthSpring.spring.finalPosition / noteSize.width,
                heightSpring.spring.finalPosition / noteSize.height
            )

            noteSize.height * scale
        }

        val isInitialLayout = isLaidOut && visibility == View.VISIBLE

        if (isInitialLayout) {
            displayWidthSpring.animateToFinalPosition(targetWidth)
            displayHeightSpring.animateToFinalPosition(targetHeight)
        } else {
            if (displayWidth != targetWidth) {
                displayWidth = targetWidth

                meshDirty = true

                invalidate()
            }

            if (displayHeight != targetHeight) {
                displayHeight = targetHeight

                meshDirty = true

                invalidate()
            }
        }

        displayWidthSpring.spring.finalPosition = targetWidth
        displayHeightSpring.spring.finalPosition = targetHeight
    }

    /**
     * Translates to the view center because the mesh is centered on the origin; the layers go
     * base, then text, then drawing.
     */
    override fun onDraw(canvas: Canvas) {
        if (meshDirty) {
            rebuildMesh()
        }

        val viewCenterX = width / 2f
        val viewCenterY = height / 2f

        canvas.withSave {
            translate(viewCenterX, viewCenterY)

            drawBase(canvas)
            drawText(canvas)
            drawDrawing(canvas)
        }
    }

    /**
     * The fit scale depends on the view size, so the spring thresholds and onScaleChanged are
     * refreshed on each layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        updateSprings()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val desiredHeight = MeasureSpec.getSize(heightMeasureSpec)
        val verticalPadding = paddingTop + paddingBottom
        val horizontalPadding = paddingLeft + paddingRight
        val adjustedDesiredWidth = desiredWidth - horizontalPadding
        val adjustedDesiredHeight = desiredHeight - verticalPadding

        when (widthMode) {
            MeasureSpec.EXACTLY -> {
                // Parent specified our dimensions.
                when (heightMode) {
                    MeasureSpec.AT_MOST -> {
                        // Suggested height should not exceed suggested width.
                        setMeasuredDimension(
                            desiredWidth,
                            min(adjustedDesiredWidth + verticalPadding, desiredHeight)
                        )
                    }

                    MeasureSpec.UNSPECIFIED -> {
                        // Suggested height does not matter.
                        // View height will be forced to equal view width.
                        setMeasuredDimension(desiredWidth, desiredWidth)
                    }

                    MeasureSpec.EXACTLY -> {
                        // Both dimensions were specified by parent. Honor them.
                        setMeasuredDimension(desiredWidth, desiredHeight)
                    }

                    else -> {
                        // This should not happen
                    }
                }
            }

            MeasureSpec.UNSPECIFIED -> {
                // Parent did not specify width dimension, so it does not matter.
                // Let the other MeasureSpec of height determine dimensions.
                when (heightMode) {
                    MeasureSpec.AT_MOST -> {
                        // View is a square with the suggested height as its side.
                        setMeasuredDimension(desiredHeight, desiredHeight)
                    }

                    MeasureSpec.UNSPECIFIED -> {
                        // Neither dimension is specified.
                        setMeasuredDimension(0, 0)
                    }

                    MeasureSpec.EXACTLY -> {
                        // Height is the only specified dimension.
                        // View is a square with that height as its side.
                        setMeasuredDimension(desiredHeight, desiredHeight)
                    }

                    else -> {
                        // This should not happen
                    }
                }
            }

            MeasureSpec.AT_MOST -> {
                // Smaller of the two is set as view size. A square M x M view
                // is the most specified shape.
                if (heightMode == MeasureSpec.AT_MOST) {
                    // Example: 1000 by 800 with 20 px padding on each side gives min(960, 760) =
                    // 760, measured as 800 by 800.
                    val size = min(adjustedDesiredWidth, adjustedDesiredHeight)
                    setMeasuredDimension(
                        size + horizontalPadding,
                        size + verticalPadding
                    )
                } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                    // Neither dimension has specification matter.
                    // Both will be forced to equal to desired width.
                    setMeasuredDimension(desiredWidth, desiredWidth)
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    // Height is the only specified dimension. Set view width to
                    // may be the desired height, but not more. A square M x M view
                    // is the most specified shape.
                    setMeasuredDimension(
                        min(
                            adjustedDesiredHeight + horizontalPadding,
                            desiredWidth
                        ), desiredHeight
                    )
                }
            }

            else -> {
                // This should not happen
            }
        }
    }

    /**
     * The array holds 17 by 17 vertices times 2, or 578 floats, and is allocated once. Each x
     * moves toward the center by warpX times a DecelerateInterpolator weight: 1 on the middle row
     * and 0 on the top and bottom rows. Example: with warpX 0.2, a middle-row vertex at 0.5 moves
     * to 0.4, while edge rows keep 0.5. y works the same way, using warpY over columns.
     */
    private fun rebuildMesh() {
        if (meshPoints.size != 578) {
            meshPoints = FloatArray(578)
        }

        val interpolator = DecelerateInterpolator(1f)

        // 17 x 17 vertices centered on the origin; each axis is pinched by the
        // warp factor depending on the vertex's distance from the center on the other axis.
        for (gridY in 0 until 17) {
            for (gridX in 0 until 17) {
                val index = (gridY * 17 + gridX) * 2
                val offsetFromCenterY = gridY / 16f - 0.5f
                val offsetFromCenterX = gridX / 16f - 0.5f

                meshPoints[index] =
                    (1f - interpolator.getInterpolation(
                        1f - abs(offsetFromCenterY) / 0.5f
                    ) * warpX) * offsetFromCenterX + 0.5f
                meshPoints[index] -= 0.5f

                meshPoints[index + 1] =
                    (1f - interpolator.getInterpolation(
                        1f - abs(offsetFromCenterX) / 0.5f
                    ) * warpY) * offsetFromCenterY + 0.5f
                meshPoints[index + 1] -= 0.5f
            }
        }

        bounds.set(
            -Float.MAX_VALUE,
            -Float.MAX_VALUE,
            Float.MAX_VALUE,
            Float.MAX_VALUE
        )

        // Takes the innermost left and right edges of each row and the innermost top and bottom of
        // each column, giving the largest axis-aligned rectangle inside the mesh. Index x * 34 is
        // column 0 of row x, (x * 17 + 16) * 2 is that row's last column, x * 2 + 1 is row 0's y,
        // and (272 + x) * 2 + 1 is the last row's y. With no warp, the result is -0.5 to 0.5 on
        // both axes.
        for (x in 0 until 17) {
            bounds.left = max(bounds.left, meshPoints[x * 17 * 2])
            bounds.top = max(bounds.top, meshPoints[x * 2 + 1])
            bounds.right = min(
                bounds.right,
                meshPoints[
                    (x * 17 + 16)
                        * 2
                ]
            )
            bounds.bottom = min(
                bounds.bottom,
                meshPoints[
                    (
                            (17 * 16) +
                                    x
                                    ) *
                            2 + 1
                ]
            )
        }

        // The bounds changed, so the outline is queried again from outlineProvider.
        invalidateOutline()

        meshDirty = false
    }

    /**
     * Skipped until the view has a size, because the scale would fall back to 1. The minimum
     * visible change is 1 / (2 * scale) note units, which is half a screen pixel; at scale 4 it is
     * 0.125. The other three springs copy the width spring's value.
     */
    private fun updateSprings() {
        if (width == 0 || height == 0) {
            // Layout is not yet done.
            return
        }

        val midpointWeightedScale = 1 / (currentScale() * 2)

        widthSpring.apply {
            setMinimumVisibleChange(midpointWeightedScale)
        }

        heightSpring.apply {
            setMinimumVisibleChange(widthSpring.minimumVisibleChange)
        }

        displayWidthSpring.apply {
            setMinimumVisibleChange(widthSpring.minimumVisibleChange)
        }

        displayHeightSpring.apply {
            setMinimumVisibleChange(widthSpring.minimumVisibleChange)
        }

        onScaleChanged(
            fitScale(
                currentWidth = width.toFloat() - paddingLeft - paddingRight,
                currentHeight = height.toFloat() - paddingTop - paddingBottom,
                targetWidth = widthSpring.spring.finalPosition,
                targetHeight = heightSpring.spring.finalPosition
            )
        )
    }

    init {
        // The layout editor has no view model, so a sample note is loaded through setOutput, whose
        // edit-mode branches avoid the view model. 64 dp of padding is added when none was set.
        if (isInEditMode) {
            // Initialize default state for Layout editor.
            val noteColor = NoteColor.MEDITERRANEAN_BLUE
            val noteSize = sizeClass.noteSize

            fun getEditImage(): Bitmap = createBitmap(512, 512).apply {
                eraseColor(noteColor.colorInt)
            }

            fun getDrawing() = createBitmap(512, 512).apply {
                val canvas = Canvas(this)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = 15f
                    color = Color.BLACK
                    strokeCap = Paint.Cap.ROUND
                }

                // Left eye.
                canvas.drawLine(158.5f, 79.5f, 158.5f, 213.5f, paint)

                // Right eye.
                canvas.drawLine(354.5f, 79.5f, 354.5f, 213.5f, paint)

                // Smile.
                canvas.drawArc(
                    116f,
                    224f,
                    396f,
                    384f,
                    0f,
                    180f,
                    false,
                    paint
                )
            }

            fun getTextElement() = TextElement(
                content = "Hello \uD83D\uDC4B",
                color = Color.BLACK,
                centerX = noteSize.width / 2f,
                centerY = noteSize.height - 10f,
                textSize = 10f,
                width = noteSize.width,
                height = noteSize.height,
                rotation = 0f,
                automaticTextSize = false,
                alignment = textAlignment,
                typeface = "caveat"
            )

            setOutput(
                NoteEditorOutput(
                    sizeClass = sizeClass,
                    contentSizeClass = sizeClass,
                    contentScaleMode = contentScaleMode,
                    backgroundColor = noteColor.colorInt,
                    selectedNoteColor = noteColor,
                    editImage = getEditImage(),
                    drawing = getDrawing(),
                    text = getTextElement()
                )
            )

            if (paddingLeft == 0 && paddingTop == 0 && paddingRight == 0 && paddingBottom == 0) {
                val defaultPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    64f,
                    resources.displayMetrics
                ).toInt()

                setPadding(
                    defaultPadding,
                    defaultPadding,
                    defaultPadding,
                    defaultPadding
                )
            }
        }

        // Makes sure onDraw is called.
        setWillNotDraw(false)

        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            resources.displayMetrics
        )

        // ClipOutlineProvider receives this view, and rebuildMesh calls invalidateOutline so the
        // outline is queried again whenever the mesh changes.
        outlineProvider = ClipOutlineProvider(this, 4)
    }
}
