/*
 * Describes the debug image of one OCR request as a PNG export. The URI puts image under the
 * request id in ocr-requests and adds a version, and the name shows the request id in parentheses.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.geo.ClientId
import java.util.UUID

data class OcrDebugImageExport(
    val requestUuid: ClientId,
    val version: UUID
) : ExportItem() {
    override fun getName(): String = "OCR Debug Image ($requestUuid)"

    override fun getFileType(): FileType = FileType.PNG

    override fun toUri(): Uri = buildExportUri("ocr-requests", this.requestUuid.toString(), "image")
        .appendQueryParameter("version", this.version.toString())
        .build()

    override fun toString(): String = "OcrDebugImage(requestUuid=$requestUuid, version=$version)"
}
