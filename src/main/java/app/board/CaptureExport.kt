/*
 * Describes one capture image as a JPEG export. Its name is IMG_ plus the capture id with dashes
 * removed, and its URI holds only that id under captures.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.geo.FolderId

data class CaptureExport(
    val captureUuid: FolderId
) : ExportItem() {
    override fun getName(): String = "IMG_${this.captureUuid.toString().replace("-", "")}"

    override fun getFileType(): FileType = FileType.JPEG

    override fun toUri(): Uri = buildExportUri("captures", this.captureUuid.toString()).build()

    override fun toString(): String = "Capture(captureUuid=$captureUuid)"
}
