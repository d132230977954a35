/*
 * Creates a zip archive in a file and writes one board's JSON description into it. The constructor
 * stacks a buffered okio sink, a ZipOutputStream and a ZipWriter on the file. It then builds a
 * Moshi converter for each JSON model and hands them, with the renderer, store and creator, to the
 * ArchiveWriter kept in state. writeBoard walks every group's title note and notes, collecting
 * content, capture, detection, edit and OCR UUIDs into that ArchiveWriter's sets. It then
 * serializes the board and adds it as an entry when the store accepts it. Any failure closes the
 * zip before the error is rethrown.
 */
package archive

import app.paths.boardFileName
import com.quaranix.postit.archiver.model.colorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.languageTag
import com.quaranix.postit.archiver.model.serializeToString
import com.squareup.moshi.Types
import java.io.Closeable
import java.io.File
import java.lang.reflect.Type
import java.util.zip.ZipOutputStream
import json.retrofit.MoshiRequestConverter
import rennenix.ArchiveMoshi
import okio.Buffer
import okio.buffer
import okio.sink

public class BoardArchiveWriter(
    file: File,
    renderer: ImageRenderer,
    creator: String,
    store: ArchiveStore,
) :
    Closeable {
    /**
     * Owns the zip writer, converters, store and the reference collections that writeBoard fills;
     * close delegates to it.
     */
    val state: ArchiveWriter
    init {
        // The buffered file sink is adapted to an OutputStream so the JDK ZipOutputStream can
        // write through okio.
        val bufferedSinkWrapper = file.sink().buffer()
        val outputStreamAdapter = bufferedSinkWrapper.outputStream()
        val zipOutputStream = ZipOutputStream(outputStreamAdapter)
        val zipArchive = ZipWriter(zipOutputStream)
        val moshi = ArchiveMoshi.moshi
        // Adapters are typed as Any so every model fits the same MoshiRequestConverter wrapper.
        val adapter = moshi.adapter<Any>(PostItArchiveJsonModel.Metadata::class.java)
        val metadataConverter = MoshiRequestConverter(adapter)
        val boardType = PostItArchiveJsonModel.Board::class.java
        val editInfoType = PostItArchiveJsonModel.Note.EditInfo.V6::class.java
        // Note is generic over its edit info type, and EditInfo.V6 is the only type argument
        // supplied.
        val noteType = arrayOf<Type>(editInfoType)
        val noteWrapper = PostItArchiveJsonModel.Note::class.java
        // A nested class gets a parameterized type that names its enclosing class as owner; a
        // top-level class has a null owner and uses the plain form.
        val owner = noteWrapper.enclosingClass
        val result = if (owner == null) {
            Types.newParameterizedType(noteWrapper, *noteType)
        } else {
            Types.newParameterizedTypeWithOwner(owner, noteWrapper, *noteType)
        }
        // The types nest outward: result is Note<EditInfo.V6>, the group type becomes
        // Group<Note<EditInfo.V6>>, and the board type becomes Board<Group<Note<EditInfo.V6>>>.
        val genericsTree = arrayOf<Type>(result)
        val groupType = PostItArchiveJsonModel.Group::class.java
        val groupOwner = groupType.enclosingClass
        val boardTypeArray = arrayOf<Type>(
            if (groupOwner == null) {
                Types.newParameterizedType(groupType, *genericsTree)
            } else {
                Types.newParameterizedTypeWithOwner(groupOwner, groupType, *genericsTree)
            },
        )
        val boardOwner = boardType.enclosingClass
        val boardJsonType = if (boardOwner == null) {
            Types.newParameterizedType(boardType, *boardTypeArray)
        } else {
            Types.newParameterizedTypeWithOwner(boardOwner, boardType, *boardTypeArray)
        }
        // The adapter for the full nested type lets one toJson call emit the board with its groups
        // and notes.
        val boardAdapter = moshi.adapter<Any>(boardJsonType)
        val boardTypeSpec = MoshiRequestConverter(boardAdapter)
        val captureType = PostItArchiveJsonModel.Capture::class.java
        val captureTypeSpec = MoshiRequestConverter(moshi.adapter<Any>(captureType))
        val ocrRequestType = PostItArchiveJsonModel.OcrRequest::class.java
        val ocrRequestSpec = MoshiRequestConverter(moshi.adapter<Any>(ocrRequestType))
        val resultType = PostItArchiveJsonModel.NoteDetectionResultVersion::class.java
        val versionSpec = MoshiRequestConverter(moshi.adapter<Any>(resultType))
        val detectionResultV1 = PostItArchiveJsonModel.NoteDetectionResultV1::class.java
        val v1Spec = MoshiRequestConverter(moshi.adapter<Any>(detectionResultV1))
        val detectionResultV2 = PostItArchiveJsonModel.NoteDetectionResultV2::class.java
        val v2Spec = MoshiRequestConverter(moshi.adapter<Any>(detectionResultV2))
        val infoType = PostItArchiveJsonModel.CloudSyncBoardInfo::class.java
        val infoTypeSpec = MoshiRequestConverter(moshi.adapter<Any>(infoType))

        // The converters are passed by position, so their order must match ArchiveWriter's
        // constructor.
        val archiveWriter = ArchiveWriter(zipArchive,renderer, store, creator,
            metadataConverter, boardTypeSpec, captureTypeSpec,
            ocrRequestSpec, versionSpec, v1Spec, v2Spec,
            infoTypeSpec)
        this.state = archiveWriter
    }

    /**
     * Records all references of the board and writes its JSON entry.
     * Only one board may be added; on failure the archive is closed.
     */
    public fun writeBoard(board: PostItArchiveModel.Board) {
        val writer: ArchiveWriter = state

        // These are aliases of the writer's own collections, so every add below changes
        // ArchiveWriter state.
        val detectedNoteReferences = writer.detectedNoteReferences

        val ocrReferenceUuids = writer.ocrReferenceUuids
        val noteEditDrawingUuids = writer.noteEditDrawingUuids
        val noteEditUuids = writer.noteEditUuids
        val captureReferenceUuids = writer.captureReferenceUuids
        val noteContentUuids = writer.noteContentUuids

        val boardUuids = writer.boardUuids
        val archive: ZipWriter = writer.archive
        try {

            // A non-empty set means a board was already added. The archive is closed before
            // throwing, and the catch below then skips a second close because closed is already
            // true.
            if (boardUuids.isNotEmpty()) {
                archive.close()
                throw IllegalArgumentException("You may only add one board")
            }
            // The board UUID is recorded before any note is checked, so even a failing call marks
            // the writer as used.
            boardUuids.add(board.uuid)
            for (group in board.groups) {
                val titleNote = group.titleNote
                if (titleNote != null) {
                    noteContentUuids.add(titleNote.contentUuid)
                    // Title note content is also tracked in its own set, apart from ordinary note
                    // content.
                    writer.titleNoteContentUuids.add(titleNote.contentUuid)
                    if (titleNote.captureUuid != null) {
                        captureReferenceUuids.add(titleNote.captureUuid!!)
                    }
                    // An engine UUID requires a capture UUID; if captureUuid is null, the !!
                    // throws and the catch closes the archive.
                    if (titleNote.engineUuid != null) {
                        val captureUuid = titleNote.captureUuid!!
                        // Engine UUIDs are grouped per capture in insertion order; getOrPut
                        // creates the set the first time a capture is referenced.
                        detectedNoteReferences.getOrPut(captureUuid) { LinkedHashSet() }
                            .add(titleNote.engineUuid)
                    }
                    val editInfo = titleNote.editInfo
                    if (editInfo != null) {
                        noteEditUuids.add(editInfo.imageUuid)
                        noteEditDrawingUuids.add(editInfo.drawingImageUuid)
                    }
                    val ocr = titleNote.ocr
                    if (ocr != null) {
                        val requestUuid = ocr.requestUuid
                        if (requestUuid != null) {
                            ocrReferenceUuids.add(requestUuid)
                        }
                    }
                }


                var notes = group.notes
                for (note in notes) {
                    // Note UUIDs must be unique across the whole board, while title notes are not
                    // checked. For example, if two groups both list note X, the second one hits
                    // the else branch and fails with "Note X is already added".
                    if (writer.detectionUuids.add(note.uuid)) {
                        noteContentUuids.add(note.contentUuid)
                        if (note.captureUuid != null) {
                            captureReferenceUuids.add(note.captureUuid!!)
                        }
                        if (note.engineUuid != null) {
                            val captureUuid = note.captureUuid!!
                            detectedNoteReferences.getOrPut(captureUuid) { LinkedHashSet() }
                                .add(note.engineUuid)
                        }
                        val editInfo = note.editInfo
                        if (editInfo != null) {
                            noteEditUuids.add(editInfo.imageUuid)
                            noteEditDrawingUuids.add(editInfo.drawingImageUuid)
                        }
                        val ocr = note.ocr
                        if (ocr != null) {
                            val requestUuid = ocr.requestUuid
                            if (requestUuid != null) {
                                ocrReferenceUuids.add(requestUuid)

                            }
                        }

                    } else {
                        archive.close()
                        val message = "Note " + note.uuid + " is already added"
                        throw IllegalArgumentException(message.toString())
                    }
                }
            }


            // The JSON is built in memory first so the store receives the bytes before any zip
            // entry is opened.
            val output = Buffer()

            // Maps the domain model to the JSON model: dates become strings, colors become RGBA
            // values and OCR languages become language tags.
            state.boardAdapter.toJsonSink(output, PostItArchiveJsonModel.Board(
                board.uuid,
                board.name,
                board.creationDate.serializeToString(),
                board.digitalNoteColor?.let {
                    it.colorRGBA
                },
                board.groups.map {
                    PostItArchiveJsonModel.Group(
                        it.name,

                        it.titleNote?.let {
                            // Title notes carry no uuid, layout indexes, center or rotation; only
                            // the fields listed here are written for them.
                            PostItArchiveJsonModel.GroupTitleNote(

                                it.contentUuid,
                                it.corners,
                                it.width,
                                it.height,
                                it.sizeClass,
                                it.enhancementMethod,
                                it.backgroundColor?.let { it.colorRGBA },
                                it.engineUuid,
                                it.isDigitalNote,
                                it.captureUuid,
                                it.userProvidedText,
                                it.editInfo?.let { ArchiveWriter.convertEditInfo(it) },

                                it.ocr?.let {
                                    PostItArchiveJsonModel.Note.OcrInfo(
                                        it.requestUuid,
                                        it.text,
                                        it.contentUuid,
                                        it.language?.languageTag,
                                        it.confidence,
                                    )
                                },
                            )
                        },

                        it.width,
                        it.height,
                        it.positionX,
                        it.positionY,
                        with(PostItArchiveJsonModel) { it.layoutType.constant },
                        it.color?.let { it.colorRGBA },
                        it.notes.map {
                            // Every note is written with a literal true in the position after
                            // enhancementMethod, whatever the source note holds.
                            PostItArchiveJsonModel.Note(
                                it.uuid,
                                it.contentUuid,
                                it.corners,
                                it.groupIndex,
                                it.layoutIndex,
                                it.layoutZOrder,
                                it.centerX,
                                it.centerY,
                                it.width,
                                it.height,
                                it.sizeClass,
                                it.layoutRotation,
                                it.enhancementMethod,
                                true,
                                it.backgroundColor?.let { it.colorRGBA },
                                it.engineUuid,
                                it.isDigitalNote,
                                it.captureUuid,
                                it.userProvidedText,
                                it.editInfo?.let {
                                    ArchiveWriter.convertEditInfo(
                                        it
                                    )
                                },
                                it.ocr?.let {
                                    PostItArchiveJsonModel.Note.OcrInfo(
                                        it.requestUuid,
                                        it.text,
                                        it.contentUuid,
                                        it.language?.languageTag,
                                        it.confidence,
                                    )
                                },

                            )
                        },
                    )
                },
                board.lastUsedTypeface
            ))

            // The entry is written only when the store reports the file as added or updated, with
            // no hash supplied. Otherwise the board JSON is left out of the zip.
            if (state.store.addOrUpdateFile(boardFileName(board.uuid), hash = null, output)) {
                val (sink, _) = archive.openEntry(boardFileName(board.uuid))

                // Closing the sink through use ends this zip entry via EntrySink and leaves the
                // archive open.
                sink.use {
                    it.writeAll(output)
                }


            }
        }
        catch (e: Throwable) {
            // On any failure the zip is closed if it is still open. A failure while closing is
            // attached as suppressed so the original error is the one rethrown.
            try {
                if (!archive.closed) {
                    archive.close()
                }

            }
            catch (closeError: Throwable) {
                e.addSuppressed(closeError)
            }
            throw e


        }

    }

    public override fun close() {
        state.close()
    }

}
