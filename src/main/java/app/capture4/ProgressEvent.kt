package app.capture4

/**
 * Progress of a capture being loaded for its preview: still under way ([ActiveState]), failed
 * ([ErrorState]) or done ([CaptureSuccess]).
 */
abstract class ProgressEvent
