package app.layout

import app.board.layout.Bounds
import app.board.layout.Direction
import app.board.layout.OverlayController
import com.google.android.gms.internal.measurement.ViewGeometry

object LayoutHelpers {
    /** Width of the note's rotated bounds. */
    fun noteWidth(note: OverlayController): Float = ViewGeometry.width(note.transformBounds(Bounds()))

    /** Height of the note's rotated bounds. */
    fun noteHeight(note: OverlayController): Float = ViewGeometry.height(note.transformBounds(Bounds()))

    /**
     * Gives [frame] the size [width] x [height], moving the edges that [direction] drags and
     * keeping the opposite ones; an axis the direction does not drag keeps its size.
     */
    fun resizeFrame(frame: Bounds, direction: Direction, width: Float, height: Float) {
        when (direction.horizontalSign()) {
            -1 -> frame.left = frame.right - width
            1 -> frame.right = frame.left + width
        }
        when (direction.verticalSign()) {
            -1 -> frame.top = frame.bottom - height
            1 -> frame.bottom = frame.top + height
        }
    }
}
