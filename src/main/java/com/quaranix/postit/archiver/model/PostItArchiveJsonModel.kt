/*
 * Holds the data classes that mirror the JSON documents of an archive. The archive's Metadata
 * lists the UUID sets of its captures, sheets, note contents and optional extras. Boards nest
 * groups, and groups nest notes whose edit info comes in two versions. Several classes check their
 * values in init blocks, so building one from bad data throws at once: geometry checks throw
 * InvalidArchiveException.InvalidData, while require checks throw IllegalArgumentException. The
 * extension properties at the end turn enums into the lowercase strings held in String fields such
 * as layoutType, alignment and imageOrientation.
 */
package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.reader.InvalidArchiveException
import app.geo.BoardGridMode
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ImageOrientation
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import kotlin.math.absoluteValue

/**
 * The constant extension properties below are members of this object, so callers reach them only
 * with the object in scope or imported by name.
 */
object PostItArchiveJsonModel {
    /**
     * The nullable sets default to null, so a document lacking those keys still builds. Being
     * sets, repeated IDs collapse into one entry.
     */
    data class Metadata(
        val version: Version,
        val captureUUIDs: Set<FolderId>,
        val sheetUUIDs: Set<ItemId>,
        val noteContentUUIDs: Set<NoteId>,
        val noteEditImageUUIDs: Set<ResourceId>? = null,
        val noteEditDrawingImageUUIDs: Set<TagId>? = null,
        val titleNoteContentUUIDs: Set<NoteId>? = null,
        val ocrRequestUUIDs: Set<ClientId>? = null,
        val creator: String? = null,
    )

    data class CloudSyncBoardInfo(
        val boardId: ItemId,
        val boardName: String,
        val createdTimestamp: Long,
        val changedTimestamp: Long,
        val hash: String,
        val parent: String?,
        val files: List<CloudSyncFileInfo>,
    )

    data class CloudSyncFileInfo(
        val name: String,
        val timestamp: Long?,
        val hash: String
    )

    /**
     * In this shape each detected note carries its own uuid beside its info.
     */
    data class NoteDetectionResultV1(
        val notes: List<DetectedNote>,
    ) {
        data class DetectedNote(
            val uuid: String,
            val info: Info,
        ) {
            data class Info(
                val markedAsRemoved: Boolean = false,
            )
        }
    }

    /**
     * In this shape the UUIDs and the per-note info sit in two separate lists, noteUUIDs and
     * info.notes.
     */
    data class NoteDetectionResultV2(
        val noteUUIDs: List<String>,
        val info: Info,
    ) {
        data class Info(
            val notes: List<DetectedNote>,
        ) {
            data class DetectedNote(
                val markedAsRemoved: Boolean = false,
            )
        }
    }

    /**
     * Holds only the version field, so a document can be parsed for its version alone, without its
     * note lists.
     */
    data class NoteDetectionResultVersion(
        val version: Version,
    )

    /**
     * G fixes the group type and, through it, the note and edit-info types. A null clusters value
     * is a different case from an empty list.
     */
    data class Board<G: Group<*>>(
        val UUID: ItemId,
        val name: String? = null,
        val creationDate: String,
        val digitalNoteColor: ColorRGBA? = null,
        val clusters: List<G>? = null,
        val lastUsedTypeface: String? = null,
    )

    data class Group<N: Note<*>>(
        val name: String? = null,
        val titleNote: GroupTitleNote? = null,
        val width: Int,
        val height: Int,
        val positionX: Float,
        val positionY: Float,
        // should match BoardGridMode
        val layoutType: String,
        val color: ColorRGBA?,
        val notes: List<N>,
    )

