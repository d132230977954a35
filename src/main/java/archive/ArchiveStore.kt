package archive

import com.quaranix.postit.archiver.model.PostItArchiveModel
import okio.Buffer

/**
 * Tracks the files written into an archive for cloud sync (app.board.CloudSyncState keeps this
 * state for a sync run).
 */
interface ArchiveStore {
    /** True when files are hashed, so index.json is written with their hashes. */
    val isHashingFiles: Boolean

    /** Returns true if the file should be written (new or changed). */
    fun addOrUpdateFile(fileName: String, hash: String?, data: Buffer): Boolean

    fun toCloudSyncBoardInfo(): PostItArchiveModel.CloudSyncBoardInfo
}
