/*
 * Shows one note as a view sized from its frame in millimetres, drawing a loaded bitmap through a
 * transform matrix and optionally a label naming the loaded image size. Loading happens only while
 * active is true: reloadImage picks a size and launches a load in the given scope, and cancelLoad
 * stops it and clears active. displayedImage and displayedSize record the last request, while
 * pendingImage and pendingSize record the last image that arrived. Both a frame change through
 * bindNote and becoming visible trigger a reload.
 */
package app.board4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextPaint
import android.util.TypedValue
import android.view.PointerIcon
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.board.layout.NoteListener
import app.board.layout.OverlayController
import app.enhance.data.ImageSize
import app.geo.NoteId
import app.math.MathUtils
import app.sync.ImageProcessor
import app.sync.ImageRepository
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NoteView(
    context: Context,
    val imageRepository: ImageProcessor,
    val noteClickListener: NoteClickListener,
    val note: OverlayController,
    val scope: CoroutineScope
) : NoteOutlineView(context), NoteListener {
    var ready = true
    val loadState: CompletableJob = Job()

    val transitionHelper = NoteBounds(this, ViewFloatProperty.PROPERTY_7, ViewFloatProperty.PROPERTY_9, ViewFloatProperty.PROPERTY_8, ViewFloatProperty.PROPERTY_6)
    var onScreen = false
    var highQuality = false
    var active = false
    var displayScale = 1f
    /**
     * Converts the frame width from millimetres to pixels; for example, 10 mm at an xdpi of 160 is
     * about 63 px.
     */
    var noteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ViewGeometry.width(note.frame), getResources().getDisplayMetrics())
    var noteHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, note.state.height, getResources().getDisplayMetrics())
    var imageJob: Job? = null
    var displayedImage: NoteId? = null
    var displayedSize: ImageSize? = null
    var pendingImage: NoteId? = null
    var pendingSize: ImageSize? = null
    private var showSizeLabel = false
    var sizeLabelPaint: TextPaint? = null
    val transformMatrix = Matrix()

    init {
        setOnClickListener { noteClickListener.onNoteClicked(note.state.uuid) }
        var views = note.views
        // Registers this view in the note's view list, creating the list when absent and never
        // adding the view twice.
        if (views == null || !views.contains(this)) {
            views = if (note.views == null) {
                java.util.ArrayList<NoteView>().also { note.views = it }
            } else note.views!!
            views.add(this)
        }
        // The note's rotation is in radians, and the view takes degrees.
        rotation = Math.toDegrees(note.rotation.toDouble()).toFloat()
        z = note.zOrder.toFloat()
        visibility = if (note.hidden) View.INVISIBLE else View.VISIBLE
        transitionName = note.state.uuid.toString()
        pointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND);
    }

    override fun currentBitmap(): Bitmap? = bitmap

    /**
     * Updates the size of this note view from the frame of the given note.
     *
     * @param updated the updated note
     */
    fun bindNote(updated: OverlayController) {
        updated.frame.also {
            val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ViewGeometry.width(it), resources.displayMetrics)
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ViewGeometry.height(it), resources.displayMetrics)
            // Changes of 0.1 px or less are ignored, so a width going from 63.00 to 63.05 causes
            // neither a relayout nor a reload.
            if (!MathUtils.nearlyEqual(width, noteWidth, 0.1f)
                || !MathUtils.nearlyEqual(height, noteHeight, 0.1f)) {
                noteWidth = width
                noteHeight = height
                requestLayout()
                reloadImage()
            }
        }
    }

    fun reloadImage() {
        if (active) {
            // On-screen or high-quality views get a size matched to their scaled pixel dimensions,
            // and high quality is raised to at least SIZE_256. Every other case gets SIZE_64.
            val size = if (onScreen || highQuality) {
                (imageRepository as ImageRepository).pickSize((noteWidth * displayScale).roundToInt(), (noteHeight * displayScale).roundToInt())
                    .let {
                        if (highQuality && it < ImageSize.SIZE_256) ImageSize.SIZE_256 else it
                    }
            } else {
                ImageSize.SIZE_64
            }
            val id = note.contentImageId
            // The request is recorded before the load finishes, so repeated calls for the same id
            // and size launch nothing new.
            if (id != displayedImage || size != displayedSize) {
                displayedImage = id
                displayedSize = size
                val job = scope.launch {
                    (imageRepository as ImageRepository).loadBitmap(id, size, false)?.let { loaded ->
                        bitmap = loaded
                        pendingImage = id
                        pendingSize = size
                        invalidate()
                    }
                }
                if (job != imageJob && imageJob != null) {
                    imageJob!!.cancel(null)
                }
                imageJob = job
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The label is 18% of the width, e.g. 36 px for a 200 px view.
        if (showSizeLabel) {
            sizeLabelPaint?.textSize = w * 0.18f
        }
    }

    fun setShowSizeLabel(show: Boolean) {
        if (showSizeLabel != show) {
            showSizeLabel = show
            // The paint exists exactly while the label is shown, which the !! in onDraw relies on.
            if (show) {
                sizeLabelPaint = TextPaint().apply {
                    isAntiAlias = true
                    isLinearText = true
                    typeface = ResourcesCompat.getFont(context, R.font.a_3m_circular_bold)
                    textAlign = Paint.Align.CENTER
                    color = Color.BLUE
                    textSize = this@NoteView.width * 0.18f
                }
            } else {
                sizeLabelPaint = null
            }
            invalidate()
        }
    }

    fun cancelLoad() {
        active = false
        // While a load is still running, the recorded request is rolled back to what actually
        // arrived, so the next reloadImage sees a mismatch and requests the image again.
        if (imageJob?.isActive == true) {
            displayedSize = pendingSize
            displayedImage = pendingImage
        }
        imageJob?.cancel(null)
        imageJob = null
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        transitionHelper.jumpToCurrentState()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible != onScreen) {
            onScreen = isVisible
            // Becoming hidden does not cancel a running load; only becoming visible starts one.
            if (isVisible) {
                reloadImage()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        // Applying the matrix before super.onDraw transforms both the bitmap and the label, and
        // the finally block restores the canvas even if drawing throws.
        canvas.concat(transformMatrix)
        try {
            super.onDraw(canvas)
            if (showSizeLabel) {
                val paint = sizeLabelPaint!!
                val ascent = paint.ascent()
                val descent = paint.descent()
                val text = (pendingSize?.name) ?: ""
                // The baseline shift centres the glyphs vertically: with ascent -30 and descent 8,
                // the baseline sits 11 px below the centre. The text is empty until an image has
                // loaded.
                canvas.drawText(text, canvas.width / 2f, canvas.height / 2f - (ascent + descent) / 2, paint)
            }
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure specs are ignored; the view always takes the note's rounded pixel size.
        setMeasuredDimension(
            noteWidth.roundToInt(), noteHeight.roundToInt()
        )
    }
}
