/*
 * Animates elevation between scenes and returns no animator when the start and end elevations are
 * equal. A view whose outline is empty or fully transparent is switched to the bounds outline,
 * with translationZ zeroed while the animation runs. The Ref flag then tells
 * OutlineRestoreListener to put back the original provider and translationZ.
 */
package com.quaranix.postit.common.ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.transition.Transition
import kotlin.jvm.internal.Ref
import androidx.transition.TransitionValues
import app.transition.ElevationProperty
import app.transition.OutlineRestoreListener

/**
 * Animates [View.getElevation].
 *
 * Views whose outline is empty or fully transparent temporarily use [ViewOutlineProvider.BOUNDS].
 */
class ElevationTransition : Transition() {

    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values[TRANSITION_PROPERTIES[0]] = transitionValues.view.elevation
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values[TRANSITION_PROPERTIES[0]] = transitionValues.view.elevation
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }

        val startElevation = (startValues.values[TRANSITION_PROPERTIES[0]] as Number).toFloat()
        val endElevation = (endValues.values[TRANSITION_PROPERTIES[0]] as Number).toFloat()

        if (startElevation == endElevation) {
            return null
        }

        val view = endValues.view
        val outlineProvider = view.outlineProvider
        val originalTranslationZ = view.translationZ

        // This flag is read by the listener and is set only when the fallback is applied.
        val outlineRestored = Ref.BooleanRef()

        Outline().run {
            // A null provider leaves the outline empty, so such a view also falls back to the
            // bounds outline.
            outlineProvider?.getOutline(view, this)
            // Shadows are cast from the outline, so an empty or transparent one would hide the
            // change in elevation.
            if (isEmpty || alpha == 0f) {
                // Fall back to the view bounds when the outline is empty or transparent.
                view.outlineProvider = ViewOutlineProvider.BOUNDS
                outlineRestored.element = true
                // translationZ adds to elevation, so zeroing it keeps the shadow at the animated
                // elevation alone.
                view.translationZ = 0f
            }
        }

        // Starts the view at the start elevation, since the end scene already holds the end value.
        view.elevation = startElevation

        return ObjectAnimator.ofFloat(
            view,
            ElevationProperty.ELEVATION,
            startElevation,
            endElevation
        ).apply {
            addListener(OutlineRestoreListener(outlineRestored, view, outlineProvider, originalTranslationZ))
        }
    }

    override fun getTransitionProperties(): Array<String> = TRANSITION_PROPERTIES

    private companion object {
        val TRANSITION_PROPERTIES = arrayOf(
            "com.quaranix.postit:ElevationTransition:elevation"
        )
    }
}
