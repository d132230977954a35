// The bottom sheet half of BottomSheetDispatcher (material's BottomSheetBehavior state settling, which
// posts a pending state to the sheet's view): nothing in this version builds it; DragTextView's text
// dispatcher is BottomSheetDispatcher.
package app.noteeditor

import android.view.View
import app.common.Item
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quaranix.postit.common.ui.FocusClearingEditText
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Depending on how it was built, either posts a pending state to a bottom sheet's view
 * or hands the text of an edit field to a set of listeners.
 */
class BottomSheetDispatcherRest {
    var target: Any? = null
    var callback: Any? = null
    var scheduled: Boolean = false
    var pendingState: Int = 0

    /**
     * Scheduling is only kept when items are present.
     */
    constructor(target: BottomSheetDispatcherRest?, items: Array<Item>?, scheduled: Boolean, state: Int) {
        this.target = target
        this.callback = items
        this.scheduled = items != null && scheduled
        this.pendingState = state
    }

    constructor(behavior: BottomSheetBehavior<*>) {
        this.target = behavior
        this.callback = androidx.activity.j_2(29, this)
    }

    constructor()

    /**
     * Does nothing if the sheet has no view reference or it has been cleared; otherwise at most
     * one runnable is queued per frame, later calls just replace the state.
     */
    fun postStateUpdate(state: Int) {
        val behavior = target as BottomSheetBehavior<*>
        behavior.S?.also { nullChecked ->
            nullChecked.get()?.also {
                pendingState = state
                if (!scheduled) {
                    val v = nullChecked.get()!! as View
                    v.postOnAnimation(callback as Runnable)
                    scheduled = true
                }
            }
        }
    }

    /**
     * Resets the flag first so a call made by a listener can schedule again.
     */
    fun notifyListeners() {
        scheduled = false
        val set = target as CopyOnWriteArraySet<*>
        @Suppress("UNCHECKED_CAST")
        set.forEach { (it as ((CharSequence) -> Unit)).invoke((callback as FocusClearingEditText).text) }
    }
}
