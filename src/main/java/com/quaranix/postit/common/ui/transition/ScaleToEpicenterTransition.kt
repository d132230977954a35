/*
 * Animates a view appearing or disappearing as a zoom between the transition's epicenter rectangle
 * and boardRect, both treated as screen coordinates. Both visibility callbacks hand off to
 * createScaleAnimator, which derives one scale factor and one translation from the two rectangles.
 * It then plays scale, translation and alpha together, and plays them in reverse when the view
 * disappears. The view's pivot is placed at the epicenter's center relative to the view's captured
 * screen location, so the scaling happens about that point.
 */
package com.quaranix.postit.common.ui.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.transition.Visibility
import app.animation2.SCALE_TAG_KEY
import viewutil.setScale
import androidx.transition.TransitionValues
import app.transition.SlideFadeCancelListener

/**
 * A [Visibility] transition that scales, moves and fades the view between the transition's epicenter and
 * [boardRect].
 */
class ScaleToEpicenterTransition(val boardRect: RectF) : Visibility() {

    /**
     * Visibility may pass null for one side, so the start values are used when present and the end
     * values otherwise; if both are null the non-null assertion throws.
     */
    override fun onAppear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator? =
        createScaleAnimator(view, startValues ?: endValues!!, true)

    override fun onDisappear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator? =
        createScaleAnimator(view, startValues ?: endValues!!, false)

    private fun createScaleAnimator(view: View, values: TransitionValues, appear: Boolean): AnimatorSet? {
        // If the board is empty, don't do any animation.
        if (boardRect.isEmpty) {
            // Returning null makes the transition skip animating this view.
            return null
        }

        // Get epicenter
        val epicenter = epicenter ?: return null
        // Rejects an epicenter with no area, since the ratio below divides by its height.
        if (epicenter.isEmpty || epicenter.width() <= 0 || epicenter.height() <= 0) {
            return null
        }

        // Get location on screen.
        val location = values.values["android:visibility:screenLocation"] as IntArray
        val epicenterRatio = epicenter.width().toFloat() / epicenter.height()
        // The factor lets the epicenter cover the board along the dimension where the board is
        // relatively larger. A 100x50 epicenter (ratio 2) against a 400x100 board (ratio 4) uses
        // widths and gives 4, while a 400x400 board (ratio 1) uses heights and gives 8.
        val boardRatio = boardRect.width() / boardRect.height()

        // Compute scale
        val initialFactor = (if (boardRatio > epicenterRatio) boardRect.width() / epicenter.width() else boardRect.height() / epicenter.height())

        // Compute pivot and translation
        view.pivotX = epicenter.exactCenterX() - location[0]
        // Pivots are in the view's own coordinates. An epicenter centered at (300, 500) on a view
        // located at (100, 200) gives pivot (200, 300).
        view.pivotY = epicenter.exactCenterY() - location[1]
        // This translation moves the epicenter's center onto the board's center; at scale 1 and
        // zero translation the view is in its laid-out place.
        val finalTranslationX = boardRect.centerX() - epicenter.exactCenterX()
        val finalTranslationY = boardRect.centerY() - epicenter.exactCenterY()

        // Define animation parameters
        val set: AnimatorSet
        if (appear) {
            // The view is put into its zoomed, offset, transparent start state before the animator
            // runs.
            setScale(view, initialFactor)
            view.translationX = finalTranslationX
            view.translationY = finalTranslationY
            view.alpha = 0f

            set = AnimatorSet()
            // Runs from the board-covering state back to scale 1, zero translation and full alpha.
            set.playTogether(
                ObjectAnimator.ofFloat(view, SCALE_TAG_KEY, initialFactor, 1f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, finalTranslationX, 0f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, finalTranslationY, 0f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
            )
        } else {
            // Disappear
            set = AnimatorSet()
            // This is the reverse path, from the laid-out state out to the zoomed, offset,
            // transparent state.
            set.playTogether(
                ObjectAnimator.ofFloat(view, SCALE_TAG_KEY, 1f, initialFactor),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, finalTranslationX),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, finalTranslationY),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
            )
        }
        // The listener receives the same factor and offsets that the animators use.
        set.addListener(SlideFadeCancelListener(view, appear, initialFactor, finalTranslationX, finalTranslationY))

        return set
    }
}
