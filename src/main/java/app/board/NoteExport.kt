/*
 * Describes one note image as a JPEG export named IMG_ plus its dash-free id. Its URI holds the
 * note id under notes plus a version parameter, so a new version yields a new URI.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.geo.SyncId
import java.util.UUID

data class NoteExport(
    val uuid: SyncId,
    val version: UUID
) : ExportItem() {
    override fun getName(): String = "IMG_${this.uuid.toString().replace("-", "")}"

    override fun getFileType(): FileType = FileType.JPEG

    override fun toUri(): Uri = buildExportUri("notes", this.uuid.toString())
        .appendQueryParameter("version", this.version.toString())
        .build()

    override fun toString(): String = "Note(uuid=$uuid, version=$version)"
}
