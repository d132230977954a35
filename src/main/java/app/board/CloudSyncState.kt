package app.board

import com.quaranix.postit.archiver.model.PostItArchiveModel
import app.measurement.hash
import oq.k_2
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
) {
    val fileInfos = ArrayList<SyncedFileInfo>()

    // set once a file was added or changed
    var changed: Boolean = false

    fun toCloudSyncBoardInfo() =
        PostItArchiveModel.CloudSyncBoardInfo(
            uuid = boardRecord.uuid,
            name = boardRecord.name,
            creationDate = boardRecord.creationDate,
            changeTimestamp = boardRecord.changeTimestamp ?: Instant.now(),
            changeHash = requireNotNull(boardRecord.changeHash),
            parentHash = boardRecord.parentHash,
            fileInfos = fileInfos.map {
                PostItArchiveModel.CloudSyncFileInfo(
                    path = it.name,
                    timestamp = it.modified,
                    hash = it.hash,
                )
            },
        )

    /**
     * Returns true if [fileName] should be synced
     */
    fun addOrUpdateFile(fileName: String, file: File?, hashSource: k_2?): Boolean {
        // Without hashing every file is synced and no file info is recorded.
        if (!hashFiles) {
            return true
        }

        var sync = false
        // A copy is taken so updates never alter the previously synced list.
        var existing = previouslySyncedFiles.firstOrNull { it.name == fileName }?.copy()

        if (existing == null) {
            val narrowedMeta = hashSource?.N()
            val modTimestamp =
                if (file != null) {
                    Instant.ofEpochMilli(file.lastModified())
                } else Instant.now()

            // The hash prefers the source's own value, then a digest of the file; with neither, a
            // random UUID is hashed so the entry still has a unique hash.
            val hashStr =
                narrowedMeta?.a()
                    ?: if (file != null) {
                        FileDigest.computeDigest(file).a()
                    } else {
                        hash(UUID.randomUUID().toString()).c("SHA-256").a()
                    }

            val origHashStr = narrowedMeta?.e()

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
            // A known file is rehashed only when its last-modified time differs from the stored
            // one.
            val modTime = Instant.ofEpochMilli(file.lastModified())
            if (modTime != existing.modified) {
                val digest = FileDigest.computeDigest(file).a()
                existing = existing.copy(modified = modTime, hash = digest)
                changed = true
                sync = true
            }
        } else if (hashSource != null) {
            val narrowExif = hashSource.N()
            val origHashStr = narrowExif.e()
            // Without a file, a change in the source's original hash marks the entry as changed.
            if (origHashStr != existing.origHash) {
                val hashStr = narrowExif.a()
                existing = existing.copy(hash = hashStr, origHash = origHashStr)
                changed = true
                sync = true
            }
        }

        // Known entries are always kept, changed or not, so the file list stays complete.
        fileInfos.add(existing!!)
        // When skipUnchanged is false, unchanged known files are synced too.
        sync = sync || !skipUnchanged
        return sync
    }
}
