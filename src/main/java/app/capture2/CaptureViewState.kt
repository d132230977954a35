package app.capture2

import android.content.Intent
import com.quaranix.postit.feature.capture.CaptureFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The camera screen's state that its capture tasks read: the fragment, the worker that saves the
 * photo, and where the flow goes once a photo is saved.
 */
class CaptureViewState(
    val fragment: CaptureFragment,
    val worker: CameraSettingsProvider,
) {
    /** A saved photo opens the capture preview. */
    val navigateToResult: Boolean = true

    /** Camera images stay open until the save task has written them. */
    val retainsImage: Boolean = true

    /** A demo capture is taken of the demo picture shown over the camera. */
    val isDemo: Boolean
        get() = fragment.binding.cameraView.preview != null

    /** Where the back action goes instead of closing the screen, when its caller gave one. */
    val returnIntent: Intent?
        get() = fragment.args.intent

    /** The sensor sensitivity (ISO) of the camera's last preview frame. */
    @Volatile
    var iso: Int = 0

    fun view(): CaptureFragment = fragment

    fun startedScope(): CoroutineScope = fragment.startedScope
}
