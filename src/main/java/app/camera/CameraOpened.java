/*
 * A CameraEvent that holds the CameraDevice it reports, stored as passed in and never replaced.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;

public final class CameraOpened extends CameraEvent {
    public final CameraDevice device;

    public CameraOpened(CameraDevice cameraDevice) {
        this.device = cameraDevice;
    }
}
