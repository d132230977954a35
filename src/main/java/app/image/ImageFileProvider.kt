package app.image

import app.geo.FolderId
import java.io.File

/** Where a capture's image is stored. */
interface ImageFileProvider {
    suspend fun getImageFile(id: FolderId): File
}
