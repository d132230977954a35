/*
 * Runs a manual corner-adjustment screen inside a canvas supplied by the subclass. It adds a
 * capture image view and a corner editor on top, wires three buttons, and switches between viewing
 * and editing. enterEditMode scales the given corners into image pixels, saves the visible content
 * rect and zooms onto the corners. exitEditMode hides the editor and zooms back to the saved rect.
 * commitCorners normalizes the edited corners, hands them to editPresenter and then exits. Two
 * back callbacks are registered in onCreate, so the views created in onViewCreated must exist
 * before the getters or mode methods run.
 */
package com.quaranix.postit.common.ui.manualassist

import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.Lifecycle
import androidx.transition.Fade
import androidx.transition.TransitionManager.beginDelayedTransition
import androidx.transition.TransitionSet
import assist.ActionHandler
import app.notes.shape.ManualAssistBackCallback
import app.notes.shape.ManualAssistController
import app.notes.shape.ShapeEditorView
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.captureview.CaptureImageView
import com.quaranix.postit.persistence.settings.SettingsRepository
import geometry.boundingRect
import shape.normalizeQuad
import app.content.OrientedBitmap
import kotlin.math.max
import whatsnew.ClickHandler
import app.geo.Quadrilateral
import points.scalePointByMax
import app.sync.ImageProcessor
import shapes.adjustRect
import app.ui2.CenteredBitmapDrawable
import app.support.AppUtils
import app.ui2.mapPoint
import sytelio.CanvasScaleFunction

abstract class ManualAssistFragment(layoutId: String) : BaseFragment(layoutId, 0) {

    lateinit var settingsRepository: SettingsRepository

    @JvmField
    var busy = false

    /**
     * Set from hasContent in enterEditMode and kept across recreation under BUNDLE_CAN_DELETE.
     */
    @JvmField
    var canDeleteNote = false

    lateinit var imageProcessor: ImageProcessor

    /**
     * Enabled exactly while the editor handles are visible; every place that changes
     * handlesVisible also updates it.
     */
    @JvmField
    val restoreStateAction = ManualAssistBackCallback(this, 1)

    /**
     * Enabled by showTouchIndicator and disabled by hideCaptureImage.
     */
    @JvmField
    val loadStateAction = ManualAssistBackCallback(this, 0)

    abstract val canvasView: CanvasView
    abstract val editPresenter: ManualAssistController

    /**
     * Content-space rect that was visible before edit mode; null makes exitEditMode fall back to
     * minScale.
     */
    @JvmField
    var restoreChildRect: RectF? = null

    @JvmField
    var captureImageView: CaptureImageView? = null

    @JvmField
    var editCornersView: ShapeEditorView? = null

    open fun setupStates() {
        // The dispatcher calls the most recently added enabled callback first, so loadStateAction
        // takes precedence over restoreStateAction when both are enabled.
        requireActivity().onBackPressedDispatcher.addCallback(this, restoreStateAction)
        requireActivity().onBackPressedDispatcher.addCallback(this, loadStateAction)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStates()
        restoreChildRect = savedInstanceState?.getParcelable(BUNDLE_CHILD_RECT)
        // With no bundle the current value, false by default, is kept.
        canDeleteNote = savedInstanceState?.getBoolean(BUNDLE_CAN_DELETE, canDeleteNote) ?: canDeleteNote
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears busy along with the view.
        busy = false
    }

