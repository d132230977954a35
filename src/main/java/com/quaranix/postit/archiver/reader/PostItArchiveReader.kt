/*
 * Converts one board archive's JSON metadata and note data into the app's model, optionally giving
 * each archived UUID a fresh one. The constructor checks the metadata and remaps its id sets at
 * once, which fills uuidRemapForward. The later edit and OCR conversions use that same map, so a
 * repeated old UUID gets the same new one within a reader. Image entries open from the shared
 * source only for ids listed in the given set, and close releases that source.
 */
package com.quaranix.postit.archiver.reader

import com.quaranix.postit.archiver.model.color
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.localeFromLanguageTag
import storage.ArchiveSource
import app.archive.importer.CloudSyncTracker
import java.io.Closeable
import java.util.Collections
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import app.geo.AbstractId
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import ea.UuidFactory
import json.retrofit.MoshiRequestConverter
import okio.Source
import rennenix.TextFitter

class PostItArchiveReader(
    val source: ArchiveSource,
    val textMeasurer: TextFitter,
    val metadata: PostItArchiveJsonModel.Metadata,
    val remapUuids: Boolean,
    val entryNameSink: CloudSyncTracker,
    val pageDecoder: MoshiRequestConverter,
    val drawingDecoder: MoshiRequestConverter,
    val imageDecoder: MoshiRequestConverter,
    val textDecoder: MoshiRequestConverter,
) : Closeable {
    /**
     * Maps each archived UUID to its replacement and is filled lazily by remapUuids only while
     * remapUuids is true.
     */
    val uuidRemapForward = mutableMapOf<UUID, UUID>()
    val uuidRemapPending = mutableMapOf<ItemId, List<List<SyncId>>>()

    val sheetUUID: ItemId

    val captureUUIDs: Set<FolderId>

    val noteContentUUIDs: Set<NoteId>

    val ocrRequestUUIDs: Set<ClientId>

    val noteEditDrawingImageUUIDs: Set<TagId>

    val noteEditImageUUIDs: Set<ResourceId>

    init {
        // Any count other than one is rejected; an empty list fails with a message reporting 0
        // boards.
        when (metadata.sheetUUIDs.size) {
            1 -> Unit
            else -> throw InvalidArchiveException.InvalidData(
                "Expected archive to contain exactly 1 board but contained ${metadata.sheetUUIDs.size} boards.",
            )
        }

        // single() cannot throw here because the check above guarantees exactly one entry.
        sheetUUID = metadata.sheetUUIDs.single().remapUuids(::ItemId)

        captureUUIDs = metadata.captureUUIDs.remapUuids(::FolderId)

        noteContentUUIDs = metadata.noteContentUUIDs.remapUuids(::NoteId)

        // Optional id sets that are absent from the metadata become empty sets rather than null.
        noteEditImageUUIDs = metadata.noteEditImageUUIDs?.remapUuids(::ResourceId).orEmpty()

        noteEditDrawingImageUUIDs = metadata.noteEditDrawingImageUUIDs?.remapUuids(::TagId).orEmpty()

        metadata.titleNoteContentUUIDs?.remapUuids(::NoteId)

        ocrRequestUUIDs = metadata.ocrRequestUUIDs?.remapUuids(::ClientId).orEmpty()
    }

    /**
     * getOrPut makes the mapping stable: the first sight of a raw UUID creates a new one, and
     * later sights return that same value.
     */
    private inline fun <T : AbstractId> T.remapUuids(mapper: (UUID) -> T): T = when {
        !remapUuids -> this
        else -> mapper.invoke(uuidRemapForward.getOrPut(raw) { UuidFactory.newUuid() })
    }

    fun <T : AbstractId> Set<T>.remapUuids(mapper: (UUID) -> T): Set<T> {
        return mapTo(mutableSetOf()) {
            it.remapUuids(mapper)
        }.let(Collections::unmodifiableSet)
    }

    /**
     * Closing the reader closes the archive source, so entries cannot be opened afterwards.
     */
    override fun close() = source.close()

    /**
     * Reverses the map from new to old UUID. It is built once at construction, after init, so it
     * holds only the ids remapped there and not those added later by the convert methods.
     */
    val uuidRemapReverse = uuidRemapForward.entries.associateTo(LinkedHashMap(uuidRemapForward.size)) { (key, value) -> value to key }

    fun convertEditInfo(info: PostItArchiveJsonModel.Note.EditInfo): PostItArchiveModel.Note.EditInfo {
        return when (info) {
            is PostItArchiveJsonModel.Note.EditInfo.V4 -> {
                // Turns the stored degrees into radians measured the other way, for example 90
                // gives (360-90)/180·π = 3π/2.
                val rotation = (360.0 - info.noteRotationForText) / 180.0 * PI

                // The note is 76.2 units wide, so 38.1 is half of its side.
                val textCenterY = info.textCenterY * 76.2

                val imageUUID = info.imageUUID.remapUuids(::ResourceId)

                val drawingImageUUID = info.drawingImageUUID.remapUuids(::TagId)

                val backgroundColor = info.backgroundColor?.color

                // For V4, null or empty text produces no TextInfo, and the text otherwise fills
                // the full 76.2 width.
                PostItArchiveModel.Note.EditInfo(
                    imageUUID,
                    drawingImageUUID,
                    backgroundColor,
                    info.text
                        ?.takeIf { it.isNotEmpty() }
                        ?.let {
                            val cosRotation = cos(rotation)
                            val sinRotation = sin(rotation)
                            val height = info.textViewHeight * 76.2f

                            // The x and y values are the point (38.1, textCenterY) rotated about
                            // the note centre (38.1, 38.1). At rotation 0 this gives (38.1,
                            // textCenterY), and at π it gives (38.1, 76.2 − textCenterY). Text is
                            // cut to 500 characters. The automatic-size flag is set when the
                            // stored centre lies within 0.05 of the middle, so 0.53 counts and
                            // 0.56 does not.
                            PostItArchiveModel.Note.TextInfo(
                                it.take(500),
                                (sinRotation * 38.1 + (1 - cosRotation) * 38.1 + (cosRotation * 38.1 - sinRotation * textCenterY)).toFloat(),
                                (-sinRotation * 38.1 + (1 - cosRotation) * 38.1 + (textCenterY * cosRotation + sinRotation * 38.1)).toFloat(),
                                76.2f,
                                height,
                                rotation.rem(2 * PI).let {
                                    // rem keeps the sign of its input, so negative results are
                                    // shifted into [0, 2π), for example −π/2 becomes 3π/2.
                                    when {
                                        it < 0 -> it + 2 * PI
                                        else -> it
                                    }
                                }.toFloat(),
                                textMeasurer.measure(it, height),
                                abs(info.textCenterY - 0.5f) <= 0.05f,
                                info.textColor.color,
                                TextAlignment.CENTER,
                                "caveat",
                            )
                        },
                )
            }
            is PostItArchiveJsonModel.Note.EditInfo.V6 -> {
                val imageUUID = info.imageUUID.remapUuids(::ResourceId)

                val drawingImageUUID = info.drawingImageUUID.remapUuids(::TagId)

                val backgroundColor = info.backgroundColor?.color

                PostItArchiveModel.Note.EditInfo(
                    imageUUID,
                    drawingImageUUID,
                    backgroundColor,
                    info.text?.let {
                        // V6 already stores final geometry, so only the rotation is normalised and
                        // the alignment constant is matched to a TextAlignment. An unmatched
                        // alignment fails through requireNotNull.
                        PostItArchiveModel.Note.TextInfo(
                            it.contents.take(500),
                            it.centerX,
                            it.centerY,
                            it.width,
                            it.height,
                            it.rotation.rem(2 * PI).let {
                                when {
                                    it < 0 -> it + 2 * PI
                                    else -> it
                                }
                            }.toFloat(),
                            it.textSize,
                            it.automaticTextSize,
                            it.color.color,
                            requireNotNull(
                                TextAlignment.values().firstOrNull { alignment ->
                                    with(PostItArchiveJsonModel) { alignment.constant } == it.alignment
                                },
                            ) { "Unknown text alignment ${it.alignment}" },
                            it.typeface,
                        )
                    },
                )
            }
        }
    }

    /**
     * The request id is optional and the content id is required; both go through the shared
     * remapping, and a language tag becomes a Locale.
     */
    fun convertOcrInfo(info: PostItArchiveJsonModel.Note.OcrInfo) = PostItArchiveModel.Note.OcrInfo(
        info.requestUUID?.remapUuids(::ClientId),
        info.text,
        info.contentUUID.remapUuids(::NoteId),
        info.language?.let(::localeFromLanguageTag),
        info.confidence,
    )

    fun AbstractId.openImageEntry(
        uuids: Set<AbstractId>,
        entryName: String,
        entryNameSink: CloudSyncTracker,
    ): Source = when (this) {
        // The id must belong to the supplied set, otherwise the call fails before the archive is
        // touched.
        !in uuids -> throw IllegalArgumentException(
            "No such UUID ${this}",
        )
        else -> try {
            when {
                // The entry name is recorded only when the tracker is enabled, and this happens
                // before the open attempt.
                entryNameSink.enabled -> entryNameSink.currentEntryName = entryName
            }
            source.open(entryName)
        } catch (e: EntryNotFoundException) {
            // A missing image is reported as plain InvalidData rather than MissingEntry.
            throw InvalidArchiveException.InvalidData("Image with name $entryName is missing", e)
        }
    }

    /**
     * Translates a remapped id back to its archived UUID; ids absent from uuidRemapReverse fail,
     * and without remapping the id is returned unchanged.
     */
    fun <T : AbstractId> T.mapUuid(mapper: (UUID) -> T): T = when {
        !remapUuids -> this
        else -> uuidRemapReverse[this.raw]?.let { uuid ->
            mapper(uuid)
        } ?: throw IllegalArgumentException("Unknown UUID $this")
    }
}
