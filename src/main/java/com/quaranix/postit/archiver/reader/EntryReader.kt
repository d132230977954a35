/*
 * Reads one named archive entry fully into memory, hands its text to the tracker and then decodes
 * it with the given converter. If the entry is missing, the JSON is malformed or an I/O error
 * occurs, the failure is rethrown as an InvalidArchiveException subtype whose message names the
 * entry. This gives callers one exception family to handle.
 */
package com.quaranix.postit.archiver.reader

import com.squareup.moshi.JsonDataException
import storage.ArchiveSource
import java.io.IOException
import java.util.zip.ZipFile
import okio.Buffer
import json.retrofit.MoshiRequestConverter
import app.factory.SyncTracker

object EntryReader {
    fun readEntry(
        source: ArchiveSource,
        name: String,
        decoder: MoshiRequestConverter,
        entryNameSink: SyncTracker,
    ) = try {
        val buffer = Buffer()
        source.open(name).use { buffer.writeAll(it) }
        // snapshot copies the bytes without consuming the buffer, so the decoder on the next line
        // still reads the entry from its start.
        entryNameSink.updateEntryHash(name, buffer.snapshot().utf8())
        decoder.fromJsonSource(buffer)
    } catch (e: EntryNotFoundException) {
        // Walks the archive's entry names; any failure while doing so is attached to the original error.
        try {
            (source.fragment as ZipFile).entries().iterator().asSequence()
                .filterNot { it.isDirectory }
                .map { it.name }
                .toList()
        } catch (e1: Exception) {
            e.addSuppressed(e1)
        }
        // MissingEntry extends InvalidData, so code that catches InvalidData also sees missing
        // entries.
        throw InvalidArchiveException.InvalidData.MissingEntry(
            "Could not read entry '$name'",
            e,
        )
    } catch (e: JsonDataException) {
        throw InvalidArchiveException.InvalidData(
            "Could not read entry '$name'",
            e,
        )
    } catch (e: IOException) {
        throw InvalidArchiveException.InvalidData(
            "Could not read entry '$name'",
            e,
        )
    }
}
