/*
 * Computes a SHA-256 digest of a file by streaming its bytes through a hashing sink into a
 * blackhole sink, so the content is never held whole in memory.
 */
package app.board

import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source
import java.io.File

internal object FileDigest {
    fun computeDigest(file: File) = file.source().use { fileSource ->
        HashingSink.sha256(blackholeSink()).use { hashingSink ->
            fileSource.buffer().readAll(hashingSink)
            hashingSink.hash
        }
    }
}
