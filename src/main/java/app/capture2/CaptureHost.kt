package app.capture2

/** The screen under the demo dialog: it shows the demo picture in place of the camera. */
interface CaptureHost {
    fun startDemo()
}
