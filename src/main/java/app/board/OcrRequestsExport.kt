/*
 * Describes a board's OCR requests as a HAR export named after the board. The URI places
 * ocr-requests under the board id in boards and carries the board name and a version. Unlike in
 * BoardExport, the caller must always supply the version.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.geo.ItemId
import java.util.UUID

data class OcrRequestsExport(
    val boardUuid: ItemId,
    val boardName: String,
    val version: UUID
) : ExportItem() {
    override fun getName(): String = "$boardName - OCR Requests"

    override fun getFileType(): FileType = FileType.HAR

    override fun toUri(): Uri = buildExportUri("boards", this.boardUuid.toString(), "ocr-requests")
        .appendQueryParameter("name", this.boardName)
        .appendQueryParameter("version", this.version.toString())
        .build()

    override fun toString(): String =
        "OcrRequests(boardUuid=$boardUuid, boardName=$boardName, version=$version)"
}
