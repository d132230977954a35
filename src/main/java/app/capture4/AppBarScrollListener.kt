/*
 * Lifts the fragment's app bar while the scrolled view is below its top and lowers it at the top,
 * but only when the bar uses lift-on-scroll and the fragment still has a view.
 */
package app.capture4

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

class AppBarScrollListener(
    private val fragment: CapturePreviewFragment,
) : View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        if (fragment.view != null) {
            val appBar: AppBarLayout = fragment.binding.appBar
            if (appBar.isLiftOnScroll) {
                appBar.setLifted(scrollY > 0)
            }
        }
    }
}
