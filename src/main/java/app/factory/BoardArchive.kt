/*
 * Turns an opened archive's board entry into a PostItArchiveModel board and exposes its image
 * entries as okio Sources. readBoard picks a decoder by archive major version, reads the board
 * entry named after the remapped page id, and maps every JSON group and note into model objects.
 * When remapping is on, ids are swapped for fresh UUIDs. These are kept in the reader's maps, so
 * repeated reads and image lookups resolve to the same new ids. Closing the archive closes the
 * reader and with it the source.
 */
package app.factory

import com.quaranix.postit.archiver.model.color
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.Version
import com.quaranix.postit.archiver.model.deserializeInstantFromString
import com.quaranix.postit.archiver.reader.EntryReader
import com.quaranix.postit.archiver.reader.InvalidArchiveException
import com.quaranix.postit.archiver.reader.PostItArchiveReader
import app.paths.boardFileName
import app.paths.captureImageFileName
import app.paths.noteEditDrawingFileName
import app.paths.noteEditImageFileName
import app.paths.noteImageFileName
import ea.UuidFactory
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TagId
import java.io.Closeable
import java.io.IOException
import okio.Source

class BoardArchive(@JvmField val reader: PostItArchiveReader) : Closeable {
  fun readBoard(): PostItArchiveModel.Board {
    val uuidRemapForward = reader.uuidRemapForward
    val remapUuids = reader.remapUuids
    val pageUUID = reader.sheetUUID
    // The entry name uses the remapped page id, while the returned board keeps the original
    // sheetUUID.
    val remappedPageUUID = with(reader) { pageUUID.mapUuid(::ItemId) }
    val metadata = reader.metadata
    // Major 6 and above use the decoder with EditInfo.V6, and older archives use V4.
    val decoder = if (metadata.version.major >= 6) reader.drawingDecoder else reader.pageDecoder
    val nestedClusters = EntryReader.readEntry(reader.source, boardFileName(remappedPageUUID), decoder, reader.entryNameSink) as PostItArchiveJsonModel.Board<out PostItArchiveJsonModel.Group<out PostItArchiveJsonModel.Note<out PostItArchiveJsonModel.Note.EditInfo>>>
    // Fresh note ids are generated once per page and reused on later reads
    val pendingNoteIds: List<List<SyncId>> = if (remapUuids) {
      // The cached list mirrors the board's shape: one inner list per group and one id per note.
      // This lets the lookup pendingNoteIds[groupIndex][clusterNoteIndex] below line up by
      // position. A board with null clusters caches an empty list, and then no note lookup
      // happens.
      reader.uuidRemapPending.getOrPut(pageUUID) {
        nestedClusters.clusters?.map { cluster -> cluster.notes.map { SyncId(UuidFactory.newUuid()) } } ?: emptyList()
      }
    } else {
      emptyList()
    }
    try {
      // Board and group names are cut to their first 50 characters, and a null name stays null.
      val truncatedTitle = nestedClusters.name?.take(50)
      val parsedCreationDate = deserializeInstantFromString(nestedClusters.creationDate)
      val digitalNoteArgb = nestedClusters.digitalNoteColor?.color
      val wrappedModelGroups = (nestedClusters.clusters ?: emptyList()).mapIndexed { groupIndex, jsonGroup ->
        val groupName = jsonGroup.name?.take(50)
        val titleNote = jsonGroup.titleNote
        val safeRemappedUuid = if (titleNote != null) {
          var contentId = titleNote.contentUUID
          // With remapping, every id read from the archive is swapped for a fresh one, kept stable in uuidRemapForward
          if (remapUuids) {
            contentId = NoteId(uuidRemapForward.getOrPut(contentId.raw) { UuidFactory.newUuid() })
          }
          PostItArchiveModel.GroupTitleNote(
            contentId,
            titleNote.corners,
            titleNote.width,
            titleNote.height,
            titleNote.sizeClass,
            titleNote.enhancementMethod,
            titleNote.backgroundColor?.color,
            titleNote.noteUUID,
            titleNote.isDigitalNote,
            titleNote.board?.let { linkedBoard ->
              if (remapUuids) FolderId(uuidRemapForward.getOrPut(linkedBoard.raw) { UuidFactory.newUuid() }) else linkedBoard
            },
            titleNote.userProvidedText,
            titleNote.noteEditInfo?.let { reader.convertEditInfo(it) },
            titleNote.ocr?.let { reader.convertOcrInfo(it) }
          )
        } else null
        val groupWidth = jsonGroup.width
        val groupHeight = jsonGroup.height
        val positionX = jsonGroup.positionX
        val positionY = jsonGroup.positionY
        // Matches by comparing each BoardGridMode's archive constant with layoutType. An unmatched
        // value fails the whole read.
        val matchedLayout = BoardGridMode.values().firstOrNull { with(PostItArchiveJsonModel) { it.constant } == jsonGroup.layoutType }
          ?: throw InvalidArchiveException.InvalidData("Unknown layout type ${jsonGroup.layoutType}")
        val resolvedTagColor = jsonGroup.color?.color
        val wrappedNotes = jsonGroup.notes.mapIndexed { clusterNoteIndex, noteIndex ->
          val noteSizeClass: SizeClass
          val noteWidth: Float
          val noteHeight: Float
          if (metadata.version < Version.v6_0) {
            // Older archives carry no note size, so the 3x3 default is used
            noteSizeClass = SizeClass.SIZE_3X3
            noteWidth = 76.2f
            noteHeight = 76.2f
          } else {
            // For 6.0 and later, a NaN or infinite width or height rejects the archive, as does a
            // missing sizeClass.
            if (!noteIndex.width.isFinite() || !noteIndex.height.isFinite()) {
              throw InvalidArchiveException.InvalidData("Note size missing")
            }
            noteWidth = noteIndex.width
            noteHeight = noteIndex.height
            noteSizeClass = noteIndex.sizeClass ?: throw InvalidArchiveException.InvalidData("Missing sizeClass for note ${noteIndex.UUID}")
          }
          // With remapping, each note gets the pre-generated id at its group and note position
          // rather than the archive's UUID.
          val noteId = if (remapUuids) pendingNoteIds[groupIndex][clusterNoteIndex] else noteIndex.UUID
          var remappedBoardItem = noteIndex.contentUUID
          if (remapUuids) {
            // The same forward map is shared with title notes and linked boards, so notes sharing
            // a content id still share one fresh id after remapping.
            remappedBoardItem = NoteId(uuidRemapForward.getOrPut(remappedBoardItem.raw) { UuidFactory.newUuid() })
          }
          // isDigitalNote defaults to false when absent here, while the title note passes its
          // value through unchanged.
          PostItArchiveModel.Note(
            noteId,
            remappedBoardItem,
            noteIndex.corners,
            noteIndex.index,
            noteIndex.layoutIndex,
            noteIndex.layoutZOrder,
            noteIndex.centerX,
            noteIndex.centerY,
            noteWidth,
            noteHeight,
            noteSizeClass,
            noteIndex.layoutRotation,
            noteIndex.enhancementMethod,
            noteIndex.backgroundColor?.color,
            noteIndex.noteUUID,
            noteIndex.isDigitalNote ?: false,
            noteIndex.board?.let { linkedBoard ->
              if (remapUuids) FolderId(uuidRemapForward.getOrPut(linkedBoard.raw) { UuidFactory.newUuid() }) else linkedBoard
            },
            noteIndex.userProvidedText,
            noteIndex.noteEditInfo?.let { reader.convertEditInfo(it) },
            noteIndex.ocr?.let { reader.convertOcrInfo(it) }
          )
        }
        PostItArchiveModel.Group(groupName, safeRemappedUuid, groupWidth, groupHeight, positionX, positionY, matchedLayout, resolvedTagColor, wrappedNotes)
      }
      // The board id is the archive's sheetUUID even when remapping is on.
      return PostItArchiveModel.Board(reader.sheetUUID, truncatedTitle, parsedCreationDate, digitalNoteArgb, wrappedModelGroups, nestedClusters.lastUsedTypeface)
    } catch (e: IllegalArgumentException) {
      throw InvalidArchiveException.InvalidData(null, e)
    }
  }

  @Throws(IOException::class)
  override fun close() {
    reader.close()
  }

  /**
   * Each of these four methods opens one kind of image entry. It passes the id, the reader's id
   * set for that kind, and an entry name built from the remapped id.
   */
  fun boardFlow(boardId: FolderId): Source = with(reader) {
    boardId.openImageEntry(captureUUIDs, captureImageFileName(boardId.mapUuid(::FolderId)), entryNameSink)
  }

  fun contentFlow(contentId: NoteId): Source = with(reader) {
    contentId.openImageEntry(noteContentUUIDs, noteImageFileName(contentId.mapUuid(::NoteId)), entryNameSink)
  }

  fun itemFlow(itemId: TagId): Source = with(reader) {
    itemId.openImageEntry(noteEditDrawingImageUUIDs, noteEditDrawingFileName(itemId.mapUuid(::TagId)), entryNameSink)
  }

  fun handleFlow(handleId: ResourceId): Source = with(reader) {
    handleId.openImageEntry(noteEditImageUUIDs, noteEditImageFileName(handleId.mapUuid(::ResourceId)), entryNameSink)
  }
}
