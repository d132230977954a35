package app.noteeditor

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Float property adapter whose kind picks which value of the DragTextView is read and written:
 * 0 its rotation, 1 its text size, 2 its text width (another version's kinds are in FloatViewPropertyRest).
 */
class FloatViewProperty(@JvmField val kind: Int,
                        @JvmField val target: Any?): FloatPropertyCompat<Any>("FloatViewProperty") {

    override fun setValue(view: Any, value: Float) {

        when (kind) {
            0 -> with(view as DragTextView) {

                textRotation = value
                (target as DragTextView).applyTransform()
            }
            1 -> with(view as DragTextView) {

                setTextSizeClamped(value)
                (target as DragTextView).let { if (!it.isLayoutRequested) it.updateTextLayout() }
            }
            else -> with(view as DragTextView) {

                textWidth = value
                (target as DragTextView).let { if (!it.isLayoutRequested) it.updateTextLayout() }
            }
        }
    }

    override fun getValue(view: Any): Float { return when (kind) {
        0 -> (view as DragTextView).textRotation
        1 -> (view as DragTextView).textSize
        else -> (view as DragTextView).textWidth
    } }
}
