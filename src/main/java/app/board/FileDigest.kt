package app.board

import okio.buffer
import okio.source
import java.io.File

internal object FileDigest {
    /**
     * Streams the file through a hashing sink, so large files are never held in memory whole.
     */
    fun computeDigest(file: File) = file.source().use { fileSource ->
        oq.v_2(oq.g()).use { hashingSink ->
            fileSource.buffer().readAll(hashingSink)
            // Read only after readAll has drained the source, so the hash covers every byte.
            hashingSink.hash
        }
    }
}
