package app.camera

/**
 * What a camera device reports while it is opened: [CameraOpened], [CameraClosedEvent] or
 * [CameraError].
 */
abstract class CameraEvent
