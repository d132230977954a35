package app.events

import app.executors2.ExecutorEvent

/**
 * A camera was chosen or turned: logged as "<id> <label>: <orientation code> <orientation description>".
 */
data class CameraEvent(val camera: Camera, val orientation: Orientation?) : ExecutorEvent() {
    data class Camera(val id: String, val label: String)

    data class Orientation(val code: Int, val description: String)

    override fun tag(): String = "Camera"
}
