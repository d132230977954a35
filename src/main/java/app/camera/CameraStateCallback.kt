/*
 * Maps camera2 device state callbacks onto a CameraEvent channel and shares the opened device with
 * openCameraDevice through a mutable reference cell. Disconnect, error and close each clear that
 * reference and close the channel, which ends the producer's awaitClose.
 */
package app.camera

import android.hardware.camera2.CameraDevice
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import timber.log.Timber

/**
 * Forwards the state of a camera device to [target] and keeps the opened device in [deviceHolder].
 */
class CameraStateCallback(
    private val target: ProducerScope<CameraEvent>,
    private val deviceHolder: Ref.ObjectRef<CameraDevice?>
) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        Timber.d("Camera opened")

        // An inactive producer has already run awaitClose, which could not see this device, so the
        // device is closed here instead of stored.
        if (target.isActive) {
            deviceHolder.element = camera
            target.trySend(CameraOpened(camera))
        } else {
            // Nobody is listening anymore, release the device
            camera.close()
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        Timber.d("Camera disconnected")

        // Cleared before the channel closes so awaitClose does not close the device again; it is
        // closed explicitly below.
        deviceHolder.element = null
        target.trySend(CameraClosedEvent.Instance)
        target.close()
        camera.close()
    }

    override fun onError(camera: CameraDevice, error: Int) {
        Timber.d("Camera error %d", error)

        deviceHolder.element = null
        target.trySend(CameraError(error))
        target.close()
        camera.close()
    }

    override fun onClosed(camera: CameraDevice) {
        Timber.d("Camera closed")

        deviceHolder.element = null
        target.close()
    }
}
