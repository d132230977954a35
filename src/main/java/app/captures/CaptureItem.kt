/*
 * Snapshots a Capture into a list item for a diffing recycler adapter. It copies the uuid, capture
 * date, placemark name and each note's corners. Rows are matched by uuid, and contents are
 * compared on all four values.
 */
package app.captures

import app.geo.FolderId
import app.geo.Quadrilateral
import app.note.Capture
import com.melsanor.apputils.recyclerview.DiffableItem
import java.time.Instant

class CaptureItem(
    capture: Capture,
) : DiffableItem<CaptureItem> {

    val uuid: FolderId = capture.uuid

    val captureDate: Instant = capture.captureDate

    val location: String? = capture.placemark?.name

    /**
     * Each note's corners go into a new list, so equality compares them element by element in note
     * order.
     */
    val corners: List<Quadrilateral> = capture.notes.mapTo(arrayListOf()) { it.corners }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureItem) return false

        if (uuid != other.uuid) return false
        if (captureDate != other.captureDate) return false
        if (location != other.location) return false
        if (corners != other.corners) return false

        return true
    }

    /**
     * Only the uuid decides identity, so a capture whose notes change is the same row with changed
     * contents.
     */
    override fun isSameItem(other: CaptureItem): Boolean {
        return uuid == other.uuid
    }

    override fun hasSameContents(other: CaptureItem): Boolean {
        return this == other
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + captureDate.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + corners.hashCode()
        return result
    }

    override fun toString(): String {
        return "CaptureViewCapture(uuid=$uuid, captureDate=$captureDate, location=$location, corners=$corners)"
    }
}
