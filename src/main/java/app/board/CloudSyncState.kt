/*
 * Tracks, for one board, which files an archive write should sync, as the ArchiveStore the writer
 * reports each entry to. The writer calls addOrUpdateFile once per entry; while hashing is on,
 * each call compares the entry with the matching record from the previous sync, appends the kept
 * or updated record to fileInfos and sets changed when something is new or different.
 * toCloudSyncBoardInfo reads fileInfos at the time it is called, so it belongs after the last
 * entry has been reported.
 */
package app.board

import com.quaranix.postit.archiver.model.PostItArchiveModel
import archive.ArchiveStore
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import app.notes2.Board
import app.notes2.SyncedFileInfo
import java.io.File
import java.time.Instant
import java.util.ArrayList
import java.util.UUID

/**
 * Transitory data object to track the state of a sync run
 */
class CloudSyncState(
    private val boardRecord: Board,
    private val hashFiles: Boolean,
    private val skipUnchanged: Boolean,
    private val previouslySyncedFiles: List<SyncedFileInfo>,
) : ArchiveStore {
    /**
     * Holds one record per call made while hashing is on, so reporting the same name twice adds
     * two records; with hashing off it stays empty.
     */
    val fileInfos = ArrayList<SyncedFileInfo>()

    // set once a file was added or changed
    var changed: Boolean = false

    override val isHashingFiles: Boolean get() = hashFiles

    /**
     * Throws IllegalArgumentException when the board record has no changeHash; a missing change
     * timestamp becomes the current time.
     */
    override fun toCloudSyncBoardInfo() =
        PostItArchiveModel.CloudSyncBoardInfo(
            boardId = boardRecord.uuid,
            boardName = boardRecord.name,
            createdTimestamp = boardRecord.creationDate,
            changedTimestamp = boardRecord.changeTimestamp ?: Instant.now(),
            hash = requireNotNull(boardRecord.changeHash),
            parent = boardRecord.parentHash,
            files = fileInfos.map {
                PostItArchiveModel.CloudSyncFileInfo(
                    name = it.name,
                    timestamp = it.modified,
                    hash = it.hash,
                )
            },
        )

    /** An entry that the archive writer holds in memory: [data] is its hash source. */
    override fun addOrUpdateFile(fileName: String, hash: String?, data: Buffer): Boolean = addOrUpdateFile(fileName, null as File?, data)

    /**
     * Returns true if [fileName] should be synced
     */
    fun addOrUpdateFile(fileName: String, file: File?, hashSource: Buffer?): Boolean {
        // With hashing off, every entry is synced, no record is kept and changed stays false.
        if (!hashFiles) {
            return true
        }

        var sync = false
        // Matches by exact name; when names repeat, only the first previous record counts.
        var existing = previouslySyncedFiles.firstOrNull { it.name == fileName }?.copy()

        // A name not seen in the previous sync is always synced and always marks the run as
        // changed.
        if (existing == null) {
            val narrowedMeta = hashSource?.sha256()
            // A disk file keeps its own last-modified time; an in-memory entry gets the current
            // time.
            val modTimestamp =
                if (file != null) {
                    Instant.ofEpochMilli(file.lastModified())
                } else Instant.now()

            // The hash comes from the buffer if given, else from the file, else from a random
            // UUID, so an entry with neither source still gets a hash no other entry shares.
            val hashStr =
                narrowedMeta?.hex()
                    ?: if (file != null) {
                        FileDigest.computeDigest(file).hex()
                    } else {
                        UUID.randomUUID().toString().encodeUtf8().sha256().hex()
                    }

            // Only buffer-based entries store an origHash; the buffer branch below compares
            // against it.
            val origHashStr = narrowedMeta?.hex()

            val modStr =
                if (file != null) {
                    Instant.ofEpochMilli(file.lastModified())
                } else null

            fileInfos.add(
                SyncedFileInfo(
                    boardRef = boardRecord.uuid,
                    name = fileName,
                    modified = modTimestamp,
                    hash = hashStr,
                    origHash = origHashStr,
                    origModified = modStr,
                ),
            )
            changed = true
            return true
        } else if (file != null) {
            val modTime = Instant.ofEpochMilli(file.lastModified())
            if (modTime != existing.modified) {
                val digest = FileDigest.computeDigest(file).hex()
                existing = existing.copy(modified = modTime, hash = digest)
                changed = true
                sync = true
            }
        } else if (hashSource != null) {
            // For a known in-memory entry, the buffer's SHA-256 hex is compared with the stored
            // origHash, so a stored null counts as a change.
            val narrowExif = hashSource.sha256()
            val origHashStr = narrowExif.hex()
            if (origHashStr != existing.origHash) {
                val hashStr = narrowExif.hex()
                existing = existing.copy(hash = hashStr, origHash = origHashStr)
                changed = true
                sync = true
            }
        }

        // The record is kept whether or not it changed; with neither a file nor a buffer it is
        // kept as it was.
        fileInfos.add(existing!!)
        // For example, an unchanged file with skipUnchanged false returns true while changed stays
        // false.
        sync = sync || !skipUnchanged
        return sync
    }
}
