/*
 * Opens an archive file and returns a BoardArchive ready for reading. It builds one Moshi
 * converter per JSON entry kind, loads the cloud-sync index into the tracker when tracking is
 * enabled, then reads the metadata entry and checks its version. If every step succeeds, the
 * source and converters go to a PostItArchiveReader. The two board converters differ only in the
 * edit-info type argument (V4 or V6), so the reader can pick one by archive version. On any
 * exception the source is closed before the error is rethrown, so the caller owns the source only
 * once open returns.
 */
package app.factory

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.Version
import com.quaranix.postit.archiver.reader.EntryReader
import com.quaranix.postit.archiver.reader.InvalidArchiveException
import com.quaranix.postit.archiver.reader.PostItArchiveReader
import app.archive.importer.CloudSyncTracker
import java.io.File
import java.lang.reflect.Type
import java.time.Instant
import rennenix.ArchiveMoshi
import rennenix.TextFitter
import com.squareup.moshi.Types
import json.retrofit.MoshiRequestConverter
import storage.ArchiveSource

object ArchiveOpener {
  @JvmStatic
  fun open(file: File, remapUuids: Boolean, textMeasurer: TextFitter, tracker: CloudSyncTracker): BoardArchive {
    val minVersion = Version.v1_0
    val maxMajorVersion = Version.current.major
    val source = ArchiveSource(file)
    val moshi = ArchiveMoshi.moshi
    val metadataConverter = MoshiRequestConverter(moshi.adapter<Any>(PostItArchiveJsonModel.Metadata::class.java))
    // Builds the type Board<Group<Note<EditInfo.V4>>> step by step, so Moshi can decode the
    // generic nesting. Each level is built through parameterizedType so that nested classes carry
    // their owner.
    val pageBoardType = parameterizedType(PostItArchiveJsonModel.Board::class.java, parameterizedType(PostItArchiveJsonModel.Group::class.java, parameterizedType(PostItArchiveJsonModel.Note::class.java, PostItArchiveJsonModel.Note.EditInfo.V4::class.java)))
    val pageBoardConverter = MoshiRequestConverter(moshi.adapter<Any>(pageBoardType))
    val drawingBoardType = parameterizedType(PostItArchiveJsonModel.Board::class.java, parameterizedType(PostItArchiveJsonModel.Group::class.java, parameterizedType(PostItArchiveJsonModel.Note::class.java, PostItArchiveJsonModel.Note.EditInfo.V6::class.java)))
    val drawingBoardConverter = MoshiRequestConverter(moshi.adapter<Any>(drawingBoardType))
    val captureConverter = MoshiRequestConverter(moshi.adapter<Any>(PostItArchiveJsonModel.Capture::class.java))
    val ocrRequestConverter = MoshiRequestConverter(moshi.adapter<Any>(PostItArchiveJsonModel.OcrRequest::class.java))
    val cloudSyncIndexConverter = MoshiRequestConverter(moshi.adapter<Any>(PostItArchiveJsonModel.CloudSyncBoardInfo::class.java))
    try {
      // The IllegalArgumentException thrown by require is not turned into InvalidData. It reaches
      // the outer catch, which closes the source and rethrows it unchanged.
      require(minVersion.major <= maxMajorVersion) { "minVersion.major ($minVersion) must be <= maxMajorVersion ($maxMajorVersion)." }
      if (tracker.enabled) {
        // The index entry is read before metadata, so the tracker holds the file list before any
        // other entry is read.
        val boardInfo = EntryReader.readEntry(source, "index.json", cloudSyncIndexConverter, tracker) as PostItArchiveJsonModel.CloudSyncBoardInfo
        try {
          // Timestamps are epoch milliseconds, and a file entry with no timestamp gets the current
          // time. An IllegalArgumentException raised while building this model or loading it is
          // reported as invalid data.
          tracker.loadFiles(PostItArchiveModel.CloudSyncBoardInfo(boardInfo.boardId, boardInfo.boardName, Instant.ofEpochMilli(boardInfo.createdTimestamp), Instant.ofEpochMilli(boardInfo.changedTimestamp), boardInfo.hash, boardInfo.parent, boardInfo.files.map { fileInfo ->
            PostItArchiveModel.CloudSyncFileInfo(fileInfo.name, fileInfo.timestamp?.let { Instant.ofEpochMilli(it) } ?: Instant.now(), fileInfo.hash)
          }))
        } catch (e: IllegalArgumentException) {
          throw InvalidArchiveException.InvalidData(null, e)
        }
      }
      val metadata = EntryReader.readEntry(source, "metadata", metadataConverter, tracker) as PostItArchiveJsonModel.Metadata
      val metadataVersion = metadata.version
      // A development version is accepted only when it equals the current version exactly,
      // development part included.
      if (metadataVersion.development != null && metadataVersion != Version.current) {
        throw InvalidArchiveException.UnsupportedDevelopmentVersion("The development version $metadataVersion is not supported", null)
      }
      // Rejects archives older than 1.0.
      if (metadataVersion < minVersion) {
        throw InvalidArchiveException.ArchiveTooOld("Oldest supported archive version is $minVersion but was $metadataVersion", null)
      }
      // Only the major part is compared here. With current major N, an N.9 archive passes, but
      // (N+1).0 is rejected.
      if (metadataVersion.major > maxMajorVersion) {
        throw InvalidArchiveException.ArchiveTooNew("Newest supported major archive version is $maxMajorVersion but was $metadataVersion", null)
      }
      // From here the reader owns the source, and closing the BoardArchive closes it.
      return BoardArchive(PostItArchiveReader(source, textMeasurer, metadata, remapUuids, tracker, pageBoardConverter, drawingBoardConverter, captureConverter, ocrRequestConverter))
    } catch (err: Exception) {
      try {
        source.close()
      } catch (closeError: Exception) {
        // A failing close must not hide the original error
      }
      throw err
    }
  }

  // Nested model classes keep their enclosing class as the owner type
  private fun parameterizedType(raw: Class<*>, argument: Type): Type {
    // enclosingClass is null for top-level classes, which then get a parameterized type with no
    // owner.
    val owner = raw.enclosingClass
    return if (owner == null) {
      Types.newParameterizedType(raw, argument)
    } else {
      Types.newParameterizedTypeWithOwner(owner, raw, argument)
    }
  }
}
