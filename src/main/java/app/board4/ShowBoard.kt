/*
 * Parcelable board input that opens a board, optionally with the capture just created and its
 * capture transition data.
 */
package app.board4

import app.geo.FolderId
import app.geo.ItemId
import kotlinx.parcelize.Parcelize
import app.navigation.CaptureTransitionData
import app.navigation.BoardInput

@Parcelize
data class ShowBoard(
    override val boardUuid: ItemId,
    val createdCaptureUuid: FolderId?,
    val captureTransitionData: CaptureTransitionData?
) : BoardInput()
