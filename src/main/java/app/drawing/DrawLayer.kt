package app.drawing

import android.graphics.Canvas
import app.geo.SizeClass

/**
 * One layer of a note's drawing (its strokes, or what the eraser took away), laid out on the note
 * size class [placement].
 */
interface DrawLayer {
    val placement: SizeClass

    fun draw(canvas: Canvas)

    fun withTint(color: Int): DrawLayer

    fun hasContent(): Boolean
}

val DrawLayer.sizeClass: SizeClass get() = placement
