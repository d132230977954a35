/*
 * Carries out one of three UI follow-ups as a Runnable, chosen by kind, with target cast to the
 * type that kind expects. The follow-ups are hiding a container fragment's overlay, clearing a
 * board fragment's preview image before starting a deferred task, or configuring an animation on a
 * note group's view.
 */
package app.board4

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.library.SuspendTaskRunner
import app.notes.util.FragmentUtils
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment

class BoardRunnable(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val instance = target as BoardContainerFragment
                val rootView = instance.view
                // Does nothing once the fragment has no view.
                if (rootView != null) {
                    val overlayView = instance.binding.overlay
                    overlayView.visibility = View.GONE
                }

            }

            1 -> {
                val fragment = target as BoardFragment
                if (FragmentUtils.run { fragment.isViewCreated }) {
                    fragment.binding.previewImage.visibility = View.GONE
                    fragment.binding.previewImage.setImageDrawable(null)
                    // launchWhenStarted holds the task until the fragment's lifecycle is at least
                    // STARTED.
                    fragment.lifecycleScope.launchWhenStarted(SuspendTaskRunner(13, fragment))
                }
            }
            else -> {
                val instance = target as BoardNoteLayout
                val animation = instance.noteView.animate()
                UiUtils.scale(animation, 1f)
                animation.interpolator = Interpolators.STANDARD
                // The animation runs for 500 ms after a 200 ms delay, using the standard
                // interpolator.
                animation.setDuration(500)
                animation.startDelay = 200
            }
        }
    }
}
