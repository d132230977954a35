/*
 * Lays out a group of notes on a freely sized frame: notes keep their own positions, and the
 * group's frame grows or shifts to hold them. translateFrame, resize and commitLayout move the
 * frame edges, store its rounded width and height in group.minIndex and group.maxIndex, and shift
 * the notes so their boxes stay inside the frame. The methods that move a rectangle first snapshot
 * its four edges. Only if an edge changed do they rebind the note's views and notify the listeners
 * reached through note.selected, or, for the frame, the group's listeners and the board view.
 * contentWidth and contentHeight read the stored sizes back, floored at the 3x3 minimum.
 */
package app.board.layout

import app.geo.BoardGridMode
import app.geo.SizeClass
import app.shape.MathUtils
import app.shape.centerRectAt
import app.shape.centerRectIn
import app.shape.offsetRect
import app.shape.offsetRectWithDefaults
import app.support.AppUtils
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ViewGeometry
import app.layout.LayoutHelpers
import app.layout.NoteGroupLayout
import kotlin.math.ceil
import timber.log.Timber

class BoardLayout(
    override val group: NoteGroup
) : NoteGroupLayout() {

    /**
     * Returns the larger of the stored width in group.minIndex and the SIZE_3X3 minimum width. For
     * example, minIndex 40 with a minimum width of 90 gives 90.
     */
    override fun contentWidth(): Float
        {
            val minimum = group.minIndex.toFloat()
            val sizeClass = SizeClass.SIZE_3X3
            val minSize = sizeClass.minSize
            val minWidth = minSize.width
            return if (minimum < minWidth) minWidth else minimum
        }

    /**
     * Works like contentWidth, but takes group.maxIndex as the stored height and floors it at the
     * SIZE_3X3 minimum height.
     */
    override fun contentHeight(): Float
        {
            val minimum = group.maxIndex.toFloat()
            val sizeClass = SizeClass.SIZE_3X3
            val minSize = sizeClass.minSize
            val minHeight = minSize.height
            return if (minimum < minHeight) minHeight else minimum
        }

    /**
     * Comparator that reloadNotes uses to order the notes; it wraps a SortComparator built on this
     * layout.
     */
    val dragHelper: TieBreakComparator = TieBreakComparator(
        0,
        SortComparator(this)
    )

    override fun isResizable(): Boolean = true

    /**
     * Syncs the stored width and height of the group from its current frame bounds.
     */
    override fun convertFrom(previousLayout: BoardGridMode) {
        val f = group
        // minIndex and maxIndex hold the frame's width and height as whole numbers in this class;
        // contentWidth and contentHeight read them back.
        f.minIndex = app.math.MathUtils.roundUp(ViewGeometry.width(f.frame))
        f.maxIndex = app.math.MathUtils.roundUp(ViewGeometry.height(f.frame))
    }

    override fun reloadNotes() {
        // sortedWith returns a new list, so noteList keeps its order and only each note's width
        // field changes. Three notes get 0, 1 and 2 in comparator order.
        group.noteList.sortedWith(dragHelper).forEachIndexed { index, note ->
            note.width = index
        }
    }

    override fun commitLayout() {
        val f = group
        val noteList = f.noteList
        // noteBounds is read against 0 and the frame's width and height, so it is the notes'
        // bounding box in frame-local coordinates.
        val noteBounds = c5_2.boundsOf(noteList)
        val frameBounds = f.frame
        val oldLeft = frameBounds.left
        val oldTop = frameBounds.top
        val oldRight = frameBounds.right
        val oldBottom = frameBounds.bottom
        val frameWidth = ViewGeometry.width(frameBounds)
        val frameHeight = ViewGeometry.height(frameBounds)

        // Each frame edge moves outward only by the amount the notes overflow it. For example,
        // noteBounds.left = -12 moves frame.left 12 further left, and a box right of 340 in a
        // 300-wide frame pushes frame.right out by 40.
        if (noteBounds.left < 0f) frameBounds.left += noteBounds.left
        if (noteBounds.top < 0f) frameBounds.top += noteBounds.top
        if (noteBounds.right > frameWidth) frameBounds.right += noteBounds.right - frameWidth
        if (noteBounds.bottom > frameHeight) frameBounds.bottom += noteBounds.bottom - frameHeight

        val newLeft = frameBounds.left
        val newTop = frameBounds.top
        val newRight = frameBounds.right
        val newBottom = frameBounds.bottom
        if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
            for (listener in f.listeners) {
                listener.onGroupBoundsChanged(f)
            }
            f.board?.let { b -> b.boardView?.onGroupFrameChanged(b, f) }
        }

        // The sizes are stored after the edges move, so they match the enlarged frame.
        f.minIndex = ceil(ViewGeometry.width(frameBounds)).toInt()
        f.maxIndex = ceil(ViewGeometry.height(frameBounds)).toInt()

        for (note in noteList.items) {
            val noteFrame = note.frame
            val beforeLeft = noteFrame.left
            val beforeTop = noteFrame.top
            val beforeRight = noteFrame.right
            val beforeBottom = noteFrame.bottom

            // The horizontal argument reduces to -noteBounds.left, so with noteBounds.left = -12
            // each note moves 12 to the right, matching the 12 units the frame gained on its left.
            if (noteBounds.left < 0f) {
                noteFrame.offsetRectWithDefaults(
                    ViewGeometry.centerX(noteFrame) - noteBounds.left - ViewGeometry.centerX(noteFrame),
                    0f, 2
                )
            }
            // Same shift for the top edge, using -noteBounds.top as the vertical amount.
            if (noteBounds.top < 0f) {
                noteFrame.offsetRectWithDefaults(
                    0f,
                    ViewGeometry.centerY(noteFrame) - noteBounds.top - ViewGeometry.centerY(noteFrame), 1
                )
            }

            val afterLeft = noteFrame.left
            val afterTop = noteFrame.top
            val afterRight = noteFrame.right
            val afterBottom = noteFrame.bottom
            // Views are rebound and listeners told only when this note's edges really moved, so
            // notes that were not touched are skipped.
            if (beforeLeft != afterLeft || beforeTop != afterTop || beforeRight != afterRight || beforeBottom != afterBottom) {
                note.views?.let { views -> for (view in views) view.bindNote(note) }
                note.selected?.run {
                    for (l in listeners) {
                        l.onGroupNoteChanged(this, note)
                    }
                }
            }
        }
    }

    override fun placeNote(note: OverlayController) {
        val f = note.frame
        val oldLeft = f.left
        val oldTop = f.top
        val oldRight = f.right
        val oldBottom = f.bottom

        // Centers the note's frame on the center stored in note.state; the note keeps its size.
        f.centerRectAt(note.state.centerX, note.state.centerY)

        val newLeft = f.left
        val newTop = f.top
        val newRight = f.right
        val newBottom = f.bottom
        if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
            note.views?.let { views -> for (view in views) view.bindNote(note) }
            note.selected?.run {
                for (l in listeners) {
                    l.onGroupNoteChanged(this, note)
                }
            }
        }
    }

    override fun mergeNotes(
        parent: NoteGroup,
        unused: List<OverlayController>,
        notes: List<OverlayController>
    ) {
        // The group's height is read before maxIndex grows below, so it marks where the old
        // content ends.
        val frameHeight = ViewGeometry.height(group.frame)
        val noteFrame = parent.frame

        val previousWidth = group.minIndex
        // The stored width never shrinks, and the stored height grows by the merged parent's
        // height. For example, a stored width of 300 with a 250-wide parent stays 300, and a
        // 150-tall parent adds 150 to maxIndex.
        group.minIndex = Math.max(app.math.MathUtils.roundUp(ViewGeometry.width(noteFrame)), previousWidth)
        group.maxIndex += ceil(ViewGeometry.height(noteFrame)).toInt()

        for (note in notes) {
            val boundsInFrame = note.frame
            val oldLeft = boundsInFrame.left
            val oldTop = boundsInFrame.top
            val oldRight = boundsInFrame.right
            val oldBottom = boundsInFrame.bottom

            // Passes the group's original height as the vertical amount, so each merged note lands
            // below the existing content. With an original height of 200, each note moves down by
            // 200.
            boundsInFrame.offsetRectWithDefaults(
                0.0f,
                frameHeight,
                1
            )

            val newLeft = boundsInFrame.left
            val newTop = boundsInFrame.top
            val newRight = boundsInFrame.right
            val newBottom = boundsInFrame.bottom
            if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
                note.views?.let { views -> for (view in views) view.bindNote(note) }
                note.selected?.run {
                    for (l in listeners) {
                        l.onGroupNoteChanged(this, note)
                    }
                }
            }
        }

        // Called after every merged note has moved, so the group's bounds are rebuilt from the
        // final positions.
        group.updateLayoutBounds()
    }

    /**
     * A null note leaves the frame and notes unchanged.
     */
    override fun moveNote(note: OverlayController?, x: Float, y: Float, dx: Float, dy: Float) {
        val frameBounds = group.frame

        if (note != null) {
            // Clamps the note into the current frame first, then grows the frame so its
            // transformed bounds fit. Taking the larger of needed and current size means the frame
            // never shrinks here.
            clampNoteToFrame(x, y, group, note)
            val bounds = Bounds()
            note.transformBounds(bounds)
            val neededWidth = Math.max(ceil(ViewGeometry.width(bounds)), ViewGeometry.width(frameBounds))
            val neededHeight = Math.max(ceil(ViewGeometry.height(bounds)), ViewGeometry.height(frameBounds))
            translateFrame(group, neededWidth, neededHeight)
        }
    }

    override fun setNoteAngle(
        note: OverlayController,
        angle: Float
    ) {
        // Normalizes the angle and rebuilds the note state before the transformed bounds are read,
        // so the bounds reflect the new rotation.
        note.setRotation(this.adjustRotation(angle))
        note.rebuildState()
        val bounds = Bounds()
        note.transformBounds(bounds)
        val neededWidth = ceil(ViewGeometry.width(bounds))
        val frameBounds = group.frame
        // The frame is grown before the clamp below, so the note is clamped against the enlarged
        // frame at its current center.
        translateFrame(
            group,
            Math.max(neededWidth, ViewGeometry.width(frameBounds)),
            Math.max(ceil(ViewGeometry.height(bounds)), ViewGeometry.height(frameBounds))
        )
        val noteFrame = note.frame
        clampNoteToFrame(ViewGeometry.centerX(noteFrame), ViewGeometry.centerY(noteFrame), group, note)
    }

    override fun removeNote(note: OverlayController) {
    }

    override fun adjustRotation(value: Float): Float = AppUtils.normalizeRadians(value)

    override fun resize(
        direction: Direction,
        deltaX: Float,
        deltaY: Float
    ) {
        val parent = group
        val noteList = parent.noteList
        val frameBounds = parent.frame

        // Refreshes the group's state before the notes' bounding box is measured.
        parent.reloadState()

        // Borrow the shared scratch frame and return it to the pool afterwards.
        val currentFrame = PendingFrame.frame
        val previousFrame = currentFrame.getAndSet(null)
        val mutableFrame = previousFrame ?: Bounds().also {
            Timber.w("Reentrant calls with withMutableFrame")
        }

        try {
            c5_2.boundsOf(noteList, mutableFrame)
        } finally {
            // The finally block returns the frame to the pool even when c5_2.boundsOf throws; after a
            // nested call this puts the fallback Bounds back in the pool, and mutableFrame is
            // still read below.
            currentFrame.set(mutableFrame)
        }

        // The sizes passed to resizeFrame are never below the notes' box. For example, deltaX 80
        // with a 120-wide box becomes 120, so the frame cannot be made narrower than its content.
        val safeMinX = if (deltaX < ViewGeometry.width(mutableFrame)) ViewGeometry.width(mutableFrame) else deltaX
        val safeMinY = if (deltaY < ViewGeometry.height(mutableFrame)) ViewGeometry.height(mutableFrame) else deltaY

        val leftBeforeX = mutableFrame.left
        val topBeforeY = mutableFrame.top
        val rightBeforeX = mutableFrame.right
        val bottomBeforeY = mutableFrame.bottom

        // Free space between the box and the frame's right and bottom edges before the resize. It
        // is used to cap how far notes can shift.
        val extraRight = ViewGeometry.width(frameBounds) - rightBeforeX
        val extraBottom = ViewGeometry.height(frameBounds) - bottomBeforeY

        val oldFrameWidth = ViewGeometry.width(frameBounds)
        val oldFrameHeight = ViewGeometry.height(frameBounds)
        val oldLeft = frameBounds.left
        val oldTop = frameBounds.top
        val oldRight = frameBounds.right
        val oldBottom = frameBounds.bottom

        LayoutHelpers.resizeFrame(frameBounds, direction, safeMinX, safeMinY)

        val newLeft = frameBounds.left
        val newTop = frameBounds.top
        val newRight = frameBounds.right
        val newBottom = frameBounds.bottom
        if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
            for (l in parent.listeners) {
                l.onGroupBoundsChanged(parent)
            }
            parent.board?.let { b -> b.boardView?.onGroupFrameChanged(b, parent) }
        }

        parent.minIndex = ceil(ViewGeometry.width(frameBounds)).toInt()
        parent.maxIndex = ceil(ViewGeometry.height(frameBounds)).toInt()

        val frameWidthDelta = ViewGeometry.width(frameBounds) - oldFrameWidth
        val frameHeightDelta = ViewGeometry.height(frameBounds) - oldFrameHeight

        // Notes shift by half the right-edge move minus half the left-edge move. If the right edge
        // moves out 40 and the left stays, adjustX is 20 and the notes stay centered.
        var adjustX = (frameBounds.right - oldRight) / 2f - (frameBounds.left - oldLeft) / 2f
        // The lower cap keeps the box's left edge at or above 0. The upper cap keeps the box's
        // right edge within the new width, because boxRight + adjustX is at most boxRight +
        // widthDelta + (oldWidth - boxRight), which equals the new width.
        if (adjustX < -leftBeforeX) adjustX = -leftBeforeX
        if (adjustX > frameWidthDelta + extraRight) adjustX = frameWidthDelta + extraRight

        var adjustY = (frameBounds.bottom - oldBottom) / 2f - (frameBounds.top - oldTop) / 2f
        topBeforeY.let { topBefore ->
            if (adjustY < -topBefore) adjustY = -topBefore
            if (adjustY > frameHeightDelta + extraBottom) adjustY = frameHeightDelta + extraBottom

            for (note in noteList.items) {
                val noteFrame = note.frame
                val beforeLeft = noteFrame.left
                val beforeTop = noteFrame.top
                val beforeRight = noteFrame.right
                val beforeBottom = noteFrame.bottom

                // Every note moves by the same amount, so their positions relative to each other
                // are kept.
                noteFrame.offsetRect(adjustX, adjustY)

                val afterLeft = noteFrame.left
                val afterTop = noteFrame.top
                val afterRight = noteFrame.right
                val afterBottom = noteFrame.bottom
                if (beforeLeft != afterLeft || beforeTop != afterTop || beforeRight != afterRight || beforeBottom != afterBottom) {
                    note.views?.let { views -> for (view in views) view.bindNote(note) }
                    note.selected?.run {
                        for (l in listeners) {
                            l.onGroupNoteChanged(this, note)
                        }
                    }
                }
            }
        }
    }
    companion object {
        /**
         * Resizes the frame of [parent] to [neededWidth] x [neededHeight] and shifts its notes
         * by half the size change so they stay centered.
         *
         * Returns true only when the frame bounds actually changed.
         */
        fun translateFrame(
            parent: NoteGroup,
            neededWidth: Float,
            neededHeight: Float
        ): Boolean {
            val noteSet = parent.noteList
            val parentFrame = parent.frame
            val currentWidth = ViewGeometry.width(parentFrame)
            val currentHeight = ViewGeometry.height(parentFrame)
            // Half the size change goes to each side. For example, a current width of 100 with 140
            // needed gives dx = 20, and every note moves 20 right.
            val dx = (neededWidth - currentWidth) / 2f
            val dy = (neededHeight - currentHeight) / 2f
            // When both halves are zero, nothing moves, the stored sizes stay as they are, and the
            // result is false.
            if (dx != 0f || dy != 0f) {
                for (note in noteSet.items) {
                    val rect = note.frame
                    val oldLeft = rect.left
                    val oldTop = rect.top
                    val oldRight = rect.right
                    val oldBottom = rect.bottom

                    rect.offsetRect(dx, dy)

                    val newLeft = rect.left
                    val newTop = rect.top
                    val newRight = rect.right
                    val newBottom = rect.bottom
                    if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
                        note.views?.let { views -> for (view in views) view.bindNote(note) }
                        note.selected?.let { g ->
                            for (l in g.listeners) {
                                l.onGroupNoteChanged(g, note)
                            }
                        }
                    }
                }

                parent.minIndex = app.math.MathUtils.roundUp(neededWidth)
                parent.maxIndex = app.math.MathUtils.roundUp(neededHeight)
                val beforeLeft = parentFrame.left
                val beforeTop = parentFrame.top
                val beforeRight = parentFrame.right
                val beforeBottom = parentFrame.bottom
                // The stored sizes are updated before the frame edges are compared. The result is
                // true only if an edge changed, even when notes were already shifted above.
                parentFrame.centerRectIn(neededWidth, neededHeight)
                val afterLeft = parentFrame.left
                val afterTop = parentFrame.top
                val afterRight = parentFrame.right
                val afterBottom = parentFrame.bottom
                if (beforeLeft != afterLeft || beforeTop != afterTop || beforeRight != afterRight || beforeBottom != afterBottom) {
                    for (l in parent.listeners) {
                        l.onGroupBoundsChanged(parent)
                    }
                    parent.board?.let { b -> b.boardView?.onGroupFrameChanged(b, parent) }
                    return true
                }
            }
            return false
        }

        /**
         * Centers [note] at ([x], [y]), kept inside the frame of [parent] by half the
         * note's transformed size.
         */
        fun clampNoteToFrame(
            x: Float,
            y: Float,
            parent: NoteGroup,
            note: OverlayController
        ) {
            val noteFrame = note.frame
            val oldLeft = noteFrame.left
            val oldTop = noteFrame.top
            val oldRight = noteFrame.right
            val oldBottom = noteFrame.bottom
            val width = ViewGeometry.width(noteFrame)
            val height = ViewGeometry.height(noteFrame)
            // transformBounds writes into noteFrame itself. The original width and height are
            // saved above so centerRectIn can restore the note's own size, while the half sizes
            // keep the transformed extent.
            note.transformBounds(noteFrame)
            val halfWidth = ViewGeometry.width(noteFrame) / 2f
            val halfHeight = ViewGeometry.height(noteFrame) / 2f
            noteFrame.centerRectIn(width, height)
            val frame = parent.frame
            // The allowed center range is from the half size to the frame size minus the half
            // size. For example, a 300-wide frame and a 100-wide transformed note allow x from 50
            // to 250, so x = 280 becomes 250.
            var maxX = ViewGeometry.width(frame) - halfWidth
            val maxY = ViewGeometry.height(frame) - halfHeight
            // Keep the upper bound no smaller than the lower bound when the frame is smaller than the note.
            val safeMaxX = if (maxX < halfWidth) halfWidth else maxX
            val safeMaxY = if (maxY < halfHeight) halfHeight else maxY
            noteFrame.centerRectAt(
                MathUtils.coerceIn(x, halfWidth, safeMaxX),
                MathUtils.coerceIn(y, halfHeight, safeMaxY)
            )
            val newLeft = noteFrame.left
            val newTop = noteFrame.top
            val newRight = noteFrame.right
            val newBottom = noteFrame.bottom
            // The comparison uses the edges saved before transformBounds, so its temporary
            // overwrite alone does not count as a move.
            if (oldLeft != newLeft || oldTop != newTop || oldRight != newRight || oldBottom != newBottom) {
                note.views?.let { views -> for (view in views) view.bindNote(note) }
                note.selected?.let { g ->
                    for (l in g.listeners) {
                        l.onGroupNoteChanged(g, note)
                    }
                }
            }
        }
    }
}
