/*
 * Gathers the full detail of one note from a SelectNoteDetails row, along with optional edit info
 * and OCR info supplied by the caller. Each row value is copied into a read-only property when the
 * object is built. equals and hashCode also cover the nested editInfo and ocr, so they rely on
 * those classes' own value equality.
 */
package app.note

import app.geo.FolderId
import app.notes2.SelectNoteDetails

/**
 * Details of a single note together with its optional edit and OCR info.
 */
class NoteDetails(

    note: SelectNoteDetails,

    val editInfo: NoteEditInfo?,

    val ocr: NoteOcrInfo?
) {
    /**
     * The row is a constructor parameter only, not a property, so the values below are copied once
     * at construction and the row is not kept.
     */
    val uuid = note.noteUuid

    val groupIndex = note.groupIndex

    val centerX = note.centerX
    val centerY = note.centerY
    /**
     * The size is read from the row's noteWidth and noteHeight columns.
     */
    val width = note.noteWidth
    val height = note.noteHeight
    val sizeClass = note.sizeClass

    val layoutIndex = note.layoutIndex
    val layoutZOrder = note.layoutZOrder
    val layoutRotation = note.layoutRotation

    val isDigitalNote = note.isDigitalNote
    /**
     * Copied from the row's backgroundColor; it is null when the row has none.
     */
    val originalBackgroundColor: Int? = note.backgroundColor

    val contentImageUuid = note.contentImageUuid

    val enhancementMethod = note.enhancementMethod
    /**
     * userText and userProvidedText come from two separate row columns and are compared and hashed
     * independently.
     */
    val userText: String? = note.userText


    val captureUuid: FolderId? = note.captureUuid

    val engineUuid : String? = note.engineUuid
    val userProvidedText : String? = note.userProvidedText

    /**
     * Compares every copied column plus editInfo and ocr. The nested objects are compared with
     * their value-based equals, so two details with equal but distinct nested objects are equal.
     * Floats use compareTo, so NaN matches NaN.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteDetails) return false

        if (uuid != other.uuid) return false
        if (groupIndex != other.groupIndex) return false
        if (centerX.compareTo(other.centerX) != 0) return false
        if (centerY.compareTo(other.centerY) != 0) return false
        if (width.compareTo(other.width) != 0) return false
        if (height.compareTo(other.height) != 0) return false
        if (sizeClass != other.sizeClass) return false
        if (layoutIndex != other.layoutIndex) return false
        if (layoutZOrder != other.layoutZOrder) return false
        if (layoutRotation.compareTo(other.layoutRotation) != 0) return false
        if (isDigitalNote != other.isDigitalNote) return false
        if (originalBackgroundColor != other.originalBackgroundColor) return false
        if (contentImageUuid != other.contentImageUuid) return false
        if (enhancementMethod != other.enhancementMethod) return false
        if (userText != other.userText) return false
        if (captureUuid != other.captureUuid) return false
        if (engineUuid != other.engineUuid) return false
        if (userProvidedText != other.userProvidedText) return false
        if (editInfo != other.editInfo) return false
        if (ocr != other.ocr) return false

        return true
    }

    /**
     * Uses the same fields as equals, in a 31-multiplier chain. The nullable columns and the
     * nested objects each add 0 when null.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + groupIndex
        result = 31 * result + centerX.hashCode()
        result = 31 * result + centerY.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + sizeClass.hashCode()
        result = 31 * result + layoutIndex
        result = 31 * result + layoutZOrder
        result = 31 * result + layoutRotation.hashCode()
        result = 31 * result + isDigitalNote.hashCode()
        result = 31 * result + (originalBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + contentImageUuid.hashCode()
        result = 31 * result + enhancementMethod.hashCode()
        result = 31 * result + (userText?.hashCode() ?: 0)
        result = 31 * result + (captureUuid?.hashCode() ?: 0)
        result = 31 * result + (engineUuid?.hashCode() ?: 0)
        result = 31 * result + (userProvidedText?.hashCode() ?: 0)
        result = 31 * result + (editInfo?.hashCode() ?: 0)
        result = 31 * result + (ocr?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NoteDetails(uuid=$uuid, groupIndex=$groupIndex, centerX=$centerX, centerY=$centerY, width=$width, height=$height, sizeClass=$sizeClass, layoutIndex=$layoutIndex, layoutZOrder=$layoutZOrder, layoutRotation=$layoutRotation, isDigitalNote=$isDigitalNote, originalBackgroundColor=$originalBackgroundColor, contentImageUuid=$contentImageUuid, enhancementMethod=$enhancementMethod, userText=$userText, captureUuid=$captureUuid, engineUuid=$engineUuid, userProvidedText=$userProvidedText, editInfo=$editInfo, ocr=$ocr)"
    }


}
