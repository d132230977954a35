package app.library

import androidx.constraintlayout.widget.ConstraintLayout
import app.animation2.InitialPadding
import app.binding.ActivityLayoutBinding
import com.quaranix.postit.feature.library.LibraryFragment

/**
 * Run once the welcome help is laid out: it keeps clear of the library's bottom bar and plus
 * button, padding its layout's bottom (from [initialPadding]) by the height they take.
 */
internal class WelcomeHelpLayout(
    private val fragment: LibraryFragment,
    private val layout: ConstraintLayout,
    private val initialPadding: InitialPadding,
    private val helpBinding: ActivityLayoutBinding,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val root = fragment.view ?: return
        val covered = (root.height - minOf(fragment.binding.bottomBar.top, fragment.binding.plusButton.top)).coerceAtLeast(0)
        layout.setPadding(initialPadding.left, initialPadding.top, initialPadding.right, initialPadding.bottom + covered)
    }
}
