/*
 * Turns availability events for one camera id into a channel of true/false changes, skipping other
 * ids and any repeat of the last value sent.
 */
package app.camera

import android.hardware.camera2.CameraManager
import kotlinx.coroutines.channels.ProducerScope

class CameraAvailabilityCallback(
    private val cameraId: String,
    private val target: ProducerScope<Boolean>
) : CameraManager.AvailabilityCallback() {
    /**
     * Null until the first event, so the first report of either state is always sent.
     */
    private var lastAvailable: Boolean? = null

    override fun onCameraAvailable(id: String) {
        if (id != this.cameraId) return

        if (lastAvailable != true) {
            lastAvailable = true
            target.trySend(true)
        }
    }

    override fun onCameraUnavailable(id: String) {
        if (id != this.cameraId) return

        if (lastAvailable != false) {
            lastAvailable = false
            target.trySend(false)
        }
    }
}
