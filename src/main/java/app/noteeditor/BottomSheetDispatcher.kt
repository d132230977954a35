package app.noteeditor

import com.quaranix.postit.common.ui.FocusClearingEditText
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the text of an edit field to a set of listeners after each change. While suppressed
 * (runSafely), changes are only recorded and reported once when suppression ends.
 */
class BottomSheetDispatcher {
    lateinit var view: FocusClearingEditText
    lateinit var listeners: CopyOnWriteArraySet<(CharSequence) -> Unit>
    var suppressCount: Int = 0
    var changedWhileSuppressed: Boolean = false

    fun isTransitioning(): Boolean = suppressCount > 0

    fun runSafely(block: () -> Unit) {
        suppressCount++
        try {
            block()
        } finally {
            suppressCount--
            if (suppressCount == 0 && changedWhileSuppressed) onStateChanged()
        }
    }

    /**
     * Resets the flag first so a call made by a listener can schedule again.
     */
    fun onStateChanged() {
        changedWhileSuppressed = false
        val text: CharSequence = view.text ?: ""
        listeners.forEach { it.invoke(text) }
    }
}
