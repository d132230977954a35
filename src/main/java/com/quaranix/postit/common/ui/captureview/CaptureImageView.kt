/*
 * Shows a captured image as this view group's background drawable, with an overlay child for
 * detected notes and an indeterminate progress bar. The overlay is sized and centered to cover the
 * view the same way the drawable draws the image. setImage and every layout pass both run that
 * sizing. Touch events go to a gesture detector whose listener calls onZoomAt, which switches a
 * canvas view between its minimum scale and 1. Overriding setScaleX counter-scales the progress
 * bar and the overlay stroke as the view is zoomed.
 */
package com.quaranix.postit.common.ui.captureview

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.transition.Fade
import androidx.transition.TransitionSet
import app.animation2.setScale
import app.captures.view.CaptureOverlayView
import app.geo.Quadrilateral
import app.imaging.DetectedNote
import app.content.OrientedBitmap
import app.math.MathUtils
import app.shape.scalePoint
import app.shape.translateQuad
import app.ui2.CenteredBitmapDrawable
import app.ui2.DrawableAlpha
import sytelio.CanvasGestureListener
import sytelio.NestedScrollTarget
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class CaptureImageView(context: Context, attrs: AttributeSet?) :
    ViewGroup(context, attrs), NestedScrollTarget {
    /**
     * Added before the progress bar, so the bar is drawn on top of it.
     */
    val canvas = CaptureOverlayView(context)
    val drawable = CenteredBitmapDrawable(null)

    var manualAssistFragment: ManualAssistFragment?  = null

    /**
     * Its listener is built with this view, and onTouchEvent passes every event to it.
     */
    private val gestureDetector =
        GestureDetector(context, CanvasGestureListener(this))

    val progressBar = ProgressBar(context)

    /** Fades the canvas in and out. */
    val showTransition = TransitionSet().apply {
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(
            Fade(Fade.IN).apply {
                addTarget(canvas)
            }
        )
        addTransition(
            Fade(Fade.OUT).apply {
                addTarget(canvas)
            }
        )
    }

    /** Fade out together with a delayed fade in, applied to the progress bar. */
    val hideTransition = TransitionSet().apply {
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(Fade(Fade.OUT))
        addTransition(
            Fade(Fade.IN).apply {
                startDelay = 400L
            }
        )
        addTarget(progressBar)
    }

    init {
        progressBar.apply {
            isIndeterminate = true
            visibility = INVISIBLE
        }
        // The progress bar is added second, so it draws above the overlay.
        addView(canvas)
        addView(progressBar)
        background = drawable
        pointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_CROSSHAIR)
        transitionName = context.getString(R.string.transition_name_capture_image)
    }

    /**
     * Returns the corner quads keyed by note uuid, in the order of the notes collection.
     */
    fun computeNoteBounds(notes: Collection<DetectedNote>): LinkedHashMap<String, Quadrilateral> {
        // scale each note's corners to the view size and move them to screen coordinates
        val array = IntArray(2)
        // Fills array with this view's top-left position on screen, used below as the translation
        // for every quad.
        getLocationOnScreen(array)
        return notes.associateTo(LinkedHashMap()) {
            // Uses one factor on both axes, the larger scaled side; for example, a 1000x500 view
            // at scale 1 gives 1000.
            val scale = max(width * scaleX, height * scaleY)
            it.uuid to Quadrilateral(
                it.corners.topLeft.scalePoint(scale, scale),
                it.corners.topRight.scalePoint(scale, scale),
                it.corners.bottomLeft.scalePoint(scale, scale),
                it.corners.bottomRight.scalePoint(scale, scale)
            )
                .translateQuad(array[0], array[1])
        }
    }


    /**
     * Sizes the overlay to the box with the image's aspect ratio that covers the view, as the
     * drawable draws the image, then centers it.
     */
    private fun layoutCanvas(canvas: CaptureOverlayView) {
        // With no image set, the overlay keeps its previous size and position.
        val centeredDrawable = drawable.holder ?: return
        // Example: a 1000x500 view gives viewRatio 2.0; an image with orientedWidth 400 and
        // orientedHeight 300 gives imageRatio 1.33, so the width is matched.
        val viewRatio = width.toFloat() / height
        val imageRatio = centeredDrawable.orientedWidth.toFloat() / centeredDrawable.orientedHeight
        // If the view is relatively wider than the image, match the width and let the height
        // overflow; otherwise match the height, so the box always covers the view.
        val widthMatchFactor = viewRatio > imageRatio
        val matchFactor = if (widthMatchFactor) {
            width / centeredDrawable.orientedWidth.toFloat()
        } else {
            height / centeredDrawable.orientedHeight.toFloat()
        }
        canvas.measure(
            MeasureSpec.makeMeasureSpec(
                (matchFactor * centeredDrawable.orientedWidth).roundToInt(),
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                (matchFactor * centeredDrawable.orientedHeight).roundToInt(),
                MeasureSpec.EXACTLY
            )
        )
        // Offsets can be negative. In the example above the factor is 2.5, so the overlay is
        // 1000x750 and topOffset is (500 - 750) / 2 = -125, cropping evenly at top and bottom.
        val leftOffset = (width - canvas.measuredWidth) / 2
        val topOffset = (height - canvas.measuredHeight) / 2
        canvas.layout(
            leftOffset,
            topOffset,
            leftOffset + canvas.measuredWidth,
            topOffset + canvas.measuredHeight
        )
    }

    fun setImage(image: OrientedBitmap, animate: Boolean) {
        drawable.holder = image

        // The matrix is updated before the invalidate so that the next draw uses the new image's
        // geometry.
        drawable.updateMatrix()
        drawable.invalidateSelf()

        if (animate) {
            val anim = ObjectAnimator.ofInt(drawable, DrawableAlpha.PROPERTY, 0, 255)
            anim.setIntValues(0, 255)
            anim.start()
        } else {
            // Without animation, any running alpha change is skipped to its end state.
            drawable.jumpToCurrentState()
        }
        // The layout request is only scheduled, so the overlay is also sized right away to match
        // the new image.
        requestLayout()
        layoutCanvas(canvas)
    }

    fun setNotes(notes: Collection<DetectedNote>) {
        canvas.setNotes(notes)
    }

    override fun onZoomAt(canvasView: CanvasView, x: Float, y: Float) {
        // The depth counter marks this zoom as programmatic. The finally block restores it even if
        // zooming throws.
        canvasView.programmaticScrollDepth++
        try {
            // Any progress of 0.9 or less zooms to 1, so repeated calls alternate between the two
            // scales around the touched point.
            val nextScale =
                if (MathUtils.zoomProgress(
                        canvasView.minScale,
                        1f,
                        canvasView.currentScale
                    ) > 0.9f
                ) {
                    // zoom progress close to 1: return back to minScale
                    canvasView.minScale
                } else 1f
            canvasView.zoomAroundPoint(nextScale, x, y)
        } finally {
            canvasView.programmaticScrollDepth--
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Re-sizes the overlay on every pass, because it depends on both the view size and the
        // image.
        layoutCanvas(canvas = canvas)
        // progress bar offset to center
        val l = -progressBar.measuredWidth / 2
        val t = -progressBar.measuredHeight / 2
        progressBar.layout(
            l,
            t,
            l + progressBar.measuredWidth,
            t + progressBar.measuredHeight,
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default measure sets this view's own size. The overlay is not measured here because
        // layoutCanvas measures it exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // An unspecified spec lets the progress bar take its own natural size.
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        progressBar.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    override fun setScaleX(scaleX: Float) {
        super.setScaleX(scaleX)
        progressBar.setScale(1 / scaleX)
        // Updates and redraws the overlay only when the zoom actually changes. Dividing the stroke
        // width by the scale keeps the on-screen stroke thickness the same.
        if (scaleX != canvas.zoom) {
            canvas.zoom = scaleX
            canvas.strokePaint.strokeWidth = canvas.strokeWidth / scaleX
            canvas.invalidate()
        }
    }

    companion object {
        const val INITIAL_MODE = 0
    }
}
