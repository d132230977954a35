package app.export2

import app.board.layout.GroupBoard
import app.board.layout.OverlayController
import app.content.NoteColor
import app.geo.NoteTemplate
import app.geo.TextAlignment
import app.notes2.NoteMiroExportRow
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlin.math.min

suspend fun MiroApi.createStickerWidget(
    authorization: String,
    boardId: String,
    text: String,
    exportService: MiroExportService,
    board: GroupBoard,
    layout: OverlayController,
    template: NoteTemplate,
    wide: Boolean,
    row: NoteMiroExportRow?,
): Any? {
    val origin = board.bounds
    val bounds = layout.bounds
    // Note bounds are relative to their group, so the group offset is added back; a note without a
    // group throws here.
    val groupLeft = layout.group!!.bounds.left
    val x = MiroExportService.scaleToPixels(h4_2.u(bounds) + groupLeft - origin.left)
    val groupTop = layout.group!!.bounds.top
    val y = MiroExportService.scaleToPixels(h4_2.w(bounds) + groupTop - origin.top)
    val size = template.size
    // 76.2 mm is the reference note edge
    val scale = min(size.width, size.height) / 76.2f
    val width = if (wide) 350 else 199
    val height = 228
    // Custom color wins over the preset color; without a row the default yellow is used, then
    // snapped to the nearest color Miro offers.
    val color = row?.customColor
        ?: row?.color
        ?: NoteColor.MMM_YELLOW.argb
    val backgroundColor = MiroRequests.BackgroundColor.closestColor(color)
    val alignX = when (row?.textAlignment) {
        TextAlignment.LEFT -> MiroRequests.TextAlign.LEFT
        TextAlignment.RIGHT -> MiroRequests.TextAlign.RIGHT
        // Missing alignment is treated as centered.
        TextAlignment.CENTER, null -> MiroRequests.TextAlign.CENTER
    }
    val style = MiroRequests.CreateWidget.Sticker.Style(
        backgroundColor,
        MiroRequests.FontFamily.OpenSans,
        999,
        alignX,
        MiroRequests.TextAlignVertical.MIDDLE,
    )
    return this.createWidget(authorization, boardId, MiroRequests.CreateWidget.Sticker(text, x, y, scale, width, height, style))
}