    /**
     * Unlike Note, this type's size is required and its edit info is fixed to V6.
     */
    data class GroupTitleNote(
        val contentUUID: NoteId,
        val corners: Quadrilateral? = null,
        val width: Float,
        val height: Float,
        val sizeClass: SizeClass,
        val enhancementMethod: String,
        val backgroundColor: ColorRGBA? = null,
        val noteUUID: String? = null,
        val isDigitalNote: Boolean,
        val board: FolderId? = null,
        val userProvidedText: String? = null,
        val noteEditInfo: Note.EditInfo.V6? = null,
        val ocr: Note.OcrInfo? = null,
    ) {
        init {
            // NaN is rejected explicitly, infinity fails the absoluteValue test, and !(width > 0)
            // rejects zero, negatives and -0.0f. For example, 0f throws, while 12.5f passes.
            if (width.isNaN() || width.absoluteValue > Float.MAX_VALUE || !(width > 0)) {
                throw InvalidArchiveException.InvalidData("width must be positive: $width")
            }
            if (height.isNaN() || height.absoluteValue > Float.MAX_VALUE || !(height > 0)) {
                throw InvalidArchiveException.InvalidData("height must be positive: $height")
            }
        }
    }

    /**
     * E picks the edit-info version. Width and height default to NaN rather than being nullable.
     */
    data class Note<E: Note.EditInfo>(
        val UUID: SyncId,
        val contentUUID: NoteId,
        val corners: Quadrilateral? = null,
        val index: Int,
        val layoutIndex: Int,
        val layoutZOrder: Int,
        val centerX: Float,
        val centerY: Float,
        val width: Float = Float.NaN,
        val height: Float = Float.NaN,
        val sizeClass: SizeClass? = null,
        val layoutRotation: Float,
        val enhancementMethod: String,
        val positionInitialized: Boolean? = null,
        val backgroundColor: ColorRGBA? = null,
        val noteUUID: String? = null,
        val isDigitalNote: Boolean? = null,
        val board: FolderId? = null,
        val userProvidedText: String? = null,
        val noteEditInfo: E? = null,
        val ocr: OcrInfo? = null,
    ) {
        init {
            // The negated form also throws for NaN, because NaN <= MAX_VALUE is false. Infinity
            // throws as well, since its absoluteValue exceeds MAX_VALUE.
            if (!(centerX.absoluteValue <= Float.MAX_VALUE)) {
                throw InvalidArchiveException.InvalidData("centerX must be finite: $centerX")
            }
            if (!(centerY.absoluteValue <= Float.MAX_VALUE)) {
                throw InvalidArchiveException.InvalidData("centerY must be finite: $centerY")
            }
            // NaN means the size is not set
            if (width.isNaN().not() && (width.absoluteValue > Float.MAX_VALUE || !(width > 0))) {
                throw InvalidArchiveException.InvalidData("width must be positive: $width")
            }
            if (height.isNaN().not() && (height.absoluteValue > Float.MAX_VALUE || !(height > 0))) {
                throw InvalidArchiveException.InvalidData("height must be positive: $height")
            }
        }

        /**
         * The class is sealed, so a when over V4 and V6 needs no else branch. V4 keeps its text
         * fields flat, while V6 nests them in an optional TextInfo.
         */
        sealed class EditInfo {
            data class V4(
                val imageUUID: ResourceId,
                val drawingImageUUID: TagId,
                val backgroundColor: ColorRGBA? = null,
                val textColor: ColorRGBA,
                val text: String? = null,
                val noteRotationForText: Float,
                val textViewHeight: Float,
                val textCenterY: Float,
                val textPointSize: Float,
            ) : EditInfo()
            data class V6(
                val imageUUID: ResourceId,
                val drawingImageUUID: TagId,
                val backgroundColor: ColorRGBA? = null,
                val text: TextInfo? = null,
            ) : EditInfo()
        }

        /**
         * None of these floats are checked here, unlike the centre and size of Note.
         */
        data class TextInfo(
            val contents: String,
            val centerX: Float,
            val centerY: Float,
            val width: Float,
            val height: Float,
            val rotation: Float,
            val textSize: Float,
            val automaticTextSize: Boolean,
            val color: ColorRGBA,
            val alignment: String, // should match TextAlignment
            val typeface: String,
        )

        /**
         * requestUUID may be null but has no default, so the key must still be given.
         */
        data class OcrInfo(
            val requestUUID: ClientId?,
            val text: String,
            val contentUUID: NoteId,
            val language: String? = null,
            val confidence: Float? = null,
        )
    }

