package app.factory

import com.quaranix.postit.archiver.model.PostItArchiveModel.CloudSyncBoardInfo
import java.io.File

/** Records, while an archive is read, the cloud-sync state of the files it holds. */
interface SyncTracker {
    fun loadFiles(boardInfo: CloudSyncBoardInfo)

    fun updateEntryHash(entryFileName: String, dataHash: String)

    fun updateModifiedTime(destinationFile: File)
}
