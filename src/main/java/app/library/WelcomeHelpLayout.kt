package app.library

import androidx.constraintlayout.widget.ConstraintLayout
import app.animation2.InitialPadding
import app.binding.ActivityLayoutBinding
import com.quaranix.postit.feature.library.LibraryFragment

/**
 * Run once the welcome help is laid out: it keeps clear of the library's top bar, bottom bar and plus
 * button, padding its layout's top and bottom (from [initialPadding]) by the height they take.
 */
internal class WelcomeHelpLayout(
    private val fragment: LibraryFragment,
    private val layout: ConstraintLayout,
    private val initialPadding: InitialPadding,
    private val helpBinding: ActivityLayoutBinding,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Posted: a padding set within the layout that runs this would lose its layout request with it, and the bars
        // are laid out after the help in that layout.
        layout.post {
            val root = fragment.view ?: return@post
            val covered = (root.height - minOf(fragment.binding.bottomBar.top, fragment.plusButtonTop())).coerceAtLeast(0)
            layout.setPadding(initialPadding.left, initialPadding.top + fragment.binding.appBar.bottom, initialPadding.right, initialPadding.bottom + covered)
        }
    }
}

/**
 * The top of the library's plus button itself: its view also holds its hidden actions above its toggle (the tablet
 * form, with no toggle, shows them all).
 */
internal fun LibraryFragment.plusButtonTop(): Int =
    binding.plusButton.top + (binding.plusButton.findViewById<android.view.View>(com.quaranix.postit.R.id.button_plus_toggle)?.top ?: 0)
