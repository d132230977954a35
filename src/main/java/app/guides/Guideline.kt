package app.guides

import app.noteeditor.GuideAnchor

/**
 * A snap guide for the note editor's text: [flag] is its bit in the drag's snap flags (shifted by 1 for
 * the vertical guides, by 4 for the horizontal ones), [anchor] the text edge it holds and the place it
 * stands on the note, [axes] the canvas axes it snaps on (bit 1 x, bit 2 y).
 */
class Guideline(val flag: Int, val anchor: GuideAnchor, val axes: Int) {
    /** Where the guide stands along an axis of [size] page units: the start edge, the middle or the end edge. */
    fun computeOffset(size: Float): Float = when (anchor) {
        GuideAnchor.START -> 0f
        GuideAnchor.CENTER -> size / 2f
        GuideAnchor.END -> size
    }
}
