/*
 * Handles two kinds of click, chosen by the constructor and stored in kind. A release-notes click
 * hides the clicked view, marks the item dirty, lifts the description's line limit and runs the
 * callback. The other kind runs its callback only if the given Lifecycle has reached at least the
 * given state. A static flag, shared by every instance, lets one such click through until
 * something sets it back to true.
 */
package whatsnew

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import app.animation2.EnableFlagRunnable
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import app.util4.DrawMode

class ClickHandler : View.OnClickListener {
    private val kind: Int
    private val item: Any
    private val holder: Any
    /**
     * The item, holder and callback are stored untyped, and onClick casts them back according to
     * kind.
     */
    private val onClickAction: Function<*>

    companion object {
        // Only one click is handled until this flag is set back to true.
        @JvmField var firstClick = true
    }

    constructor(item: Lifecycle, holder: Lifecycle.State, onClickAction: Function1<View, Unit>) {
        this.kind = 1
        this.item = item
        this.holder = holder
        this.onClickAction = onClickAction
    }

    constructor(item: ReleaseNotesItemData, holder: ReleaseNotesViewHolder, onClickAction: () -> Any) {
        this.kind = 0
        this.item = item
        this.holder = holder
        this.onClickAction = onClickAction
    }

    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                view.setVisibility(View.GONE)
                (this.item as ReleaseNotesItemData).dirty = true

                val holder = (this.holder as ReleaseNotesViewHolder).binding
                (holder.description as TextView).setMaxLines(Int.MAX_VALUE)
                (this.onClickAction as () -> Any).invoke()
            }

            else -> {
                // The flag is cleared even when the lifecycle check below then skips the callback.
                if (firstClick) {
                    firstClick = false
                    DrawMode.runOnMainThread(EnableFlagRunnable())
                    // A result of zero or more means the current state is the given state or
                    // later. For example, RESUMED passes a STARTED requirement, while CREATED does
                    // not.
                    if ((this.item as Lifecycle).currentState.compareTo(this.holder as Lifecycle.State) >= 0) {
                        (this.onClickAction as Function1<View,Unit>).invoke(view)
                    }
                }
            }
        }
    }
}
