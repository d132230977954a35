/*
 * Reacts to each phase that a picture-taking flow emits. It ignores start-up, shows the capture
 * error toast when the preview reports running, and buzzes the vibrator when the preview stops. On
 * success it hands the image to a save task launched in the view model's scope. It keeps no state
 * beyond the fragment and the start timestamp used for the timing log.
 */
package app.capture2

import android.os.SystemClock
import android.os.VibrationEffect
import app.camera.CaptureSuccess
import app.camera.Phase
import app.camera.PreviewPhase
import android.widget.Toast
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class CaptureStateCollector(
    private val fragment: CaptureFragment,
    private val startTime: Long
) : FlowCollector<Phase> {
    override suspend fun emit(value: Phase) {
        when (value) {
            PreviewPhase.Starting -> return
            PreviewPhase.Running -> {
                Toast.makeText(fragment.requireContext(), R.string.capture_captureError, Toast.LENGTH_SHORT).show()
            }

            PreviewPhase.Stopping -> {
                // The shutter has fired.
                fragment.vibrator?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                return
            }

            is CaptureSuccess -> {
                // startTime must come from SystemClock.elapsedRealtime() for this difference to be
                // a duration; for example, 1200 and then 1450 logs 250ms.
                Timber.d("Picture taken in ${SystemClock.elapsedRealtime() - startTime}ms")
                val state = fragment.viewModel

                val closer = value.image
                // The image is closed once the save task is done with it, unless the view model
                // retains images.
                state.startedScope().launch(Dispatchers.Main) {
                    try {
                        PhotoSaveTask(closer, state, value.metadata).run()
                    } finally {
                        // retainsImage is read only after the save task has finished, so its value
                        // at that moment decides whether the image is closed.
                        if (!state.retainsImage) {
                            closer.close()
                        }
                    }
                }

                return
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
