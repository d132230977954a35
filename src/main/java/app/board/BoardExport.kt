/*
 * Describes the export of one board in a chosen format. getFileType maps each ViewMode to exactly
 * one FileType, and toUri encodes the board id, name, format constant and version into an export
 * URI under boards.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.board.export.ViewMode
import app.geo.ItemId
import java.util.UUID

data class BoardExport(
    val boardUuid: ItemId,
    val boardName: String,
    val format: ViewMode,
    val version: UUID = UUID.randomUUID()
) : ExportItem() {
    override fun getName(): String = this.boardName

    override fun getFileType(): FileType {
        return when (this.format) {
            ViewMode.POST_IT_ARCHIVE -> FileType.POSTIT
            ViewMode.TXT -> FileType.TXT
            ViewMode.PDF -> FileType.PDF
            ViewMode.POWERPOINT -> FileType.PPTX
            ViewMode.EXCEL -> FileType.XLSX
            ViewMode.IMAGE -> FileType.PNG
            ViewMode.ZIP -> FileType.ZIP
        }
    }

    override fun toUri(): Uri {
        // The version defaults to a fresh random UUID for each instance. Two exports of the same
        // board and format therefore give different URIs and are unequal, unless a version is
        // passed in.
        return buildExportUri("boards", this.boardUuid.toString())
            .appendQueryParameter("name", this.boardName)
            .appendQueryParameter("format", this.format.getConstant())
            .appendQueryParameter("version", this.version.toString())
            .build()
    }

    override fun toString(): String =
        "Board(boardUuid=$boardUuid, boardName=$boardName, format=$format, version=$version)"
}
