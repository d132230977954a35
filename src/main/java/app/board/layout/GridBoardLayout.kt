/*
 * Lays out a note group as a grid in which each note's width holds its slot index, group.minIndex
 * holds the column count and group.maxIndex the row count. Inserting, moving and removing notes
 * renumber the slots, recompute columns and rows, call notifyLayoutChanged and then size the group
 * with moveBy. Resizing derives the column count from the dragged width. Mode conversion and
 * reloading order notes by slot, renumber them and call placeNote on each.
 */
package app.board.layout

import app.geo.BoardGridMode
import app.layout.LayoutHelpers
import app.math.Angles
import app.shape.MathUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.ceil

class GridBoardLayout(group: NoteGroup) : BaseLayout(group) {

    /**
     * Notes in baseline are added to the group: their slots come from gridPositions when leaving
     * free form, then shift past the slots of scale.
     */
    override fun mergeNotes(bounds: NoteGroup, scale: List<OverlayController>, baseline: List<OverlayController>) {
        if (bounds.layoutType === BoardGridMode.FREE_FORM) {
            val order = ViewGeometry.gridPositions(baseline)
            val indexed = baseline.withIndex()
            for (entry in indexed) {
                val note = entry.value
                val idx = entry.index
                note.width = order.holder[idx]
                // Snap the rotation to the nearest quarter turn.
                note.setRotation(
                    (Angles.wrap(
                        Angles.roundTo(
                            Angles.wrap(note.rotation),
                            1.5707964f,
                        ),
                    )),
                )
            }
        }
        for (note in baseline) {
            // With 4 notes in scale, baseline slots 0 and 1 become 4 and 5, so merged notes follow
            // the existing ones.
            note.width += scale.size
        }

        val group = this.group
        val notes = group.notes
        val noteList = group.noteList

        // After sorting by slot (kind 1), renumbering closes any gaps, so slot and z order both
        // equal the position 0..n-1.
        if (notes.size > 1) notes.sortWith(SortComparator(1))
        noteList.items.forEachIndexed { index, note -> note.width = index; note.setZOrder(index) }

        // A single row of fewer than 3 columns widens to at most 3 columns, capped by item count.
        // With 1 column and 5 items it becomes 3; with 2 items it becomes 2.
        if (group.minIndex < 3 && group.maxIndex == 1) {
            group.minIndex = maxOf(group.minIndex, Math.min(3, noteList.items.size))
        }
        group.maxIndex = getRowCount()

        notifyLayoutChanged()
    }

    /**
     * A null target means a note is being inserted, so its anchor size is stored and an extra slot
     * is counted in totalItems.
     */
    override fun moveNote(target: OverlayController?, x: Float, y: Float, anchorWidth: Float, anchorHeight: Float) {
        if (target == null) { this.anchorWidth = anchorWidth; this.anchorHeight = anchorHeight }

        updateExtents(false)
        val group = this.group
        val totalItems = group.noteList.items.size + (if (target == null) 1 else 0)

        // Dragging into a single row of fewer than 3 columns adds one column, up to the item
        // count.
        if (group.minIndex < 3 && group.maxIndex == 1) {
            group.minIndex = Math.min(group.minIndex + 1, totalItems)
        }
        // Columns are clamped to 1..totalItems; rows then follow, e.g. 7 items in 3 columns gives
        // 3 rows.
        group.minIndex = Math.max(Math.min(group.minIndex, totalItems), 1)
        val rows = ceil(totalItems.toFloat() / group.minIndex).toInt()
        group.maxIndex = Math.max(1, rows)

        // The pointer position becomes a cell through indexAt with the cell size, clamped inside
        // the grid.
        val row = MathUtils.coerceIn(indexAt(y, cellHeight), 0, group.maxIndex - 1)
        val col = MathUtils.coerceIn(indexAt(x, cellWidth), 0, group.minIndex - 1)
        // Cells are numbered row by row: row 1, column 2 with 3 columns gives slot 5. Past the end
        // it falls back to the last slot, e.g. 8 becomes 6 with 7 items.
        val targetIdx = row * group.minIndex + col
        val slot = if (targetIdx > totalItems - 1) totalItems - 1 else targetIdx

        val noteList = group.noteList
        // The target takes the slot, and every other note at or after it moves up by one to open
        // that position.
        for (n in noteList.items) {
            if (n === target) {
                n.width = slot
            } else if (n.width >= slot) {
                n.width = n.width + 1
            }
        }
        notifyLayoutChanged()

        group.moveBy(getWidthForColumns(group.minIndex), getHeightForRows(group.maxIndex))
        // The chosen slot becomes the selection for a new or hidden note.
        if (target == null || target.hidden) group.selectedIndex = slot
    }

