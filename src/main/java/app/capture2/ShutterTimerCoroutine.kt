/*
 * For kind 0, runs the shutter step of capture: it takes a picture and collects the resulting
 * phases until the flow completes.
 */
package app.capture2

import com.quaranix.postit.feature.capture.CaptureFragment

internal class ShutterTimerCoroutine(
    private val kind: Int,
    private val timeoutMs: Long,
    private val target: Any
) {
    suspend fun runTimer() {
        when (kind) {
            0 -> {
                val fragment: CaptureFragment = target as CaptureFragment
                try {
                    val cameraView = fragment.binding.cameraView
                    val preview = cameraView.preview
                    // The preview's own takePicture is used when a preview exists; otherwise the
                    // camera view takes the picture.
                    val flow = when {
                        preview != null -> preview.takePicture()
                        else -> cameraView.takePicture()
                    }
                    // timeoutMs is passed as the collector's startTime, which the collector
                    // subtracts from SystemClock.elapsedRealtime().
                    flow.collect(
                        CaptureStateCollector(
                            fragment,
                            timeoutMs
                        )
                    )
                } finally {
                    // Cleared in finally, so the flag resets even when taking the picture throws
                    // or the coroutine is cancelled.
                    fragment.isCapturing = false
                }
            }

            // The other kinds (Miro's request throttle, pointer-input timeouts) are other lambdas
            // under this class: ShutterTimerCoroutineRest.kt.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
