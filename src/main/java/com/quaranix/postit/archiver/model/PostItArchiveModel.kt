/*
 * Holds an immutable model of a sticky-note archive. A Board owns its Groups, and each Group owns
 * its Notes and an optional title note, while Capture, CloudSyncBoardInfo and OcrRequest refer to
 * boards by ItemId instead of nesting. Because nesting is by value, a board is built bottom-up:
 * notes, then groups, then the board. Every init block checks fields at construction, so invalid
 * input never yields an object; most checks throw IllegalArgumentException via require, but
 * GroupTitleNote throws InvalidArchiveException.InvalidData.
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
import java.time.Instant
import java.util.Locale
import kotlin.math.roundToInt

object PostItArchiveModel {
  /**
   * No checks run here, so an empty hash or an empty files list is accepted as given.
   */
  data class CloudSyncBoardInfo(
    val boardId: ItemId,
    val boardName: String,
    val createdTimestamp: Instant,
    val changedTimestamp: Instant,
    val hash: String,
    val parent: String?,
    val files: List<CloudSyncFileInfo>
  )

  data class CloudSyncFileInfo(
    val name: String,
    val timestamp: Instant,
    val hash: String
  )

  data class Board(
    val uuid: ItemId,
    val name: String?,
    val creationDate: Instant,
    val digitalNoteColor: Int?,
    val groups: List<Group>,
    val lastUsedTypeface: String?,
  ) {
    init {
      // A null name counts as length 0 and passes; a 51-character name throws.
      require((name?.length ?: 0) <= MAX_NAME_LENGTH) { "name can be at most $MAX_NAME_LENGTH characters, was $name" }
    }

    companion object {
      const val MAX_NAME_LENGTH: Int = 50
    }
  }

  data class Group(
    val name: String?,
    val titleNote: GroupTitleNote?,
    val width: Int,
    val height: Int,
    val positionX: Float,
    val positionY: Float,
    val layoutType: BoardGridMode,
    val color: Int?,
    val notes: List<Note>
  ) {
    init {
      require(width > 0) { "width must be > 0, was $width" }
      // Height is checked only for non-SNAP_TO_GRID layouts, so a SNAP_TO_GRID group may have a height of zero or
      // less.
      require(layoutType == BoardGridMode.SNAP_TO_GRID || height > 0) { "height must be > 0 for GRID and FREE_FORM groups, was $height" }
      // isFinite rejects NaN and both infinities, so a Float.NaN position fails here.
      require(positionX.isFinite()) { "positionX must be a finite value, was $positionX" }
      require(positionY.isFinite()) { "positionY must be a finite value, was $positionY" }
      // This is Group's own 50-character constant, separate from Board's, so changing one leaves
      // the other unchanged.
      require((name?.length ?: 0) <= MAX_NAME_LENGTH) { "name can be at most $MAX_NAME_LENGTH characters, was $name" }
      // The alpha channel is a fraction in [0, 1]; scaled to 0..255 it has to be fully opaque
      require(color == null || (color.alpha * 255).roundToInt() == 255) { "Color must be opaque" }
    }

    companion object {
      const val MAX_NAME_LENGTH: Int = 50
    }
  }

  data class Capture(
    val uuid: FolderId,
    val boardUuid: ItemId,
    val noteDetectionResult: String,
    val pixelWidth: Int,
    val pixelHeight: Int,
    val imageOrientation: ImageOrientation,
    val captureDate: Instant,
    val userText: String?,
    val processingInfo: ProcessingInfo,
    val placemark: Placemark?
  ) {
    /**
     * Both dimensions must be at least 1, so a 0 x 480 capture fails; noteDetectionResult and the
     * other fields are not checked.
     */
    init {
      require(pixelWidth > 0) { "pixelWidth must be > 0, was $pixelWidth" }
      require(pixelHeight > 0) { "pixelHeight must be > 0, was $pixelHeight" }
    }

    data class ProcessingInfo(
      val detectionDuration: Double,
      val appVersionRevision: String
    ) {
      init {
        // There is no message here, so a negative duration fails with Kotlin's default "Failed
        // requirement." text.
        require(detectionDuration.serializeToDouble() >= 0.0)
      }
    }
  }

  data class Note(
    val uuid: SyncId,
    val contentUuid: NoteId,
    val corners: Quadrilateral?,
    val groupIndex: Int,
    val layoutIndex: Int,
    val layoutZOrder: Int,
    val centerX: Float,
    val centerY: Float,
    val width: Float,
    val height: Float,
    val sizeClass: SizeClass,
    val layoutRotation: Float,
    val enhancementMethod: String,
    val backgroundColor: Int?,
    val engineUuid: String?,
    val isDigitalNote: Boolean,
    val captureUuid: FolderId?,
    val userProvidedText: String?,
    val editInfo: EditInfo?,
    val ocr: OcrInfo?,
  ) {
    /**
     * Three combinations pass: a digital note with neither captureUuid nor engineUuid; a
     * non-digital note with a captureUuid plus both engineUuid and corners; and a non-digital note
     * with none of the three. Corners are not checked for digital notes.
     */
    init {
      if (isDigitalNote) {
        require(captureUuid == null) { "Digital note can't belong to a capture" }
        require(engineUuid == null) { "Digital note can't belong to a capture" }
      } else {
        when (captureUuid) {
          null -> require(engineUuid == null && corners == null) { "If this note does not belong to a capture you cannot specify engineUuid or corners" }
          else -> require(engineUuid != null && corners != null) { "If this note belongs to a capture you must specify engineUuid and corners" }
        }
      }
      // Only lower bounds are checked; whether groupIndex names an existing group is not checked
      // here.
      require(groupIndex >= 0) { "groupIndex must be >= 0, was $groupIndex" }
      require(layoutIndex >= 0) { "layoutIndex must be >= 0, was $layoutIndex" }
    }

    data class TextInfo(
      val contents: String,
      val centerX: Float,
      val centerY: Float,
      val width: Float,
      val height: Float,
      val rotation: Float,
      val textSize: Float,
      val automaticTextSize: Boolean,
      val color: Int,
      val alignment: TextAlignment,
      val typeface: String,
    ) {
      init {
        // Contents must be 1 to 500 characters.
        require(contents.isNotEmpty()) { "The text must be non empty" }
        require(contents.length <= MAX_TEXT_LENGTH) { "The text cannot be longer than $MAX_TEXT_LENGTH chars, was $contents" }
        // Comparisons with NaN are false, so a NaN textSize, width or height fails just as 0f
        // does.
        require(textSize > 0) { "If the text is set textSize must be > 0, was $textSize" }
        require(width > 0) { "If the text is set width must be > 0, was $width" }
        require(height > 0) { "If the text is set height must be > 0, was $height" }
      }

      companion object {
        const val MAX_TEXT_LENGTH = 500
      }
    }

    data class EditInfo(
      val imageUuid: ResourceId,
      val drawingImageUuid: TagId,
      val backgroundColor: Int?,
      val text: TextInfo?,
    )

    data class OcrInfo(
      val requestUuid: ClientId?,
      val text: String,
      val contentUuid: NoteId,
      val language: Locale?,
      val confidence: Float? = null
    )
  }

  data class GroupTitleNote(
    val contentUuid: NoteId,
    val corners: Quadrilateral?,
    val width: Float,
    val height: Float,
    val sizeClass: SizeClass,
    val enhancementMethod: String,
    val backgroundColor: Int?,
    val engineUuid: String?,
    val isDigitalNote: Boolean,
    val captureUuid: FolderId?,
    val userProvidedText: String?,
    val editInfo: Note.EditInfo?,
    val ocr: Note.OcrInfo?
  ) {
    init {
      // Rejects NaN, infinite, zero and negative sizes, for example 0f or Float.POSITIVE_INFINITY;
      // the height check below follows the same rule.
      if (width.isNaN() || !width.isFinite() || width <= 0) {
        throw InvalidArchiveException.InvalidData("width must be positive: $width")
      }
      if (height.isNaN() || !height.isFinite() || height <= 0) {
        throw InvalidArchiveException.InvalidData("height must be positive: $height")
      }
    }
  }

  /**
   * Latitude and longitude are not range-checked, and formattedAddressLines may be empty.
   */
  data class Placemark(
    val latitude: Double,
    val longitude: Double,
    val name: String?,
    val country: String?,
    val isoCountryCode: String?,
    val postalCode: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val locality: String?,
    val subLocality: String?,
    val administrativeArea: String?,
    val subAdministrativeArea: String?,
    val formattedAddressLines: List<String>,
  )

  /**
   * boardUuid is not checked against any Board here.
   */
  data class OcrRequest(
    val uuid: ClientId,
    val boardUuid: ItemId,
    val timestamp: Instant,
    val service: String,
    val client: String
  )

  /**
   * Kept as a String, the same type as OcrRequest.service.
   */
  const val OCR_SERVICE_GOOGLE_VISION: String = "1001"
}
