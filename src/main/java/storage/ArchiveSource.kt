package storage

import com.quaranix.postit.archiver.reader.EntryNotFoundException
import java.io.Closeable
import java.io.File
import okio.Source
import okio.source
import java.util.zip.ZipFile

/**
 * A Post-it archive file opened as a ZIP; entries are read by name.
 */
class ArchiveSource(file: File) : Closeable {
    /** The open ZIP file the entries come from. */
    val fragment: Any = ZipFile(file)

    /** Opens the named entry; a name the archive does not hold throws EntryNotFoundException. */
    fun open(name: String): Source {
        val zip = fragment as ZipFile
        val entry = zip.getEntry(name) ?: throw EntryNotFoundException()
        return zip.getInputStream(entry).source()
    }

    override fun close() = (fragment as ZipFile).close()
}
