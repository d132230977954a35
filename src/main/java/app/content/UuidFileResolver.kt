/*
 * Maps a UUID to a temp file named after its string form by casting this to TempFileManager and
 * calling its resolveFile.
 */
package app.content

import java.io.File
import java.util.UUID

interface UuidFileResolver {
    fun getFileForUuid(uuid: UUID): File {
        return (this as TempFileManager).resolveFile(uuid.toString())
    }
}
