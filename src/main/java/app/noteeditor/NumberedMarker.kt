/*
 * A numbered list marker: the index, zero-padded to width digits and followed by punctuation. copy
 * gives the next number, so each following item counts up. overlaps matches markers with the same
 * punctuation and width whatever their index.
 */
package app.noteeditor

import java.text.NumberFormat
import java.util.Locale

class NumberedMarker(val punctuation: Char, val index: Int, val width: Int) : Style() {
    override fun overlaps(other: Style) =
        other is NumberedMarker && other.punctuation == punctuation && other.width == width

    override fun copy() = withOffset(index + 1)

    override fun withOffset(offset: Int) = NumberedMarker(punctuation, offset, width)

    override fun equals(other: Any?) =
        this === other ||
                (other is NumberedMarker &&
                        index == other.index &&
                        punctuation == other.punctuation &&
                        width == other.width)

    override fun hashCode(): Int {
        var result = index
        result = 31 * result + punctuation.hashCode()
        result = 31 * result + width.hashCode()
        return result
    }

    /**
     * Index 7, width 2 and '.' give "07."; an index with more digits than width prints in full.
     */
    override fun toString() =
        String.format(Locale.getDefault(), "%0" + width + "d%s", index, punctuation)

    companion object {
        val integerFormat = NumberFormat.getIntegerInstance()

        init {
            integerFormat.isGroupingUsed = false
        }
    }
}
