package app.board.layout

import app.geo.BoardGridMode
import app.layout.LayoutHelpers
import app.math.Angles
import app.shape.MathUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

class GridLayout(group : NoteGroup) : BaseLayout(group) {
    val spareFlags = AtomicReference<BooleanArray?>()
    val offsetResult = Offset().apply { leading = 0; trailing = 0 }

    /**
     * Rearrange notes based on the layout settings
     */
    override fun mergeNotes(
        group: NoteGroup,
        activeNotes: List<OverlayController>,
        visibleNotes: List<OverlayController>
    ) {
        val columnCount: Int
        val rowCount: Int

        when (group.layoutType) {
            BoardGridMode.FREE_FORM -> {
                val layout = ViewGeometry.gridPositions(visibleNotes)
                rowCount = layout.rows
                columnCount = layout.columns

                // Move each note to its calculated position
                visibleNotes.forEachIndexed { i, note ->
                    note.width = layout.holder[i]
                    note.setRotation(Angles.wrap(Angles.roundTo(Angles.wrap(note.rotation), 1.5707964f)))
                }
            }

            // In GRID, minIndex is the column count and maxIndex the row count.
            BoardGridMode.GRID -> {
                columnCount = group.minIndex
                rowCount = group.maxIndex
            }

            BoardGridMode.SNAP_TO_GRID -> {
                columnCount = min(group.minIndex, visibleNotes.size)
                // Rows are rounded up so a partial last row counts; e.g. 7 notes in 3 columns give
                // 3 rows.
                rowCount = ceil(visibleNotes.size / columnCount.coerceAtLeast(1).toFloat())
                    .toInt().coerceAtLeast(1)
            }
        }

        val g = this.group
        // Widening shifts every note in row r right by r times the added columns, so each note
        // keeps its row and column.
        if (columnCount > g.minIndex) {
            activeNotes.forEach { note ->
                note.width += (columnCount - g.minIndex) *
                        (note.width / g.minIndex)
            }

            g.minIndex = columnCount
        } else if (columnCount < g.minIndex) {
            // Narrowing shifts visible notes by the removed columns times their row in the new
            // width; minIndex is left unchanged here.
            visibleNotes.forEach { note ->
                note.width += (g.minIndex - columnCount) *
                        (note.width / columnCount)
            }
        }

        // Place the new notes below the existing rows
        visibleNotes.forEach { note ->
            note.width += g.minIndex * g.maxIndex
        }

        g.notes.sortWith(compareBy { it.width })
        for ((i, note) in g.noteList.withIndex()) {
            note.setZOrder(i)
        }

        g.maxIndex = g.maxIndex + rowCount
        notifyLayoutChanged()
    }

