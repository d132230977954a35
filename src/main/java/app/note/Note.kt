/*
 * Holds an immutable board-level view of one note, built either field by field or from a
 * SelectNotesForBoard row through the secondary constructor. That constructor derives three values
 * instead of copying them: whether the note needs re-enhancement before editing, an empty digital
 * text turned into null, and whether the OCR result matches the current content image. displayText
 * picks one text to show from the three text sources. equals and hashCode compare every field, so
 * two notes loaded from identical rows are equal and hash alike.
 */
package app.note

import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.notes2.SelectNotesForBoard

/**
 * Frontend projection of a note as loaded for a board.
 */
class Note(
    val uuid: SyncId,
    val engineUuid: String?,
    val groupIndex: Int,
    val centerX: Float,
    val centerY: Float,
    val width: Float,
    val height: Float,
    val sizeClass: SizeClass,
    val layoutIndex: Int,
    val layoutZOrder: Int,
    val layoutRotation: Float,
    val contentImageUuid: NoteId,

    // Set unless the note has a background color and was enhanced with background separation.
    val requiresReenhanceBeforeEdit: Boolean,
    val enhancementMethod: DetectMode,


    val isFavorite: Boolean,


    val detectedText: String?,
    val userProvidedText: String?,
    val digitalText: String?,
    val isOcrUpToDate: Boolean,
    val ocrRunsCnt: Int?,
) {
    /**
     * Builds a Note from a loaded board row. requiresReenhanceBeforeEdit is false only when the
     * row has a background color and its enhancementMethod is BACKGROUND_SEPARATION, and true if
     * either is missing. An empty digitalText becomes null. isOcrUpToDate is true only when the
     * OCR row's content image id equals the note's current one.
     */
    constructor(note: SelectNotesForBoard) : this(
        uuid = note.uuid,
        engineUuid = note.engineUuid,
        groupIndex = note.groupIndex,
        centerX = note.centerX,
        centerY = note.centerY,
        width = note.width,
        height = note.height,
        sizeClass = note.sizeClass,
        layoutIndex = note.layoutIndex,
        layoutZOrder = note.layoutZOrder,
        layoutRotation = note.layoutRotation,
        contentImageUuid = note.contentImageUuid,
        requiresReenhanceBeforeEdit = note.backgroundColor == null || note.enhancementMethod != DetectMode.BACKGROUND_SEPARATION,
        enhancementMethod = note.enhancementMethod,
        isFavorite = note.isFavorite,
        detectedText = note.detectedText,
        userProvidedText = note.userProvidedText,
        digitalText = note.digitalText?.takeIf { it.isNotEmpty() },
        isOcrUpToDate = note.contentImageUuid == note.ocrContentImageUuid,
        ocrRunsCnt = note.ocrRunsCnt
    )

    /**
     * Prefers non-empty digitalText, then userProvidedText, then detectedText. For example,
     * digitalText "" with userProvidedText null and detectedText "abc" gives "abc". An empty
     * userProvidedText is still returned, because only digitalText is checked for emptiness.
     */
    val displayText get() = digitalText?.takeIf { it.isNotEmpty() } ?: userProvidedText ?: detectedText

    /**
     * Float fields use compareTo rather than ==, which gives a total order: NaN matches NaN, and
     * 0.0f differs from -0.0f. This agrees with the bit-based Float.hashCode used in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Note) return false

        if (uuid != other.uuid) return false
        if (engineUuid != other.engineUuid) return false
        if (groupIndex != other.groupIndex) return false
        if (centerX.compareTo(other.centerX) != 0) return false
        if (centerY.compareTo(other.centerY) != 0) return false
        if (width.compareTo(other.width) != 0) return false
        if (height.compareTo(other.height) != 0) return false
        if (sizeClass != other.sizeClass) return false
        if (layoutIndex != other.layoutIndex) return false
        if (layoutZOrder != other.layoutZOrder) return false
        if (layoutRotation.compareTo(other.layoutRotation) != 0) return false
        if (contentImageUuid != other.contentImageUuid) return false
        if (requiresReenhanceBeforeEdit != other.requiresReenhanceBeforeEdit) return false
        if (enhancementMethod != other.enhancementMethod) return false
        if (isFavorite != other.isFavorite) return false
        if (detectedText != other.detectedText) return false
        if (userProvidedText != other.userProvidedText) return false
        if (digitalText != other.digitalText) return false
        if (isOcrUpToDate != other.isOcrUpToDate) return false
        if (ocrRunsCnt != other.ocrRunsCnt) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, in a 31-multiplier chain. Each null nullable
     * field adds 0, so any field added to equals must also be added here.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + (engineUuid?.hashCode() ?: 0)
        result = 31 * result + groupIndex
        result = 31 * result + centerX.hashCode()
        result = 31 * result + centerY.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + sizeClass.hashCode()
        result = 31 * result + layoutIndex
        result = 31 * result + layoutZOrder
        result = 31 * result + layoutRotation.hashCode()
        result = 31 * result + contentImageUuid.hashCode()
        result = 31 * result + requiresReenhanceBeforeEdit.hashCode()
        result = 31 * result + enhancementMethod.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + (detectedText?.hashCode() ?: 0)
        result = 31 * result + (userProvidedText?.hashCode() ?: 0)
        result = 31 * result + (digitalText?.hashCode() ?: 0)
        result = 31 * result + isOcrUpToDate.hashCode()
        result = 31 * result + (ocrRunsCnt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints every field, including all the note's text contents.
        return "Note(uuid=$uuid, engineUuid=$engineUuid, groupIndex=$groupIndex, centerX=$centerX, centerY=$centerY, width=$width, height=$height, sizeClass=$sizeClass, layoutIndex=$layoutIndex, layoutZOrder=$layoutZOrder, layoutRotation=$layoutRotation, contentImageUuid=$contentImageUuid, requiresReenhanceBeforeEdit=$requiresReenhanceBeforeEdit, enhancementMethod=$enhancementMethod, isFavorite=$isFavorite, detectedText=$detectedText, userProvidedText=$userProvidedText, digitalText=$digitalText, isOcrUpToDate=$isOcrUpToDate, ocrRunsCnt=$ocrRunsCnt)"
    }


}
