package app.events

import app.executors2.ExecutorEvent

/**
 * A screen changed its lifecycle state: logged as "screen: <screen>, state: <state>".
 */
data class ContentUuid(val screen: String, val state: String) : ExecutorEvent() {
    override fun tag(): String = "Screen"
}
