/*
 * Cross-fades a view between bitmaps of its start and end states. Both capture passes snapshot the
 * view at the size it is drawn on screen and store the bitmap in the transition values.
 * createAnimator wraps both bitmaps and the two corner radii in a CrossFadeDrawable and registers
 * an EntityMapper listener on this transition. It then returns a 0-to-1 ValueAnimator whose
 * updates go to CrossFadeUpdateListener, and it creates no animator if either bitmap is missing.
 */
package com.quaranix.postit.common.ui.transition

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import android.view.ViewGroup
import androidx.transition.Transition
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.google.android.gms.internal.measurement.ViewGeometry
import mathutils.MathUtils
import transitions.EntityMapper
import androidx.transition.TransitionValues
import app.transition.CrossFadeDrawable
import app.transition.CrossFadeUpdateListener
import transitionviews.RotatableView
import transitionviews.SnapshotView

/**
 * A fade transition that shows two different images between the start and end state.
 */
class CrossFadeTransition(
    private val startRadius: Int,
    private val endRadius: Int
) : Transition() {

    private val tempBounds = Rect()
    private val tempBoundsF = RectF()

    init {
        setInterpolator(Interpolators.DEFAULT)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureBitmap(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureBitmap(transitionValues)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }

        val view = endValues.view
        // Capture is skipped for views that are not laid out or have zero size, so either bitmap
        // may be absent.
        val targetBitmap = startValues.values[TRANSITION_PROPERTIES[0]] as Bitmap? ?: return null
        val overlayBitmap = endValues.values[TRANSITION_PROPERTIES[0]] as Bitmap? ?: return null

        val drawable = CrossFadeDrawable(
            view,
            startRadius,
            targetBitmap,
            endRadius,
            overlayBitmap
        )

        // The listener is added to the transition itself, once for each animated view.
        addListener(EntityMapper(
            endValues,
            drawable,
            targetBitmap,
            overlayBitmap
        ))

        return ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(CrossFadeUpdateListener(drawable, view, this@CrossFadeTransition))
        }
    }

    override fun getTransitionProperties(): Array<String> = TRANSITION_PROPERTIES

    /**
     * Returning true makes createAnimator run for every start and end pair instead of comparing
     * the captured values first.
     */
    override fun isTransitionRequired(startValues: TransitionValues?, endValues: TransitionValues?): Boolean {
        // Always required, regardless of whether the captured values differ.
        return true
    }

    private companion object {
        val TRANSITION_PROPERTIES = arrayOf(
            "CrossFadeTransition:bitmap",
            "CrossFadeTransition:transitionBounds"
        )

        /**
         * Captures a bitmap of the view, scaled to its size on screen.
         */
        fun captureBitmap(transitionValues: TransitionValues) {
            // A bitmap with zero width or height cannot be created, so such views are skipped.
            if (!transitionValues.view.isLaidOut ||
                transitionValues.view.width == 0 ||
                transitionValues.view.height == 0) return

            val transitionBounds = RectF().apply {
                ViewGeometry.getDrawnBounds(transitionValues.view, this)
            }

            val rotatableView = transitionValues.view as? RotatableView
            val viewBounds = if (rotatableView != null) {
                RotatableView.getRotatedBounds(rotatableView)
            } else {
                RectF(
                    0f,
                    0f,
                    transitionValues.view.width.toFloat(),
                    transitionValues.view.height.toFloat()
                )
            }

            // The drawn size is scaled by how much the view bounds differ from the view's own
            // size. Example: a plain 200x100 view drawn at 100x50 gives 100 × 200 / 200 = 100 by
            // 50, so the bitmap is 100x50.
            val scaleWidth = MathUtils.roundToInt(transitionBounds.width() * viewBounds.width() / transitionValues.view.width)
            val scaleHeight = MathUtils.roundToInt(transitionBounds.height() * viewBounds.height() / transitionValues.view.height)

            // Rounding can still give zero for very small drawn sizes.
            if (scaleWidth == 0 || scaleHeight == 0) return

            val bitmap = (transitionValues.view as? SnapshotView)?.snapshot(Size(scaleWidth, scaleHeight)) ?: run {
                Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888).apply {
                    Canvas(this).run {
                        // Maps the view bounds onto the bitmap: in the example both scales are
                        // 0.5, and the translate moves the top-left corner of the bounds to the
                        // bitmap's origin.
                        val widthScale = width.toFloat() / viewBounds.width()
                        val heightScale = height.toFloat() / viewBounds.height()
                        scale(widthScale, heightScale)
                        translate(-viewBounds.left, -viewBounds.top)
                        transitionValues.view.draw(this)
                    }
                }
            }

            transitionValues.values[TRANSITION_PROPERTIES[0]] = bitmap
        }
    }
}
