package app.events

import app.executors2.ExecutorEvent

/**
 * A free-text event logged under its own tag.
 */
data class DrawingImageUuid(private val tag: String, val text: String) : ExecutorEvent() {
    override fun tag(): String = tag
}