    override fun moveNote(note : OverlayController?, x : Float, y : Float, ox : Float, oy : Float) {
        if (note == null) {
            // With no note, the offsets set the minimum cell size used by updateExtents.
            anchorWidth = ox
            anchorHeight = oy
        }
        updateExtents(false)

        // -1 marks the moved note as not placed in the grid
        note?.width = -1

        val g = group
        if (note != null) {
            // If the drop cell equals the note's current index, only the bounds are refreshed.
            val indexY = (indexAt(y, cellHeight) * g.minIndex)
            if (indexY + indexAt(x, cellWidth) == note.width) {
                g.updateLayoutBounds()
                return // No move
            }
        }

        val noteList = g.noteList
        // Indices are restored from the stored state, so each move is worked out from the
        // committed layout rather than from the previous drag step.
        noteList.forEach { n -> n.width = n.state.layoutIndex }
        note?.width = -1

        g.minIndex = g.state.width
        g.maxIndex = g.state.height
        // The row is clamped into the existing rows and a negative column becomes 0; a too-large
        // column is clamped only after the width is decided.
        var rowIndex = MathUtils.coerceIn(indexAt(y, cellHeight), 0, g.maxIndex - 1)
        var colIndex = indexAt(x, cellWidth).run { if (this < 0) 0 else this }
        var fullRow = false

        var rowStartIndex = rowIndex * g.minIndex
        var rowEndIndex = rowStartIndex + g.minIndex - 1

        // Check if the position we want is in a full row
        if (noteList.count { it.width in rowStartIndex .. rowEndIndex} == g.minIndex)
            fullRow = true

        // Contract to the stored number of columns unless the target row is full
        if ((g.minIndex > g.state.width && colIndex < g.minIndex && !fullRow))
            g.minIndex = g.state.width

        // If the target row is full and the number of
        // columns has not changed, proactively increase the number of
        // columns by 1
        if (fullRow && g.minIndex == g.state.width)
            // A full target row gets one extra column so a free slot exists to shift into.
            g.minIndex = g.state.width + 1

        // Constrain col index
        if (colIndex > g.minIndex - 1)
            colIndex = g.minIndex - 1

        // Rebuild the note assignment list to the new width
        if (g.minIndex > g.state.width) {
            // Re-spreads indices to the wider row stride: a note at row r moves right by r times
            // the added columns.
            noteList.forEach { n ->
                n.width += (n.width / g.state.width) * (g.minIndex - g.state.width)
            }
        }

        // Mark the occupied columns of the target row
        val spares = spareFlags.getAndSet(null)?.run {
            if (size < g.minIndex)
                BooleanArray(g.minIndex)
            else {
                fill(false, 0, size)
                this
            }
        } ?: BooleanArray(g.minIndex)

        rowStartIndex = rowIndex * g.minIndex
        rowEndIndex = rowStartIndex + g.minIndex - 1
        noteList
            .forEach { e ->
                val n = e.width
                if (n in rowStartIndex .. rowEndIndex)
                    spares[n % g.minIndex] = true
            }

        // Find the first empty column at or after colIndex and the last empty
        // column at or before colIndex
        val firstEmptyRTL = (colIndex until g.minIndex).firstOrNull { !spares[it] } ?: -1
        val lastEmptyLTR = (colIndex downTo 0).firstOrNull { !spares[it] } ?: -1
        spareFlags.set(spares)

        // Use the closer empty column, preferring the one after colIndex on a tie
        val target = when {
            lastEmptyLTR == -1 && firstEmptyRTL == -1 -> -1
            lastEmptyLTR == -1 -> firstEmptyRTL
            firstEmptyRTL == -1 -> lastEmptyLTR
            else -> colIndex + (if (firstEmptyRTL - colIndex > colIndex - lastEmptyLTR)
                lastEmptyLTR - colIndex
            else
                firstEmptyRTL - colIndex)
        }

        // No empty column means the row has no room; the note positions are logged before
        // throwing.
        if (target < 0) {
            Timber.d("noteCount = %d", noteList.size)
            Timber.d("center = %f,%f", x, y)
            Timber.d("notePositions:")
            noteList.forEach { n ->
                Timber.d("%s @ %s", n.state.uuid, n.frame)
            }

            throw IllegalStateException("Internal layout error")
        }

        val newPos = rowIndex * g.minIndex + colIndex
        val targetRange = (rowIndex * g.minIndex + target)
            .let { min(it, newPos) .. max(it, newPos) }
        // Notes between the empty slot and the drop position shift one step toward the gap,
        // opening the drop cell for the moved note.
        val delta = if (newPos > target + rowIndex * g.minIndex) -1 else 1

        noteList.forEach({ it ->
            if (it.width in targetRange)
                it.width += delta
        })

        // Fix position of the moved note
        note?.width = newPos

        // Finally, rebind all notes to account for assignment changes
        relayout()

        // A null or hidden note is tracked by selecting the target cell.
        if (note == null || note.hidden)
            g.selectedIndex = newPos
        g.updateLayoutBounds()
    }

    override fun removeNote(note: OverlayController) {
        if (note.hidden)
            group.selectedIndex = -1
        relayout()
    }

    /**
     * Resizes the note group to finalize a resize operation.
     *
     * Columns and rows are fit to the whole grid cells within the requested
     * size, but never fewer than the notes occupy.
     */
    override fun resize(direction : Direction, x : Float, y : Float) {
        val g = group
        val frame = g.frame
        var minCol = g.minIndex - 1
        var minRow = g.maxIndex - 1
        var maxCol = 0
        var maxRow = 0

        val noteList = g.noteList

        // First, compute the rows and columns occupied by the current notes
        noteList.forEach({ e ->
            val n = e.width
            // Occupied bounds; with no notes, min stays at count - 1 and max at 0, so the span is
            // clamped to at least 1.
            val row = n / max(1, g.minIndex)
            val col = n % max(1, g.minIndex)

            minCol = Math.min(col, minCol)
            maxCol = Math.max(col, maxCol)
            minRow = Math.min(row, minRow)
            maxRow = Math.max(row, maxRow)
        })

        val requestedRows = maxRow - minRow + 1
        val requestedCols = maxCol - minCol + 1
        val rows = (if (requestedRows < 1) 1 else requestedRows)
        val columns = (if (requestedCols < 1) 1 else requestedCols)

        val oldColumns = g.minIndex
        val oldRows = g.maxIndex

        // Determine the number of rows and columns we can fit in the target size
        val columnsForWidth = countFitting(x, cellWidth)
        // The new column and row counts never go below what the notes occupy, even if the
        // requested size is smaller.
        g.minIndex = (if (columnsForWidth < columns) columns else columnsForWidth)
        val rowsForHeight = countFitting(y, cellHeight)
        g.maxIndex = (if (rowsForHeight < rows) rows else rowsForHeight)

        // Perform the resize, never smaller than the occupied cells
        val oldX = frame.left
        val oldY = frame.top
        val oldW = frame.right
        val oldH = frame.bottom
        // The frame is kept at least as large as the occupied columns and rows.
        LayoutHelpers.resizeFrame(frame, direction,
            x.coerceAtLeast(getWidthForColumns(columns)),
            y.coerceAtLeast(getHeightForRows(rows)))
        if (oldX != frame.left || oldY != frame.top || oldW != frame.right || oldH != frame.bottom) {
            for (listener in g.listeners) {
                listener.onGroupBoundsChanged(g)
            }
            val board = g.board
            if (board != null)
                board.boardView?.onGroupFrameChanged(board, g)
        }

        // Distribute the added or removed columns/rows around the notes
        val colOffset = computeOffset(minCol, maxCol, oldColumns,
            g.minIndex, direction.horizontalSign())
        val offsetX = colOffset.leading
        val offsetTrailingX = colOffset.trailing

        val offsetY = computeOffset(minRow, maxRow, oldRows,
            g.maxIndex, direction.verticalSign()).leading

        noteList.forEach { e ->
            val n = e.width
            val row = n / oldColumns

            // Row r moves by r times the added columns (leading plus trailing), plus the leading
            // columns once more, plus whole rows of leading offset.
            e.width = g.minIndex * offsetY + (row * offsetTrailingX + (row + 1) * offsetX) + n
            placeNote(e)
        }
    }

