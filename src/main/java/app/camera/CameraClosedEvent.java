/*
 * A stateless CameraEvent with one shared Instance, so handlers can compare it by reference.
 */
package app.camera;

public final class CameraClosedEvent extends CameraEvent {
    public static final CameraClosedEvent Instance = new CameraClosedEvent();
}
