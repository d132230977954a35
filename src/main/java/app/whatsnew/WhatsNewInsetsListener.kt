package app.whatsnew

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.forEach
import androidx.core.view.updateLayoutParams
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment

/**
 * Sizes the header to the system bars and cutout, then consumes the insets so no view
 * above re-applies them.
 */
class WhatsNewInsetsListener(
    private val rootView: View,
    private val fragment: WhatsNewFragment,
    private val minimumHeight: Int,
    private val contentHeight: Int,
    private val topMarginOffset: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val topInset = systemBarsInsets.top
        val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // the insets are passed on to the children before being consumed
        (rootView as ViewGroup).forEach { child ->
            ViewCompat.dispatchApplyWindowInsets(child, insets)
        }
        with(fragment.binding) {
            // The collapsed toolbar keeps its base height plus the status bar, e.g. 56 + 24 = 80
            // px.
            collapsingToolbarLayout.minimumHeight = minimumHeight + topInset
            logo.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Half the cutout depth, e.g. a 90 px cutout gives a 45 px margin.
                topMargin = displayCutoutInsets.top / 2
            }
            header.updateLayoutParams {
                height = contentHeight + topInset
            }
            version.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Reads the logo margin just set above, so this block must stay after the logo
                // update.
                val logoLayoutParams = logo.layoutParams
                val logoTopMargin = if (logoLayoutParams is ViewGroup.MarginLayoutParams)
                    logoLayoutParams.topMargin else 0
                // For example an offset of 100 with a logo margin of 45 gives 145.
                topMargin = topMarginOffset + logoTopMargin
            }
            // Returned only after children got the insets above; consuming earlier would leave
            // them unpadded.
            return WindowInsetsCompat.CONSUMED
        }
    }
}