    override fun removeNote(target: OverlayController) {
        updateExtents(false)
        val group = this.group
        for (n in group.noteList.items) {
            // Later notes move down one slot to fill the removed note's position; the target's own
            // slot is left unchanged.
            if (n.width > target.width) n.width = n.width - 1
        }
        group.minIndex = getColumnCount()
        group.maxIndex = getRowCount()
        notifyLayoutChanged()

        group.moveBy(contentWidth(), contentHeight())
        // A selection of -1 is set only when the removed note is hidden.
        if (target.hidden) group.selectedIndex = -1
    }

    override fun resize(dir: Direction, width: Float, height: Float) {
        val minWidth = getWidthForColumns(1)
        val info = this.group
        val noteList = info.noteList
        val aRect = info.frame

        // Width is held between one column and one column per item, e.g. 1 to 5 column widths for
        // 5 items.
        val clamped = MathUtils.coerceIn(
            width, minWidth, getWidthForColumns(Math.max(1, noteList.items.size)),
        )
        val prev = info.minIndex
        // The column count is how many cells fit the clamped width; layout is re-notified only
        // when that count changes.
        info.minIndex = countFitting(clamped, cellWidth)
        info.maxIndex = getRowCount()
        if (info.minIndex != prev) notifyLayoutChanged()

        // The old edges are kept so listeners are told only when the frame really moved.
        val beforeLeft = aRect.left
        val beforeTop = aRect.top
        val beforeRight = aRect.right
        val beforeBottom = aRect.bottom
        // The frame takes the new width at its current height, then its bottom is reset so the
        // height matches the row count.
        LayoutHelpers.resizeFrame(aRect, dir, clamped, ViewGeometry.height(aRect))
        val top = aRect.top
        aRect.bottom = contentHeight() + top

        if (beforeLeft != aRect.left || beforeTop != aRect.top || beforeRight != aRect.right || beforeBottom != aRect.bottom) {
            for (listener in info.listeners) {
                listener.onGroupBoundsChanged(info)
            }
            val board = info.board
            if (board != null) {
                val boardView = board.boardView
                if (boardView != null) {
                    boardView.onGroupFrameChanged(board, info)
                }
            }
        }
    }

    override fun contentHeight(): Float = getHeightForRows(getRowCount())

    override fun contentWidth(): Float = getWidthForColumns(getColumnCount())

    /**
     * One note cannot be resized into a different grid.
     */
    override fun isResizable(): Boolean = group.noteList.items.size > 1

    override fun convertFrom(previousMode: BoardGridMode) {
        val group = this.group
        when (previousMode) {
            BoardGridMode.FREE_FORM -> {
                // BoardLayout's free-form conversion runs first; the follow-up GRID call hits the
                // empty GRID branch.
                BoardLayout(group).convertFrom(BoardGridMode.FREE_FORM)
                this.convertFrom(BoardGridMode.GRID)
            }
            BoardGridMode.SNAP_TO_GRID -> {
                group.minIndex = getColumnCount()
                group.maxIndex = getRowCount()
                // Notes are ordered by slot (kind 2), then renumbered and placed so slot and z
                // order agree.
                for (v in group.noteList.sortedWith(SortComparator(2)).withIndex()) {
                    val note = v.value as OverlayController
                    note.width = v.index
                    note.setZOrder(v.index)
                    placeNote(note)
                }
            }
            BoardGridMode.GRID -> { }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun reloadNotes() {
        val group = this.group
        group.minIndex = Math.max(1, Math.min(group.minIndex, group.noteList.items.size))
        // Columns are clamped to 1..items and rows rounded up, so an empty group still has 1
        // column and 1 row.
        group.maxIndex = Math.max(1, ceil(
            (group.noteList.items.size.toFloat() / Math.max(1, group.minIndex)).toDouble(),
        ).toInt())

        val sorted = group.noteList.sortedWith(SortComparator(3))
        for (v in sorted.withIndex()) {
            val note = v.value as OverlayController
            note.width = v.index
            // Height receives the same index as width.
            note.height = v.index
            note.setZOrder(v.index)
            placeNote(note)
        }
    }

    /**
     * Rows are items divided by columns, rounded up, e.g. 7 items in 3 columns gives 3. Dividing
     * by at least 1 avoids division by zero.
     */
    fun getRowCount(): Int {
        val info = this.group
        return Math.max(1, ceil(
            (info.noteList.items.size.toFloat() / Math.max(1, info.minIndex)).toDouble(),
        ).toInt())
    }

    /**
     * Columns never exceed the item count, e.g. minIndex 4 with 2 items gives 2, and are at least
     * 1.
     */
    fun getColumnCount(): Int {
        val info = this.group
        return Math.max(1, Math.min(info.minIndex, info.noteList.items.size))
    }
}
