/*
 * Arranges a group's notes in a uniform grid whose cells are sized to the largest note.
 * updateExtents derives cellWidth and cellHeight from every note and the anchor size. placeNote
 * reads each note's width value as a cell index, with column width % minIndex and row width /
 * minIndex, and centers the note's frame in that cell. The companion functions convert between
 * cell indices and positions, allowing a 7-unit gap around each cell.
 */
package app.board.layout

import app.geo.SizeClass
import app.layout.LayoutHelpers
import app.layout.NoteGroupLayout
import app.math.Angles
import app.shape.centerRectAt
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Common implementation for the various note group layout modes.
 */
abstract class BaseLayout (
    override val group : NoteGroup) :
    NoteGroupLayout() {
    var cellWidth = 0f
    var cellHeight = 0f
    var anchorWidth = 0f
    var anchorHeight = 0f

    init {
        // Cell sizes must exist before any placeNote call, and false suppresses notification
        // during construction.
        updateExtents(false)
    }

    override fun placeNote(note: OverlayController) {
        val g = this@BaseLayout.group
        val oldFrame = note.frame
        val oldX = oldFrame.left
        val oldY = oldFrame.top
        val oldW = oldFrame.right
        val oldH = oldFrame.bottom
        // Center the note's frame in its grid cell
        oldFrame.centerRectAt(
                cellOffset(note.width % max(1, g.minIndex), cellWidth) + cellWidth / 2f,
                cellOffset(note.width / max(1, g.minIndex), cellHeight) + cellHeight / 2f)

        // Views and listeners are told only when at least one frame edge actually moved.
        if (oldX != oldFrame.left || oldY != oldFrame.top
                || oldW != oldFrame.right || oldH != oldFrame.bottom) {

            note.views?.forEach {v -> v.bindNote(note)}
            note.selected?.let { owner ->
                owner.listeners.forEach { it.onGroupNoteChanged(owner, note) }
            }
        }
    }

    override fun relayout() {
        updateExtents(false)
        super.relayout()
    }

    fun resetMinSize() {
        anchorWidth = 0f
        anchorHeight = 0f
    }

    /**
     * Snaps to the nearest quarter turn (1.5707964 is π/2), wrapping before and after rounding.
     */
    override fun adjustRotation(angle : Float) = Angles.wrap(Angles.roundTo(Angles.wrap(angle), 1.5707964f))

    override fun setNoteAngle(note: OverlayController, angle: Float) {
        val roundedAngle = adjustRotation(angle)
        note.setRotation(roundedAngle)
        note.rebuildState()

        // The rotation may change the note's measured size, so cell extents are recomputed and any
        // change is reported.
        updateExtents(true)
    }

    fun assignIndices() {
        // Ranks notes by their current height value and rewrites it as 0..n-1, closing gaps while
        // keeping order.
        group.noteList.sortedBy(OverlayController::height).forEachIndexed {
            i, n -> n.height = i
        }
    }

    /**
     * For 2 rows of 100: 2*114+7-7 = 228, and zero rows use the 3x3 default.
     */
    fun getHeightForRows(rows : Int) =
            if (rows == 0)
                SizeClass.SIZE_3X3.size.height
            else
                cellOffset(rows, cellHeight) - 7f

    fun getWidthForColumns(columns : Int) =
            if (columns == 0)
                SizeClass.SIZE_3X3.size.width
            else
                cellOffset(columns, cellWidth) - 7f

    fun updateExtents(relayout : Boolean) {
        val oldHeight = cellHeight
        val oldWidth = cellWidth

        if (!group.noteList.isEmpty()) {
            cellHeight = 0f
            cellWidth = 0f
            group.noteList.forEach { n ->
                cellHeight = Math.max(cellHeight, LayoutHelpers.noteHeight(n))
                cellWidth = Math.max(cellWidth, LayoutHelpers.noteWidth(n))
            }
        }

        // anchorWidth and anchorHeight, cleared by resetMinSize, keep cells at least that large
        // even with no notes.
        cellHeight = Math.max(cellHeight, anchorHeight)
        cellWidth = Math.max(cellWidth, anchorWidth)

        // Reached when the group is empty and no anchor size is set.
        if (cellHeight == 0f || cellWidth == 0f) {
            cellHeight = SizeClass.SIZE_3X3.size.height
            cellWidth = SizeClass.SIZE_3X3.size.width
        }

        if (relayout && (oldHeight != cellHeight || oldWidth != cellWidth)) {
            group.updateLayoutBounds()
            notifyLayoutChanged()
        }
    }

    companion object {
        // Every cell is surrounded by a gap of 7 units on each side
        fun cellOffset(index : Int, cellSize : Float) =
                index.toFloat() * (cellSize + 2f * 7f) +
                        7f

        /**
         * Inverse of cellOffset at the cell center: with a cell of 100, position 171 gives
         * (171-7-50)/114 = 1.
         */
        fun indexAt(pos : Float, cellSize : Float) =
                ((pos - 7f - cellSize / 2f) / (cellSize + 2 * 7f)).roundToInt()

        /**
         * With size 221 and cell 100, (221+7)/114 = 2 whole cells; negative counts become 0.
         */
        fun countFitting(size : Float, cellSize : Float) =
                ((size + 7f) / (cellSize + 2 * 7f)).toInt()
                        .run { if (this < 0) 0 else this }
    }
}
