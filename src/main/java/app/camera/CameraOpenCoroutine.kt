/*
 * Wraps the camera2 availability and device-open callbacks as channel producers. Each function
 * registers a callback that writes into its own ProducerScope, then suspends in awaitClose until
 * the channel closes. It then unregisters the callback or closes the opened device.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import app.content.ErrorReporter.Companion.reportError

suspend fun ProducerScope<Boolean>.openCameraAvailability(
    manager: CameraManager,
    handler: Handler,
    cameraId: String
) {
    val callback = CameraAvailabilityCallback(cameraId, this)
    manager.registerAvailabilityCallback(callback, handler)
    awaitClose { manager.unregisterAvailabilityCallback(callback) }
}

suspend fun ProducerScope<CameraEvent>.openCameraDevice(
    manager: CameraManager,
    handler: Handler,
    cameraId: String
) {
    // Set by CameraStateCallback when the device opens, so awaitClose can close it; stays null if
    // opening failed.
    val device = Ref.ObjectRef<CameraDevice?>()
    val callback = CameraStateCallback(this, device)

    try {
        manager.openCamera(cameraId, callback, handler)
    } catch (exception: CameraAccessException) {
        reportError(exception)
        // A synchronous openCamera failure is sent as CameraError(-1), and closing the channel
        // lets awaitClose return at once.
        trySend(CameraError(-1))
        close()
    } catch (exception: IllegalArgumentException) {
        reportError(exception)
        trySend(CameraError(-1))
        close()
    }

    awaitClose { device.element?.close() }
}
