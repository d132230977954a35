/*
 * Fades the start view out over the scene and ignores the end state. Both capture passes record
 * the view's screen position. createAnimator moves the start view into the scene root's overlay
 * and, if the view was detached, places it back at its captured screen position. It then animates
 * the view's alpha to 0, and OverlayRestoreListener is given the original parent and child index.
 */
package com.quaranix.postit.common.ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import app.transition.OverlayRestoreListener

/**
 * Fade-out transition that animates the start view inside the overlay of the scene root.
 */
class CustomFade : Transition() {
    override fun captureEndValues(transitionValues: TransitionValues) {
        val screenPosition = IntArray(2)
        transitionValues.view.getLocationOnScreen(screenPosition)
        transitionValues.values[PROPNAME_SCREEN_POSITION] = screenPosition
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        val screenPosition = IntArray(2)
        transitionValues.view.getLocationOnScreen(screenPosition)
        transitionValues.values[PROPNAME_SCREEN_POSITION] = screenPosition
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null || startValues.view == null) {
            return null
        }

        val view = startValues.view
        val attachedToWindow = view.isAttachedToWindow
        // The parent and index are read before the overlay add, because that add removes the view
        // from its parent.
        val parent = (view.parent as? ViewGroup)
        val indexOfChild = parent?.indexOfChild(view) ?: -1
        val sceneRootOverlay = sceneRoot.overlay

        // Adding a view to the overlay moves it on top of [sceneRoot]
        sceneRootOverlay.add(view)

        // A detached view's layout position no longer matches where it was seen, so it is offset
        // to its captured screen position.
        if (!attachedToWindow) {
            val locationInWindow = IntArray(2)
            sceneRoot.getLocationOnScreen(locationInWindow)
            val sceneLeft = locationInWindow[0]
            val sceneTop = locationInWindow[1]

            // It's not attached, so we'll need to put it in the captured position so
            // that it doesn't jump around
            val startScreen = startValues.values[PROPNAME_SCREEN_POSITION] as IntArray
            val startLeft = startScreen[0]
            val startTop = startScreen[1]

            val leftScrollOffset = (view.parent as ViewGroup).scrollX
            val topScrollOffset = (view.parent as ViewGroup).scrollY

            // Example: start x 300, scene root x 100, no scroll and view.left 50 give dL = 150.
            // That puts the view at left 200 inside the scene root, which is screen x 300.
            val dL = startLeft - sceneLeft + leftScrollOffset - view.left
            val dT = startTop - sceneTop + topScrollOffset - view.top

            view.offsetLeftAndRight(dL)
            view.offsetTopAndBottom(dT)
        }

        // This single-value form fades from the view's current alpha to 0.
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f)

        animator.addListener(OverlayRestoreListener(sceneRoot, view, parent, indexOfChild))

        return animator
    }

    private companion object {
        private const val PROPNAME_SCREEN_POSITION =
            "com.postit.mmm:CustomFade:screenPosition"
    }

}
