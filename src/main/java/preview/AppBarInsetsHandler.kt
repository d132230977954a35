package preview

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.animation2.InitialPadding

/** Keeps the capture preview's app bar clear of the status bar and the side insets. */
class AppBarInsetsHandler(private val kind: Int) : (View, WindowInsetsCompat, InitialPadding) -> WindowInsetsCompat {
    override fun invoke(view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            initialPadding.left + bars.left,
            initialPadding.top + bars.top,
            initialPadding.right + bars.right,
            initialPadding.bottom,
        )
        return insets
    }
}
