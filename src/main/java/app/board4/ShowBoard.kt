package app.board4

import ids.BoardUuid
import ids.CaptureUuid
import kotlinx.parcelize.Parcelize
import app.navigation.CaptureTransitionData

/**
 * Navigation target that opens a board, optionally with a freshly created capture and its
 * transition data.
 */
@Parcelize
data class ShowBoard(
    override val boardUuid: BoardUuid,
    val createdCaptureUuid: CaptureUuid?,
    val captureTransitionData: CaptureTransitionData?
) : BoardDestination()
