package whatsnew

import android.view.View
import android.widget.TextView
import androidx.lifecycle.q_2
import androidx.lifecycle.r_2
import app.animation2.EnableFlagRunnable
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import draw.DrawMode

/**
 * Kind 0 expands a release-notes row. Kind 1 runs a click action behind the shared firstClick
 * guard.
 */
class ClickHandler : View.OnClickListener {
    private val kind: Int
    private val item: Any
    private val holder: Any
    private val onClickAction: Function<*>

    companion object {
        // Only one click is handled until this flag is set back to true.
        var firstClick = true
    }

    constructor(item: r_2, holder: q_2, onClickAction: Function1<View, Unit>) {
        this.kind = 1
        this.item = item
        this.holder = holder
        this.onClickAction = onClickAction
    }

    constructor(item: ReleaseNotesItemData, holder: ReleaseNotesViewHolder, onClickAction: DeferredTask) {
        this.kind = 0
        this.item = item
        this.holder = holder
        this.onClickAction = onClickAction
    }

    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                // The clicked view is hidden and the item marked dirty. The line limit is removed
                // so the full description shows, and the row is then rebound.
                view.setVisibility(8)
                (this.item as ReleaseNotesItemData).dirty = true

                val holder = (this.holder as ReleaseNotesViewHolder).binding
                (holder.description as TextView).setMaxLines(Int.MAX_VALUE)
                (this.onClickAction as DeferredTask).invoke()
            }

            else -> {
                // firstClick is shared by every handler, so later clicks are ignored until
                // EnableFlagRunnable runs.
                if (firstClick) {
                    firstClick = false
                    DrawMode.schedule(EnableFlagRunnable())
                    // The action runs only when this comparison is at least zero. A click that
                    // fails it still clears the flag.
                    if ((this.item as r_2).b().compareTo(this.holder as q_2) >= 0) {
                        (this.onClickAction as Function1<View,Unit>).invoke(view)
                    }
                }
            }
        }
    }
}
