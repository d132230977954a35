/*
 * Writes small zip archives into a temporary folder and reads them through ArchiveSource and
 * EntryReader. A recording SyncTracker captures the hash that EntryReader reports for each entry.
 * The metadata converter wraps a Moshi adapter cast to JsonAdapter<Any>. The tests cover metadata
 * with an image beside it, an archive without metadata, and how the archive's JSON string type
 * rewrites unusual numbers.
 */
package com.quaranix.postit.archiver.reader

import app.factory.SyncTracker
import app.geo.ItemId
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.Version
import com.squareup.moshi.JsonAdapter
import json.retrofit.MoshiRequestConverter
import okio.buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rennenix.ArchiveMoshi
import storage.ArchiveSource
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class EntryReaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val board = "0F8FAD5B-D9CB-469F-A165-70867728950E"
    private val note = "7C9E6679-7425-40DE-944B-E07FC1F90AE7"
    /**
     * Arbitrary bytes, stored as a note image and compared back unchanged.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

    /**
     * Maps each entry name to the data hash the reader reported for it.
     */
    private val hashes = mutableMapOf<String, String>()
    /**
     * Only updateEntryHash is recorded; the other tracker calls do nothing.
     */
    private val tracker = object : SyncTracker {
        override fun loadFiles(boardInfo: PostItArchiveModel.CloudSyncBoardInfo) = Unit
        override fun updateEntryHash(entryFileName: String, dataHash: String) { hashes[entryFileName] = dataHash }
        override fun updateModifiedTime(destinationFile: File) = Unit
    }

    /**
     * The unchecked cast lets the typed metadata adapter be passed where the converter expects
     * JsonAdapter<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    private val metadataConverter = MoshiRequestConverter(
        ArchiveMoshi.moshi.adapter(PostItArchiveJsonModel.Metadata::class.java) as JsonAdapter<Any>,
    )

    /**
     * Each call creates a file named board.postit in the temporary folder, so a test can call this
     * only once. Entries are written in the order given.
     */
    private fun archive(vararg entries: Pair<String, ByteArray>): ArchiveSource {
        val file = tmp.newFile("board.postit")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            entries.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
        }
        return ArchiveSource(file)
    }

    @Test
    fun readsMetadataAndImageOfAnArchive() {
        // Version 7.0 metadata with one sheet id and one note content id. trimMargin joins the two
        // lines with a newline.
        val metadata = """{"version":{"major":7,"minor":0},"captureUUIDs":[],"sheetUUIDs":["$board"],
            |"noteContentUUIDs":["$note"],"creator":"test"}""".trimMargin()
        archive("metadata" to metadata.toByteArray(), "$note.png" to png).use { source ->
            val read = EntryReader.readEntry(source, "metadata", metadataConverter, tracker) as PostItArchiveJsonModel.Metadata

            assertEquals(Version.v7_0, read.version)
            assertEquals(setOf(ItemId(board)), read.sheetUUIDs)
            assertEquals(listOf(note), read.noteContentUUIDs.map { it.toString() })
            // The value reported as the metadata entry's hash is compared against the whole
            // metadata text.
            assertEquals(metadata, hashes["metadata"])
            // The image entry reads back byte for byte through source.open.
            assertArrayEquals(png, source.open("$note.png").buffer().readByteArray())
        }
    }

    @Test
    fun missingMetadataIsAMissingEntry() {
        // This archive holds only the image, so reading metadata must fail as a missing entry.
        archive("$note.png" to png).use { source ->
            assertThrows(InvalidArchiveException.InvalidData.MissingEntry::class.java) {
                EntryReader.readEntry(source, "metadata", metadataConverter, tracker)
            }
        }
    }

    /** Kept JSON of a capture may hold exponent numbers or integers beyond a long; it is copied, not failed. */
    @Test
    fun keptJsonCopiesExponentAndLargeIntegerNumbers() {
        val adapter = ArchiveMoshi.moshi.adapter(PostItArchiveJsonModel.JsonString::class.java)
        // 1e5 is written back as 1E+5, and the 20-digit integer, too large for a Long, comes
        // through unchanged.
        assertEquals("""{"a":[3,1E+5,12345678901234567890]}""", adapter.fromJson("""{"a":[3,1e5,12345678901234567890]}""")!!.json)
    }
}
