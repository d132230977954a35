package com.quaranix.postit.feature.whatsnew

import android.view.View
import android.view.ViewGroup
import androidx.transition.Fade
import androidx.transition.TransitionManager
import app.library.TransitionCallback
import app.navigation.Arguments
import kotlinx.coroutines.delay
import navigation.navArgs

/** The what's-new intro: after the screen's delay, header texts and content come in one by one. */
object ViewTransitions {
    private const val STEP_MS = 80L
    private const val DURATION_MS = 300L

    /** Animates the views in and enables [root] again at the end, so touches reach it. */
    suspend fun runSequence(root: ViewGroup, fragment: WhatsNewFragment, contentViews: List<View>) {
        delay((navArgs(fragment) as Arguments).animationDelay)
        val binding = fragment.binding
        for (text in listOf(binding.title, binding.subtitle)) {
            text.visibility = View.VISIBLE
            text.animate().translationY(0f).setDuration(DURATION_MS)
            delay(STEP_MS)
        }
        // The divider fades in; then the header's confetti starts (TransitionCallback kind 5).
        TransitionManager.beginDelayedTransition(root, Fade().addTarget(binding.divider).addListener(TransitionCallback(5, fragment)))
        binding.divider.visibility = View.VISIBLE
        for (view in contentViews) {
            view.visibility = View.VISIBLE
            view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS)
            delay(STEP_MS)
        }
        root.isEnabled = true
    }
}
