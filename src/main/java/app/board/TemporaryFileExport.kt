/*
 * Describes an already written temporary file as an export. Unlike the other items, it stores its
 * display name and file type directly. toUri puts the temp file name in the path and adds the base
 * name, display name, mime type and default extension as query parameters.
 */
package app.board

import android.net.Uri
import app.board.export.FileType

data class TemporaryFileExport(
    val tempFileName: String,
    @get:JvmName("displayNameValue") val displayName: String,
    @get:JvmName("fileTypeValue") val fileType: FileType,
    val baseFileName: String
) : ExportItem() {
    override fun getName(): String = this.baseFileName

    override fun getDisplayName(): String = this.displayName

    override fun getFileType(): FileType = this.fileType

    override fun toUri(): Uri {
        return buildExportUri("file", this.tempFileName)
            .appendQueryParameter("base-file-name", this.baseFileName)
            .appendQueryParameter("name", this.displayName)
            .appendQueryParameter("mime", this.fileType.mime.toString())
            .appendQueryParameter("ext", this.fileType.defaultFileExtension)
            .build()
    }

    override fun toString(): String =
        "TemporaryFile(tempFileName=$tempFileName, displayName=$displayName, fileType=$fileType, " +
            "baseFileName=$baseFileName)"
}
