package callbacks

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import whatsnew.ClickHandler
import whatsnew.ReleaseNotesViewHolder

/**
 * After the description of a release-notes row is laid out, shows the row's "more" link when the
 * text was cut off and the row is not expanded yet; the link expands it (ClickHandler kind 0).
 */
class DescriptionLayoutCallback(
    private val description: TextView,
    private val holder: ReleaseNotesViewHolder,
    private val item: ReleaseNotesItemData,
    private val expandTask: () -> Any
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        description.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val layout = description.layout
        val cut = layout != null && layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
        val more = holder.binding.more
        if (cut && !item.dirty) {
            more.visibility = View.VISIBLE
            more.setOnClickListener(ClickHandler(item, holder, expandTask))
        } else {
            more.visibility = View.GONE
        }
    }
}
