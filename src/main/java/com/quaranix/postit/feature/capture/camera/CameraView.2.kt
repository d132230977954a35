package com.quaranix.postit.feature.capture.camera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.os.Build
import camera.support.CameraState
import camera.support.cameraFlow
import camera.support.previewProcessingSize
import camera.support.sessionFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import s.b.k.n

/**
 * Each value from the session flow starts a fresh camera loop; a false value reports the closed
 * session and waits for the next one without opening the camera.
 */
private suspend fun CoroutineScope.startCameraSession(
    characteristics: CameraCharacteristics,
    cameraId: String
) {
    // Preview processing is skipped on emulators and on legacy camera hardware.
    val previewProcessingSurface = onPreviewFrame
        ?.takeUnless {
            // These model and manufacturer checks only skip preview processing; capture through
            // the JPEG reader still runs on these devices.
            Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion")
        }
        ?.takeUnless {
            characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL] ==
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        }
        ?.let {
            createPreviewProcessingSurface(
                previewProcessingScope,
                3,
                characteristics.previewProcessingSize(),
                it
            )
        }

    // The reader holds one image at a time, so each capture result must be closed in the listener
    // before the next one can arrive.
    val imageReader = ImageReader.newInstance(captureSize.width, captureSize.height, ImageFormat.JPEG, 1)
    imageReader.setOnImageAvailableListener({ onCaptureImageAvailable(it) }, cameraHandler)

        camera_session@
        for (session in produce(block = sessionFlow(cameraId, cameraManager, cameraHandler))) {
            if (!session) {
                withContext(Dispatchers.Main) {
                    onSessionClosed()
                }

                continue@camera_session
            }

            var scope: CoroutineScope? = null

            // The conflated channel keeps only the newest camera state, so a slow main-thread
            // callback skips intermediate states.
            for (device: CameraState in produce(capacity = CONFLATED, block = cameraFlow(cameraManager, cameraId, cameraHandler))) {
                when (device) {
                    CameraState.Opened -> {
                        withContext(Dispatchers.Main) {
                            onCameraOpen()
                        }
                    }

                    is CameraState.Failure -> {
                        withContext(Dispatchers.Main) {
                            onCameraError(device)
                        }
                    }

                    is CameraState.Closed -> {
                        withContext(Dispatchers.Main) {
                            onCameraClosed()
                        }

                        // A capture session is started only after a Closed state, in its own
                        // scope; it is cancelled once the camera flow ends for this session.
                        scope = n.O(this)
                        scope.launch {
                            createCaptureSession(device, previewProcessingSurface, imageReader)
                        }
                    }
                }
            }

            // Scope stays null when no Closed state arrived, so no close callback fires.
            scope?.let {
                withContext(Dispatchers.Main) {
                    onCaptureSessionClosed()
                }
                it.cancel()
            }
        }
}