    abstract fun updateDeleteVisibility()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_CHILD_RECT, restoreChildRect)
        outState.putBoolean(BUNDLE_CAN_DELETE, canDeleteNote)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The editor is added after the image view, so by default it draws above it.
        captureImageView = CaptureImageView(canvasView.context, null).also {
            it.id = R.id.capture_image_view
            canvasView.addView(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        editCornersView = ShapeEditorView(canvasView.context, this).also {
            it.id = R.id.edit_corners_view
            canvasView.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        with(getCaptureImageView()) {
            manualAssistFragment = this@ManualAssistFragment
        }
        val pxOne = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, view.resources.displayMetrics)
        // pxOne is one dp in pixels; at density 3.0 it is 3, so the new second limit is built from
        // 12.
        canvasView.scaleLimits = canvasView.scaleLimits.copy(second = CanvasScaleFunction(4 * pxOne))

        // The editor may already have handle state here, so the back callback is synced at once
        // rather than left at its default.
        restoreStateAction.isEnabled = getEditCornersView().handlesVisible
        canvasView.canScrollHorizontally = false
        canvasView.canScrollVertically = false

        // The three buttons differ only in the index (0, 1, 2) given to ActionHandler.
        exitButton.let { button ->
            button.setOnClickListener(
                ClickHandler(
                    viewLifecycleOwner.lifecycle,
                    Lifecycle.State.STARTED,
                    ActionHandler(button, this, 0)
                )
            )
        }
        confirmButton.let { button ->
            button.setOnClickListener(
                ClickHandler(
                    viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED,
                    ActionHandler(button, this, 1)
                )
            )
        }
        rotateButton.let { button ->
            button.setOnClickListener(
                ClickHandler(
                    viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED,
                    ActionHandler(button, this, 2)
                )
            )
        }
    }

    abstract val exitButton: ImageButton
    abstract val confirmButton: ImageButton
    abstract val rotateButton: ImageButton

    /**
     * Final, so this resync after view-state restore always runs: the back callback and delete
     * button follow whatever handle state was restored.
     */
    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        restoreStateAction.isEnabled = getEditCornersView().handlesVisible
        if (getEditCornersView().handlesVisible) {
            updateDeleteVisibility()
        }
    }

    /**
     * Requires the fragment view to be a ViewGroup and canvasView.contentView to be non-null.
     */
    open fun enterEditMode(corners: Quadrilateral, hasContent: Boolean) {
        val rootView = view as ViewGroup
        beginDelayedTransition(rootView, createTransition())
        val editView = getEditCornersView()
        editView.visibility = View.VISIBLE

        // Only the first entry flips the flag and enables back handling; re-entering while already
        // editing just moves the corners.
        if (!editView.handlesVisible) {
            editView.handlesVisible = true
            editView.fragment.restoreStateAction.isEnabled = true
        }

        // commitCorners maps these back by dividing each coordinate by the larger image side.
        editView.corner1.scalePointByMax(corners.topLeft, editView.imageWidth, editView.imageHeight)
        editView.corner2.scalePointByMax(corners.topRight, editView.imageWidth, editView.imageHeight)
        editView.corner3.scalePointByMax(corners.bottomRight, editView.imageWidth, editView.imageHeight)
        editView.corner4.scalePointByMax(corners.bottomLeft, editView.imageWidth, editView.imageHeight)
        editView.updateShape()
        editView.invalidate()

        canDeleteNote = hasContent
        updateDeleteVisibility()

        // remember the visible content area so leaving edit mode can restore it
        restoreChildRect = canvasView.run {
            // Edges are the padded viewport when clipToPadding is set, else the full view,
            // converted to content space with the current scale and scroll.
            RectF(
                toContentX(if (clipToPadding) paddingLeft.toFloat() else 0f, currentScale, scrollX),
                toContentY(if (clipToPadding) paddingTop.toFloat() else 0f, currentScale, scrollY),
                toContentX(
                    if (clipToPadding) width.toFloat() - paddingRight else width.toFloat(), currentScale, scrollX
                ),
                toContentY(
                    if (clipToPadding) height.toFloat() - paddingBottom else height.toFloat(), currentScale, scrollY
                )
            )
        }
        with(canvasView) {
            // Raised around the programmatic zoom and centring, and lowered in finally so an
            // exception cannot leave it raised.
            programmaticScrollDepth++
            try {
                val paper = corners.boundingRect()
                val maxDimension = max(contentView!!.width, contentView!!.height).toFloat()
                paper.adjustRect(maxDimension, maxDimension, 0f, 0f)
                // The target area is 75% of the padded viewport on each axis.
                val maxZoom = (width - paddingLeft - paddingRight) * 0.75f
                val maxZoomH = (height - paddingTop - paddingBottom) * 0.75f
                // The axis that limits the fit decides the zoom; e.g. a 1000x1600 viewport gives
                // 750x1200 (ratio 0.625), and a 500x400 paper (ratio 1.25) is width-bound, so the
                // zoom is 750/500 = 1.5.
                val zoom = if (paper.width() / paper.height() > maxZoom / maxZoomH) maxZoom / paper.width() else maxZoomH / paper.height()
                applyZoom(zoom)
                centerOn(paper.centerX(), paper.centerY(), clipToPadding)
            } finally {
                programmaticScrollDepth--
            }
        }

    }

    /**
     * Fade IN animates only appearing targets and Fade OUT only disappearing ones, so this one set
     * serves both entering and leaving edit mode.
     */
    open fun createTransition(): TransitionSet {
        return TransitionSet().also {
            it.ordering = TransitionSet.ORDERING_TOGETHER
            it.addTransition(getCaptureImageView().showTransition)
            val editView = getEditCornersView()
            it.addTransition(TransitionSet().apply {
                ordering = TransitionSet.ORDERING_TOGETHER
                addTransition(Fade(Fade.IN).apply {
                    addTarget(editView)
                })
                addTransition(Fade(Fade.OUT).apply {
                    addTarget(editView)
                })
            })
        }
    }

    open fun exitEditMode() {
        // Returns early when not editing, so repeated exits leave the zoom alone.
        if (!getEditCornersView().handlesVisible) {
            return
        }
        val rootView = view as ViewGroup
        beginDelayedTransition(rootView, createTransition())
        val editView = getEditCornersView()
        editView.visibility = View.INVISIBLE
        if (editView.handlesVisible) {
            editView.handlesVisible = false
            editView.fragment.restoreStateAction.isEnabled = false
        }

        getCaptureImageView().canvas.visibility = View.VISIBLE
        with(canvasView) {
            programmaticScrollDepth++
            try {
                val rect = restoreChildRect
                // Without a remembered rect, for example after recreation with none saved, it
                // zooms out to minScale.
                if (rect == null) {
                    applyZoom(minScale)
                } else {
                    zoomToRect(rect, clipToPadding)
                }
            } finally {
                programmaticScrollDepth--
            }
        }
        // Cleared so a stale rect is not written to the instance state.
        restoreChildRect = null
    }

    /**
     * Swaps the bitmap in both the capture view and the editor's handle view, then resizes the
     * editor to the oriented size so that later corner scaling uses rotated dimensions.
     */
    open fun replaceCapturedImage(capture: OrientedBitmap) {
        getCaptureImageView().setImage(capture, false)
        val editView = getEditCornersView()
        with(editView.handleView) {
            val previous = drawable
            if (previous != null) {
                // The old drawable is removed from the host before the new one is added, so the
                // host never holds both.
                drawableHost.removeDrawable(previous)
            }
            val replacement = CenteredBitmapDrawable(capture)
            drawableHost.addDrawable(replacement, false)
            replacement.setBounds(0, 0, replacement.intrinsicWidth, replacement.intrinsicHeight)
            drawable = replacement
            invalidate()
        }
        with(editView) {
            imageWidth = capture.orientedWidth
            imageHeight = capture.orientedHeight
            updateShape()
            invalidate()
        }
    }

    /**
     * checkNotNull throws IllegalStateException before onViewCreated has run.
     */
    fun getEditCornersView(): ShapeEditorView = checkNotNull(editCornersView)

    fun getCaptureImageView(): CaptureImageView = checkNotNull(captureImageView)

    open fun commitCorners() {
        val cornersView = getEditCornersView()
        val corners = cornersView.run {
            // Gives up when corners are invalid, handles are hidden, or a side is zero (avoiding
            // division by zero); then commitCorners returns and edit mode stays open.
            if (!valid || !handlesVisible || imageWidth == 0 || imageHeight == 0) {
                return@run null
            }
            // Both axes divide by the larger side; e.g. a 3000x2000 image maps a corner at (1500,
            // 1000) to (0.5, 0.333).
            val maxDimension = max(imageWidth, imageHeight)
            val maxF = maxDimension.toFloat()
            normalizeQuad(Quadrilateral(
                corner1.x / maxF, corner1.y / maxF,
                corner2.x / maxF, corner2.y / maxF,
                corner3.x / maxF, corner3.y / maxF,
                corner4.x / maxF, corner4.y / maxF
            ))
        } ?: return
        // The presenter gets the corners before the editor is hidden.
        editPresenter.setCallback(corners)
        exitEditMode()
    }

    /**
     * Places the progress bar at a touch point given relative to the image's larger side, and
     * enables loadStateAction so back presses reach it first.
     */
    fun showTouchIndicator(x: Float, y: Float) {
        loadStateAction.isEnabled = true
        val imageView = getCaptureImageView()
        val drawable = imageView.drawable
        // scale the point by the larger side of the bitmap
        val intrinsic =
            AppUtils.scalePoint(PointF(x, y), drawable.holder?.run { max(orientedHeight, orientedWidth) }?.toFloat() ?: 0f)

        // location of touch point, in containing ImageView coordinates
        val rotatedPoint = PointF()
        drawable.imageMatrix.mapPoint(intrinsic.x, intrinsic.y, rotatedPoint)
        val target = imageView.progressBar
        target.translationX = rotatedPoint.x
        target.translationY = rotatedPoint.y
        // The transition starts before the visibility change so that the change is animated.
        beginDelayedTransition(imageView, imageView.hideTransition)
        target.visibility = View.VISIBLE
    }

    /**
     * Reverses showTouchIndicator: it disables its back callback and fades the progress bar out.
     */
    fun hideCaptureImage() {
        loadStateAction.isEnabled = false
        val imageView = getCaptureImageView()
        beginDelayedTransition(imageView, imageView.hideTransition)
        imageView.progressBar.visibility = View.INVISIBLE
    }

    companion object {
        private const val BUNDLE_CHILD_RECT = "restoreChildRect"
        private const val BUNDLE_CAN_DELETE = "canDeleteNote"
    }
}
