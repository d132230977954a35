/*
 * Holds the editable layers of a note: an optional background color, drawing and image ids, and an
 * optional text element. Its equality is value-based over all four fields.
 */
package app.note

import app.geo.ResourceId
import app.geo.TagId

class NoteEditInfo(
    val backgroundColor: Int?,
    val drawingImageUuid: TagId,
    val imageUuid: ResourceId,
    val text: TextElement?,
) {

    /**
     * text is compared through TextElement's value equality, not by identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteEditInfo) return false

        if (backgroundColor != other.backgroundColor) return false
        if (drawingImageUuid != other.drawingImageUuid) return false
        if (imageUuid != other.imageUuid) return false
        if (text != other.text) return false

        return true
    }

    /**
     * Each null field adds 0, so two infos with the same ids and both nulls hash alike.
     */
    override fun hashCode(): Int {
        var result = backgroundColor?.hashCode() ?: 0
        result = 31 * result + drawingImageUuid.hashCode()
        result = 31 * result + imageUuid.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NoteEditInfo(backgroundColor=$backgroundColor, drawingImageUuid=$drawingImageUuid, imageUuid=$imageUuid, text=$text)"
    }


}
