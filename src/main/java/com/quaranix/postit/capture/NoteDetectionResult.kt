package com.quaranix.postit.capture

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.ArrayMap
import app.geo.Quadrilateral
import app.imaging.DetectedNote
import java.util.Collections
import java.util.function.Consumer
import app.board.layout.SortComparator
import app.measurement.ConfigFactory
import app.parcel3.ParcelCreator
import app.shape.MathUtils
import app.shape.averageSideLength
import shape.normalizeQuad
import app.support.AppUtils

/**
 * Wraps a native detection result. Mutators are synchronized and publish notes and notesByUuid
 * through setNotes as read-only snapshots.
 */
class NoteDetectionResult(
  nativePtr: Long
) : NativeHandle(nativePtr), Parcelable {
  @Volatile
  var notes: List<DetectedNote> = emptyList()
    private set

  /**
   * Rebuilt from the same list just after notes is set. A reader between the two writes can see a
   * map one update behind the list.
   */
  @Volatile
  var notesByUuid: Map<String, DetectedNote> = emptyMap()

  constructor(json: String) : this(initFromJson(json))

  override fun describeContents(): Int {
    return 0
  }

  @Synchronized
  fun addNoteFromCorners(corners: Quadrilateral, refresh: Boolean): DetectedNote? {
    // The native call receives the normalized corners in the order top-left, top-right,
    // bottom-right, bottom-left.
    val normalizedCorners: Quadrilateral = normalizeQuad(corners)
    val noteId: Int = addManualNote(
      nativePtr,
      normalizedCorners.topLeft.x,
      normalizedCorners.topLeft.y,
      normalizedCorners.topRight.x,
      normalizedCorners.topRight.y,
      normalizedCorners.bottomRight.x,
      normalizedCorners.bottomRight.y,
      normalizedCorners.bottomLeft.x,
      normalizedCorners.bottomLeft.y
    )
    // Reclassifying rebuilds every note. The last note of the rebuilt list is returned as the one
    // just added.
    return if (refresh) {
      reclassify()
      notes.last()
    } else {
      // Without refresh, only the new note is built from its native index and appended. The other
      // notes keep their earlier data.
      val newNote: DetectedNote = ConfigFactory.buildNoteData(noteId, nativePtr)
      setNotes(notes + newNote)
      newNote
    }
  }

  @Synchronized
  fun addSuggestedNoteWithCorners(
    suggestedNote: SuggestedNote,
    corners: Quadrilateral,
    refresh: Boolean
  ): DetectedNote? {
    val normalizedCorners: Quadrilateral = normalizeQuad(corners)
    val addSuggestedNote: Int = addSuggestedNote(
      nativePtr, suggestedNote.nativePtr,
      normalizedCorners.topLeft.x,
      normalizedCorners.topLeft.y,
      normalizedCorners.topRight.x,
      normalizedCorners.topRight.y,
      normalizedCorners.bottomRight.x,
      normalizedCorners.bottomRight.y,
      normalizedCorners.bottomLeft.x,
      normalizedCorners.bottomLeft.y
    )
    return if (refresh) {
      reclassify()
      notes.last()
    } else {
      // As in addNoteFromCorners, the returned native index builds only the new note.
      val newNote: DetectedNote = ConfigFactory.buildNoteData(addSuggestedNote, nativePtr)
      setNotes(notes + newNote)
      newNote
    }
  }

  fun createFallbackCorners(
    x: Float,
    y: Float,
    imageWidth: Int,
    imageHeight: Int
  ): Quadrilateral {
    // Coordinates are normalized by the longer image side. For 4000x3000, width is 1.0 and height
    // 0.75, and x and y are in these units.
    val longerSide: Float = Math.max(imageWidth, imageHeight).toFloat()
    val normalizedWidth: Float = imageWidth.toFloat() / longerSide
    val normalizedHeight: Float = imageHeight.toFloat() / longerSide
    val sizedNotes: List<DetectedNote>? = notes.takeIf { !it.isEmpty() }
    var knownInfoSize: Float?
    knownInfoSize = if (sizedNotes != null) {
      val sideLengths: List<DetectedNote> =
        sizedNotes.sortedWith(SortComparator(29))
      // Takes the element at size/2 of the sorted notes: index 2 of 5, or index 2, the upper
      // middle, of 4.
      val noteData: DetectedNote? = sideLengths[sideLengths.size / 2]
      noteData?.corners?.let { averageSideLength(it) }
    } else {
      null
    }
    // 0.1 is used when there are no notes or the chosen note has no corners.
    val sizeValue: Float = if (knownInfoSize != null) knownInfoSize else 0.1f
    val smallestDimension: Float = Math.min(normalizedWidth, normalizedHeight)
    // Capping the side at the shorter dimension keeps the coerce upper bounds non-negative, so the
    // square always fits inside the image.
    if (sizeValue > smallestDimension) {
      knownInfoSize = smallestDimension
    } else knownInfoSize = sizeValue
    val halfKnownInfoSize: Float = knownInfoSize / 2
    // Centers the square on (x, y), then shifts it inside the image. With width 1.0, side 0.1 and
    // x 0.98, left becomes 0.9 and right 1.0.
    val centeredLeft: Float =
      MathUtils.coerceIn(x - halfKnownInfoSize, 0.0f, normalizedWidth - knownInfoSize)
    val centeredTop: Float =
      MathUtils.coerceIn(y - halfKnownInfoSize, 0.0f, normalizedHeight - knownInfoSize)
    val centeredRight: Float = centeredLeft + knownInfoSize
    val centeredBottom: Float = centeredTop + knownInfoSize
    // Corners are given in the order top-left, top-right, bottom-right, bottom-left.
    return Quadrilateral(
      centeredLeft,
      centeredTop,
      centeredRight,
      centeredTop,
      centeredRight,
      centeredBottom,
      centeredLeft,
      centeredBottom
    )
  }

  /**
   * Looks for a note around the given point of an image.
   * @param image The image in which the note is searched.
   * @return The suggested note, or null if none was found.
   */
  fun findSuggestedNote(x: Float, y: Float, image: CaptureImage): SuggestedNote? {
    var manualDetector: Long
    // The lock covers only creating the detector. detectNote runs without holding this object's
    // lock.
    synchronized(this) {
      manualDetector =
        createManualAssistDetector(nativePtr, image.nativePtr, x, y)
    }
    // The detector is deleted even when detectNote throws or finds nothing.
    try {
      val suggestedNotePtr: Long = detectNote(manualDetector)
      // A 0 pointer means no note was found near the point.
      return if (suggestedNotePtr == 0L) null else SuggestedNote(suggestedNotePtr)
    } finally {
      deleteManualAssistDetector(manualDetector)
    }
  }

  fun enhanceNote2(
    uuid: String,
    packageInfo: AppUtils,
    image: CaptureImage
  ): EnhancedNoteImage? {
    // Once a detection size is set, the image must match it exactly or IllegalArgumentException is
    // thrown. Otherwise this image's size becomes the detection size.
    if (getDetectionImageWidth(nativePtr) > 0 &&
      getDetectionImageHeight(nativePtr) > 0
    ) {
      require(
        !(getDetectionImageWidth(nativePtr) != CaptureImage.getWidth(image.nativePtr) ||
          getDetectionImageHeight(nativePtr) !=
          CaptureImage.getHeight(image.nativePtr))
      ) { "The image used is not the same used for detection" }
    } else {
      setDetectionImageSize2(
        CaptureImage.getWidth(image.nativePtr),
        CaptureImage.getHeight(image.nativePtr)
      )
    }
    // For an unknown uuid this fails with IllegalArgumentException before any native processor is
    // created.
    val note: DetectedNote = requireNotNull(notesByUuid[uuid]) {
      "The note " + uuid + " does not exist"
    }
    var processorHandle: Long
    synchronized(this) {
      processorHandle = createImageProcessor(
        nativePtr, uuid, packageInfo.describe()
      )
    }
    // The nested finally blocks release the enhanced image first and always delete the processor,
    // even if reading the bitmap throws.
    try {
      val enhancedImageHandle: Long = enhanceNote(processorHandle, image.nativePtr, null)
      try {
        return EnhancedNoteImage(
          EnhancedNoteImage.readImage(enhancedImageHandle),
          EnhancedNoteImage.readBackgroundColor(enhancedImageHandle)
        )
      } finally {
        EnhancedNoteImage.release(enhancedImageHandle)
      }
    } finally {
      deleteImageProcessor(processorHandle)
    }
  }

  /**
   * Moves the corners of an existing note.
   * @param uuid The uuid of the note
   * @param corners The new corners of the note
   * @param refresh If the notes should be reclassified afterwards
   */
  @Synchronized
  fun modifyNote(uuid: String, corners: Quadrilateral, refresh: Boolean): DetectedNote {
    // An unknown uuid throws here, unlike removeNote2, which returns silently.
    require(notesByUuid.containsKey(uuid)) {
      "The note " + uuid + " does not exist"
    }
    val normalizedCorners: Quadrilateral = normalizeQuad(corners)
    val noteIndex: Int = modifyNoteCorners(
      nativePtr,
      uuid,
      normalizedCorners.topLeft.x,
      normalizedCorners.topLeft.y,
      normalizedCorners.topRight.x,
      normalizedCorners.topRight.y,
      normalizedCorners.bottomRight.x,
      normalizedCorners.bottomRight.y,
      normalizedCorners.bottomLeft.x,
      normalizedCorners.bottomLeft.y
    )
    return if (refresh) {
      reclassify()
      // getValue throws NoSuchElementException if the uuid is absent after reclassifying.
      notesByUuid.getValue(uuid)
    } else {
      val newNote: DetectedNote = ConfigFactory.buildNoteData(noteIndex, nativePtr)
      // Replaces the matching note in place, keeping the list order.
      setNotes(notes.map { if (it.uuid == uuid) newNote else it })
      newNote
    }
  }

  /**
   * Refresh the internal note list.
   */
  @Synchronized
  fun refreshNoteList() {
    // Native indices include removed notes. i is the native index passed to buildNoteData, not a
    // position in notes.
    val noteCount: Int = getNoteCount(nativePtr)
    val newNotes = ArrayList<DetectedNote>(noteCount)
    for (i in 0 until noteCount) {
      if (!isRemoved(nativePtr, i)) {
        newNotes.add(ConfigFactory.buildNoteData(i, nativePtr))
      }
    }
    // Removed notes are skipped, so the list can be shorter than noteCount.
    newNotes.trimToSize()
    setNotes(newNotes)
  }

  @Synchronized
  fun reclassify() {
    // Native reclassification must come first. The list is then rebuilt from its new state.
    reclassifyNotes(nativePtr)
    refreshNoteList()
  }

  /**
   * Removes a note from the note list.
   * @param uuid The uuid of the note
   * @param reclassify If the notes should be reclassified after removing
   */
  @Synchronized
  fun removeNote2(uuid: String, reclassify: Boolean) {
    // If the note is not in the list, there is no use to remove it
    if (!notesByUuid.containsKey(uuid)) {
      // An unknown uuid is a silent no-op.
      return
    }
    removeNote(nativePtr, uuid)
    if (reclassify) {
      reclassify()
    } else {
      // The uuid is known to be present, so size is at least 1 and the capacity is never negative.
      val noteList: MutableList<DetectedNote> = ArrayList(notes.size - 1)
      for (item in notes) {
        if (item.uuid != uuid) {
          noteList.add(item)
        }
      }
      setNotes(noteList)
    }
  }

  @Synchronized
  fun setDetectionImageSize2(
    width: Int,
    height: Int
  ) {
    require(!(width <= 0)) { "Width must be > 0, was $width" }
    require(!(height <= 0)) { "Height must be > 0, was $height" }
    // Setting the same size again is a no-op. Any other size after the first throws
    // IllegalStateException, so the size is fixed once set.
    if (width == getDetectionImageWidth(nativePtr) &&
      height == getDetectionImageHeight(nativePtr)
    ) {
      return
    }
    check(
      getDetectionImageWidth(nativePtr) <= 0 && getDetectionImageHeight(
        nativePtr
      ) <= 0
    ) { "You cannot change the detection image size after setting it" }
    setDetectionImageSize(nativePtr, width, height)
  }

  /** Assigns a list of note data to make it visible.  */
  fun setNotes(noteList: List<DetectedNote>) {
    // Wrap notes into a unmodifiable list.
    notes = Collections.unmodifiableList(noteList)

    // Wrap notes into map (indexed by UUID).
    val index: MutableMap<String, DetectedNote> =
      ArrayMap<String, DetectedNote>(
        notes.size
      )
    // Fill map
    for (noteData in notes) {
      // With duplicate uuids, the later note wins in the map while both stay in the list.
      index[noteData.uuid] = noteData
    }
    notesByUuid = Collections.unmodifiableMap(index)
  }

  override fun toString(): String {
    return super.toString() + " with " + notes.size + " notes"
  }

  /**
   * Holds the same lock as the synchronized mutators, so serialization does not overlap them.
   */
  @Synchronized
  fun toJson(): String {
    return toJsonString(nativePtr)
  }

  /**
   * The parcel holds only the JSON text from toJson.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(toJson())
  }

  external override fun nativeDealloc(nativePointer: Long)

  companion object {
    @JvmStatic
    private external fun addManualNote(
      nativePtr: Long,
      topLeftX: Float,
      topLeftY: Float,
      topRightX: Float,
      topRightY: Float,
      bottomRightX: Float,
      bottomRightY: Float,
      bottomLeftX: Float,
      bottomLeftY: Float
    ): Int

    @JvmStatic
    private external fun addSuggestedNote(
      nativePtr: Long,
      suggestedNotePtr: Long,
      topLeftX: Float,
      topLeftY: Float,
      topRightX: Float,
      topRightY: Float,
      bottomRightX: Float,
      bottomRightY: Float,
      bottomLeftX: Float,
      bottomLeftY: Float
    ): Int

    @JvmStatic
    private external fun createImageProcessor(
      nativePtr: Long, noteId: String,
      packageInfo: String?
    ): Long

    @JvmStatic
    private external fun createManualAssistDetector(
      nativePtr: Long, frame: Long, x: Float,
      y: Float
    ): Long

    @JvmStatic
    private external fun deleteImageProcessor(imageProcessor: Long)

    @JvmStatic
    private external fun deleteManualAssistDetector(detector: Long)

    @JvmStatic
    private external fun detectNote(detector: Long): Long

    @JvmStatic
    private external fun detectNotes(nativePtr: Long): Long

    @JvmStatic
    private external fun enhanceNote(
      imageProcessorPtr: Long,
      imagePtr: Long, callback: Consumer<Bitmap>?
    ): Long

    @JvmStatic
    private external fun getDetectionImageHeight(nativePtr: Long): Int

    @JvmStatic
    private external fun getDetectionImageWidth(nativePtr: Long): Int

    @JvmStatic
    private external fun getEstimatedHeight(nativePtr: Long, index: Int): Float

    @JvmStatic
    private external fun getEstimatedWidth(nativePtr: Long, index: Int): Float

    @JvmStatic
    private external fun getNoteConfidence(nativePtr: Long, index: Int): Float

    @JvmStatic
    private external fun getNoteCornerX(
      nativePtr: Long, index: Int,
      corner: Int
    ): Float

    @JvmStatic
    private external fun getNoteCornerY(
      nativePtr: Long, index: Int,
      corner: Int
    ): Float

    @JvmStatic
    private external fun getNoteCount(nativePtr: Long): Int

    @JvmStatic
    private external fun getNoteUuid(nativePtr: Long, index: Int): String

    @JvmStatic
    private external fun getSizeClass(nativePtr: Long, index: Int): String

    @JvmStatic
    private external fun initFromJson(json: String): Long

    @JvmStatic
    private external fun isRemoved(nativePtr: Long, index: Int): Boolean

    @JvmStatic
    private external fun modifyNoteCorners(
      nativePtr: Long,
      noteId: String,
      topLeftX: Float,
      topLeftY: Float,
      topRightX: Float,
      topRightY: Float,
      bottomRightX: Float,
      bottomRightY: Float,
      bottomLeftX: Float,
      bottomLeftY: Float
    ): Int

    @JvmStatic
    private external fun reclassifyNotes(nativePtr: Long)

    @JvmStatic
    private external fun removeNote(nativePtr: Long, noteId: String)

    @JvmStatic
    private external fun setDetectionImageSize(
      nativePtr: Long, width: Int,
      height: Int
    )

    @JvmStatic
    private external fun toJsonString(nativePtr: Long): String

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<NoteDetectionResult?> =
      ParcelCreator(10) as Parcelable.Creator<NoteDetectionResult?>

    /**
     * Runs the note detection on a native handle.
     * @param nativePtr The image reference
     * @return a pointer to the detection result.
     */
    fun runNoteDetection(nativePtr: Long): Long {
      return detectNotes(nativePtr)
    }

    /**
     * Gets the estimated height for a note.
     * @param index  The zero-based index of the note to query
     * @param nativePtr The image reference
     * @return The estimated height.
     */
    fun estimatedHeight(index: Int, nativePtr: Long): Float {
      return getEstimatedHeight(nativePtr, index)
    }

    /**
     * Gets the estimated width for a note.
     * @param index  The zero-based index of the note to query
     * @param nativePtr The image reference.
     * @return The estimated width.
     */
    fun estimatedWidth(index: Int, nativePtr: Long): Float {
      return getEstimatedWidth(nativePtr, index)
    }

    /**
     * Gets the note confidence.
     * @param index  The zero-based index of the note to query
     * @param nativePtr The image reference
     * @return The confidence value for the note
     */
    fun noteConfidence(index: Int, nativePtr: Long): Float {
      return getNoteConfidence(nativePtr, index)
    }

    /**
     * Gets the X coordinate of a note's corner.
     * @param nativePtr The image reference
     * @param index   The zero-based index of the note to query
     * @param cornerIndex The index of the corner
     * @return The x coordinate of the note corner
     */
    fun noteCornerX(nativePtr: Long, index: Int, cornerIndex: Int): Float {
      return getNoteCornerX(nativePtr, index, cornerIndex)
    }

    /**
     * Gets the Y coordinate of a note's corner.
     * @param nativePtr The image reference
     * @param index   The zero-based index of the note to query
     * @param cornerIndex The index of the corner
     * @return The y coordinate of the note corner
     */
    fun noteCornerY(nativePtr: Long, index: Int, cornerIndex: Int): Float {
      return getNoteCornerY(nativePtr, index, cornerIndex)
    }

    /**
     * Obtains the uuid of a note. It can be used to look up the note in the
     * [notesByUuid] map.
     * @param index  The zero-based index of the note to query
     * @param nativePtr The image reference
     * @return The uuid for the note
     */
    fun noteUuid(index: Int, nativePtr: Long): String {
      return getNoteUuid(nativePtr, index)
    }

    /**
     * Gets the estimated size classification of a note.
     * @param index  The zero-based index of the note to query
     * @param nativePtr The image reference
     * @return The size classification of the note.
     */
    fun sizeClass(index: Int, nativePtr: Long): String {
      return getSizeClass(nativePtr, index)
    }
  }

  /**
   * This runs after the property initializers above it, so the list filled from native is not
   * overwritten by emptyList(). Placed above them, it would be reset.
   */
  init {
    refreshNoteList()
  }
}
