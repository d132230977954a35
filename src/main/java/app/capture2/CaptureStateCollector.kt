package app.capture2

import android.os.SystemClock
import app.archive.LambdaDispatcher
import app.camera.CaptureSuccess
import app.camera.Phase
import app.camera.PreviewPhase
import app.scope.startedScope
import com.google.android.gms.internal.measurement.a4_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.CaptureLaunchAction
import kotlinx.coroutines.launch
import up.o1_2
import xp.FlowCollector
import timber.log.Timber

internal class CaptureStateCollector(
    private val fragment: CaptureFragment,
    private val startTime: Long
) : FlowCollector<Phase> {
    /**
     * Starting is ignored. Running shows the capture error text. Stopping starts the capture job.
     * CaptureSuccess saves the photo. Any other phase throws.
     */
    override suspend fun emit(value: Phase) {
        val fragment = fragment
        when (value) {
            PreviewPhase.Starting -> return
            PreviewPhase.Running -> {
                a4_2.y(fragment.requireContext(), R.string.capture_captureError)
            }

            PreviewPhase.Stopping -> {
                fragment.vibrator.vibrate()
                val job = fragment.viewCreatedScope.launch(
                    block = CaptureLaunchAction(fragment, null)
                )
                // The job is kept on the fragment, and the completion handler is also handed the
                // same job.
                fragment.captureJob = job
                val onCompletion = LambdaDispatcher(fragment, 3, job)
                job.invokeOnCompletion(onCompletion)
                return
            }

            is CaptureSuccess -> {
                // The elapsed time is only meaningful if startTime was read from
                // SystemClock.elapsedRealtime().
                Timber.d("Picture taken in ${SystemClock.elapsedRealtime() - startTime}ms")
                val state = fragment.viewModel

                val closer = value.image
                // The image is closed at once unless the view model retains images. The save task
                // still receives it either way.
                if (!state.retainsImage) {
                    closer.close()
                }

                state.startedScope().launch(
                    o1_2.p,
                    block = PhotoSaveTask(closer, state, value.metadata, null)
                )

                return
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
