/*
 * Validates a text element as soon as it is constructed, so any existing instance has non-blank
 * content of at most 500 characters and positive size values. equals and hashCode compare every
 * field by value.
 */
package app.note

import app.geo.TextAlignment

/**
 * A text placed on a note. Content must be non blank and at most 500 characters long,
 * text size, width and height must be positive.
 */
class TextElement(
    val content: String,
    val centerX: Float,
    val centerY: Float,
    val textSize: Float,
    val width: Float,
    val height: Float,
    val rotation: Float,
    val automaticTextSize: Boolean,
    val color: Int,
    val alignment: TextAlignment,
    val typeface: String,
) {
    /**
     * Any failed check throws IllegalArgumentException, so no invalid element can be created.
     */
    init {
        // The check accepts a length of 500 and rejects 501. Whitespace-only content such as "  "
        // is rejected as blank.
        if (content.isBlank() || content.length > 500) {
            throw IllegalArgumentException("Content must be non blank and less than 500 in length. Was ${content.length} in length.")
        }
        // Writing the check as !(x > 0f) also rejects NaN, because NaN > 0f is false. Zero and
        // negative values fail too.
        if (!(textSize > 0f)) {
            throw IllegalArgumentException("Text size must be > 0, was $textSize")
        }
        if (!(width > 0f)) {
            throw IllegalArgumentException("Width must be > 0, was $width")
        }
        if (!(height > 0f)) {
            throw IllegalArgumentException("Height must be > 0, was $height")
        }
    }
    /**
     * Floats use compareTo, so 0.0f and -0.0f rotations count as different. The color value is
     * compared as a plain Int.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextElement) return false

        if (content != other.content) return false
        if (centerX.compareTo(other.centerX) != 0) return false
        if (centerY.compareTo(other.centerY) != 0) return false
        if (color != other.color) return false
        if (textSize.compareTo(other.textSize) != 0) return false
        if (automaticTextSize != other.automaticTextSize) return false
        if (alignment != other.alignment) return false
        if (typeface != other.typeface) return false
        if (width.compareTo(other.width) != 0) return false
        if (height.compareTo(other.height) != 0) return false
        if (rotation.compareTo(other.rotation) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + centerX.hashCode()
        result = 31 * result + centerY.hashCode()
        result = 31 * result + color
        result = 31 * result + textSize.hashCode()
        result = 31 * result + automaticTextSize.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + typeface.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + rotation.hashCode()
        return result
    }

    /**
     * Labels the output "Text" rather than the class name.
     */
    override fun toString(): String {
        return "Text(content=$content, centerX=$centerX, centerY=$centerY, color=$color, textSize=$textSize, automaticTextSize=$automaticTextSize, alignment=$alignment, typeface=$typeface, width=$width, height=$height, rotation=$rotation)"
    }


}
