package app.navigation

import kotlinx.parcelize.Parcelize

/** The capture screen asks the board to start it again (BoardResultHandler relaunches the capture). */
@Parcelize
object CaptureWorkerImpl : CreationEvent()
