/*
 * Okio sink for a single zip entry: writes, flushes and timeouts go to the wrapped sink, while
 * closing ends only the current entry.
 */
package archive

import okio.Buffer
import okio.Sink
import okio.Timeout

public class EntrySink(
    public val sink: Sink,
    public val archive: ZipWriter,
) :
    Sink {
    /**
     * Makes repeated close calls end the entry just once.
     */
    private var closed: Boolean = false

    // Closes only the current zip entry; the archive itself stays open.
    public override fun close() {
        if (!closed) {
            archive.zip.closeEntry()
        }

        closed = true
    }

    public override fun flush() {
        sink.flush()
    }

    public override fun timeout(): Timeout {
        return sink.timeout()
    }

    public override fun write(source: Buffer, byteCount: Long) {
        sink.write(source, byteCount)
    }


}
