/*
 * Wraps a ZipOutputStream so entries are opened one at a time as buffered okio sinks, and tracks
 * whether the archive is closed.
 */
package archive

import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.Closeable
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

public class ZipWriter(
    public val zip : ZipOutputStream,
) :
    Closeable {
    public var closed: Boolean = false
        private set

    /**
     * Starts a new zip entry; closing the returned sink ends that entry.
     */
    public fun openEntry(name: String): Pair<BufferedSink, ArchiveEntryData> {
        // New entries are refused once close has been called.
        if (closed) {
            throw IllegalStateException("The archive is closed")
        }

        val entry = ZipEntry(name)
        // putNextEntry must come first so the bytes written to the sink belong to this entry.
        zip.putNextEntry(entry)
        val sink = zip.sink()
        val entrySink = EntrySink(sink, this)
        val asBufferedSink = entrySink.buffer()

        return Pair(asBufferedSink, ArchiveEntryData(entry))
    }

    public override fun close() {
        // The flag is set before closing, so it reads true even if zip.close throws.
        closed = true
        zip.close()
    }


}
