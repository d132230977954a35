package archive

import java.util.zip.ZipEntry

/**
 * One entry written to the archive; its size is known once the entry has been closed.
 */
class ArchiveEntryData(val entry: ZipEntry) {
    val size: Long get() = entry.size
}