    /**
     * piboard stays raw JSON text and is not parsed into a Board here.
     */
    data class Capture(
        val UUID: FolderId,
        val sheet: ItemId,
        val piboard: JsonString,
        val pixelWidth: Int,
        val pixelHeight: Int,
        val imageOrientation: String, // should match ImageOrientation
        val captureDate: String,
        val userText: String? = null,
        val processingInfo: ProcessingInfo,
        val placemark: Placemark? = null,
    ) {
        init {
            // These checks throw IllegalArgumentException, not InvalidArchiveException. A
            // pixelWidth of 0 fails.
            require(pixelWidth > 0) { "pixelWidth must be > 0, was $pixelWidth" }
            require(pixelHeight > 0) { "pixelHeight must be > 0, was $pixelHeight" }
        }

        /**
         * A missing revision reads as "unknown".
         */
        data class ProcessingInfo(
            val detectionDuration: Double? = null,
            val appVersionRevision: String = "unknown",
        ) {
            init {
                // A null duration passes, and so does zero, while -0.5 fails. NaN also fails,
                // because NaN >= 0 is false.
                require(detectionDuration == null || detectionDuration >= 0) {
                    "detectionDuration must be positive, was $detectionDuration"
                }
            }
        }
    }

    /**
     * Unparsed JSON text.
     */
    data class JsonString(
        val json: String,
    )

    /**
     * Only the coordinates are required. Every address part may be absent.
     */
    data class Placemark(
        val latitude: Double,
        val longitude: Double,
        val name: String? = null,
        val country: String? = null,
        val ISOcountryCode: String? = null,
        val postalCode: String? = null,
        val thoroughfare: String? = null,
        val subThoroughfare: String? = null,
        val locality: String? = null,
        val subLocality: String? = null,
        val administrativeArea: String? = null,
        val subAdministrativeArea: String? = null,
        val formattedAddressLines: List<String>? = null,
    )

    /**
     * The timestamp is kept as a String, with no parsing here.
     */
    data class OcrRequest(
        val UUID: ClientId,
        val sheet: ItemId,
        val timestamp: String,
        val service: String,
        val client: String,
    )

    /**
     * Each component must lie in the closed range 0..1, so 0.5f passes and 1.2f throws. NaN fails
     * too, because both range comparisons are false for it.
     */
    data class ColorRGBA(
        val red: Float,
        val green: Float,
        val blue: Float,
        val alpha: Float,
    ) {
        init {
            require(red in 0.0f..1.0f) { "Red must be in range 0..1, was $red" }
            require(green in 0.0f..1.0f) { "Green must be in range 0..1, was $green" }
            require(blue in 0.0f..1.0f) { "Blue must be in range 0..1, was $blue" }
            require(alpha in 0.0f..1.0f) { "Alpha must be in range 0..1, was $alpha" }
        }
    }

    /**
     * The when has no else branch, so it is exhaustive over the enum. A new TextAlignment value
     * stops compilation until it is mapped here.
     */
    val TextAlignment.constant: String
        get() = when (this) {
            TextAlignment.LEFT -> "left"
            TextAlignment.CENTER -> "center"
            TextAlignment.RIGHT -> "right"
        }

    /**
     * These hyphenated strings are the forms expected in Group.layoutType.
     */
    val BoardGridMode.constant: String
        get() = when (this) {
            BoardGridMode.FREE_FORM -> "free-form"
            BoardGridMode.SNAP_TO_GRID -> "snap-to-grid"
            BoardGridMode.GRID -> "grid"
        }

    /**
     * The mirrored names are lowercased with no separator, so DOWN_MIRRORED becomes
     * "downmirrored".
     */
    val ImageOrientation.constant: String
        get() = when (this) {
            ImageOrientation.UP -> "up"
            ImageOrientation.DOWN -> "down"
            ImageOrientation.LEFT -> "left"
            ImageOrientation.RIGHT -> "right"
            ImageOrientation.UP_MIRRORED -> "upmirrored"
            ImageOrientation.DOWN_MIRRORED -> "downmirrored"
            ImageOrientation.LEFT_MIRRORED -> "leftmirrored"
            ImageOrientation.RIGHT_MIRRORED -> "rightmirrored"
        }
}
