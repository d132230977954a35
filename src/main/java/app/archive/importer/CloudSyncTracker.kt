/*
 * Mirrors a board's cloud-sync file list into editable SyncedFileInfo records, then fills in each
 * record's original hash and modified time as entries are processed. loadFiles must run first,
 * because it replaces the whole list. When enabled is false, each override returns at once and the
 * list stays empty.
 */
package app.archive.importer

import app.factory.SyncTracker
import app.notes2.SyncedFileInfo
import com.quaranix.postit.archiver.model.PostItArchiveModel.CloudSyncBoardInfo
import java.io.File
import java.time.Instant

class CloudSyncTracker(
    val enabled: Boolean
) : SyncTracker {
    var boardInfo: CloudSyncBoardInfo? = null
        private set

    var files: MutableList<SyncedFileInfo> = mutableListOf()
        private set
    override fun loadFiles(boardInfo: CloudSyncBoardInfo) {
        if (!enabled) return
        this.boardInfo = boardInfo

        // Each record starts with id 0 and both orig fields null. The two later update methods
        // fill those fields in.
        files =
            boardInfo.files.map { f ->
                SyncedFileInfo(0, boardInfo.boardId, f.name, f.timestamp, f.hash, null, null)
            }.toMutableList()
    }

    var currentEntryName: String? = null
    override fun updateEntryHash(
        entryFileName: String,
        dataHash: String
    ) {
        if (!enabled) return
        // Only the first record with a matching name is replaced. Names not in the list are
        // ignored silently.
        val index = files.indexOfFirst { it.name == entryFileName }
        if (index != -1) {
            files[index] = files[index].copy(origHash = dataHash)
        }
    }

    override fun updateModifiedTime(destinationFile: File) {
        if (!enabled) return
        // currentEntryName is set by the reader when it opens an image entry.
        currentEntryName?.let { currentEntryName ->
            val index = files.indexOfFirst { it.name == currentEntryName }
            if (index != -1) {
                // A missing destination file gives 0 here, so the record gets the epoch instant.
                val modified = destinationFile.lastModified()
                val instant = Instant.ofEpochMilli(modified)
                files[index] = files[index].copy(origModified = instant)
            }
        }
    }
}
