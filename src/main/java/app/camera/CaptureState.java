/*
 * A Status subclass with nine shared singleton instances and no fields of its own, so these states
 * carry no data and are told apart by reference.
 */
package app.camera;

import status.Status;

public final class CaptureState extends Status {
    public static final CaptureState Idle = new CaptureState();
    public static final CaptureState Opening = new CaptureState();
    public static final CaptureState Opened = new CaptureState();
    public static final CaptureState Previewing = new CaptureState();
    public static final CaptureState Capturing = new CaptureState();
    /**
     * Kind 0 of CameraStateHandler passes this instance to the fragment's onCaptureStateChanged.
     */
    public static final CaptureState Closed = new CaptureState();
    public static final CaptureState Disconnected = new CaptureState();
    public static final CaptureState Unavailable = new CaptureState();
    public static final CaptureState Failed = new CaptureState();
}
