package app.export2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService

suspend fun MiroApi.createTextWidget(
    authorization: String,
    boardId: String,
    group: NoteGroup,
    exportService: MiroExportService,
    board: GroupBoard,
): Any? {
    val origin = board.bounds
    val groupBounds = group.bounds
    // Unnamed groups fall back to a localized placeholder label.
    val name = group.name ?: exportService.getString(R.string.export_miroUnnamedGroup_label)
    // Positions are relative to the board's top-left, so the board origin maps to zero.
    val x = MiroExportService.scaleToPixels(h4_2.u(groupBounds) - origin.left)
    // Label sits slightly above the group
    val y = MiroExportService.scaleToPixels(groupBounds.top - 20.0f - origin.top)
    val style = MiroRequests.CreateWidget.Text.Style(fontSize = 48, textAlign = MiroRequests.TextAlign.CENTER)
    return this.createWidget(authorization, boardId, MiroRequests.CreateWidget.Text(name, x, y, style = style))
}