    override fun contentHeight() =
        getHeightForRows(max(1, group.maxIndex)).coerceAtLeast(cellHeight)

    override fun contentWidth() =
        getWidthForColumns(max(1, group.minIndex)).coerceAtLeast(cellWidth)

    override fun isResizable() = true

    override fun convertFrom(previousLayout: BoardGridMode) {
        when (previousLayout) {
            // Convert the free positions into grid positions
            BoardGridMode.FREE_FORM -> {
                val layout = ViewGeometry.gridPositions(group.noteList)
                group.minIndex = layout.columns
                group.maxIndex = layout.rows
                val place = DispatchingFunction2(layout, 0, this)
                group.noteList.forEachIndexed { index, note -> place(index, note) }
            }

            // Preserve fixed size
            BoardGridMode.GRID -> { }

            // Take over the size of the flexible layout
            BoardGridMode.SNAP_TO_GRID -> {
                val grid = GridBoardLayout(group)
                group.minIndex = grid.getColumnCount()
                group.maxIndex = grid.getRowCount()
            }
        }
    }

    /**
     * A zero column count becomes 1 before dividing, and the row count grows to fit the highest
     * index.
     */
    override fun reloadNotes() {
        (group.minIndex).coerceAtLeast(1)
            .let { group.minIndex = it }
        group.noteList.maxByOrNull { it.width }
            .run { this?.width ?: 0 }
            .div(group.minIndex).let {
                group.maxIndex = group.maxIndex.coerceAtLeast(it + 1)
            }

        group.noteList.sortedBy(OverlayController::width).forEachIndexed { i, note ->
            note.height = i
            note.setZOrder(i)
            placeNote(note)
        }
    }

    /**
     * Computes how many of the added (or removed) cells go before and after
     * the occupied range [minIndex, maxIndex] when the count changes from
     * [oldCount] to [newCount]. An odd remainder goes to the side given by
     * [adjustDirection] (-1 before, 1 after).
     */
    fun computeOffset(
        minIndex : Int, maxIndex : Int, oldCount : Int, newCount: Int,
        adjustDirection : Int) : Offset {
        // Free cells after the last occupied one
        val trailingSpace = oldCount - maxIndex - 1
        var leading = 0
        var trailing = 0

        if (newCount > oldCount) {
            // Add to the side with less free space first, then balance
            var length = newCount - oldCount

            if (minIndex < trailingSpace) {
                leading = min(trailingSpace - minIndex, length)
                length -= leading
            }
            else if (minIndex > trailingSpace) {
                trailing = min(minIndex - trailingSpace, length)
                length -= trailing
            }

            if (length > 0) {
                leading += length / 2
                trailing += length / 2
                length %= 2
            }

            if (length > 0) {
                // After halving, at most one cell can remain.
                check(length == 1)
                when (adjustDirection) {
                    -1 -> leading += 1
                    1 -> trailing += 1
                }
            }
        }
        else if (newCount < oldCount) {
            // Remove from the side with more free space first, then balance
            var length = oldCount - newCount

            if (minIndex > trailingSpace) {
                leading = -min(minIndex - trailingSpace, length)
                length += leading
            }
            else if (minIndex < trailingSpace) {
                trailing = -min(trailingSpace - minIndex, length)
                length += trailing
            }

            if (length > 0) {
                leading -= length / 2
                trailing -= length / 2
                length %= 2
            }

            if (length > 0) {
                check(length == 1)
                when (adjustDirection) {
                    -1 -> leading -= 1
                    1 -> trailing -= 1
                }
            }
        }

        // The same Offset instance is reused and returned, so each call overwrites the previous
        // result and callers read its fields before calling again.
        offsetResult.leading = leading
        offsetResult.trailing = trailing
        return offsetResult
    }
}
