package app.library

import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.feature.library.LibraryFragment
import ui.LayoutBinding

/**
 * Run once the library's empty state is laid out: its arrow points down at the plus button, so the
 * arrow's bottom margin is the layout's margin plus the height the plus button takes at the bottom.
 */
internal class EmptyStateListener(
    private val fragment: LibraryFragment,
    private val holder: LayoutBinding,
    private val originalBottomMargin: Int,
) : () -> Unit {
    override fun invoke() {
        val arrow = holder.extra as View
        // Posted: the plus button is laid out after the empty state in the layout that runs this.
        arrow.post {
            val root = fragment.view ?: return@post
            val params = arrow.layoutParams as? ViewGroup.MarginLayoutParams ?: return@post
            params.bottomMargin = originalBottomMargin + (root.height - fragment.plusButtonTop()).coerceAtLeast(0)
            arrow.layoutParams = params
        }
    }
}
