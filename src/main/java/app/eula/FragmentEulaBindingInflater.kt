package app.eula

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import app.util.BitmapFlowBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.eula.databinding.FragmentEulaBinding

object FragmentEulaBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentEulaBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEulaBinding {
        // Inflated detached so the optional addView below attaches it only when asked.
        val root = inflater.inflate(R.layout.fragment_eula, parent, false)
        if (attachToParent) parent!!.addView(root)
        // Tracks the view that was looked up last, for the error message
        var missingId = R.id.app_bar_layout
        // Views are checked in order; missingId always names the first one that was not found.
        if (BitmapFlowBuilder.findChildViewById(root, R.id.app_bar_layout) as AppBarLayout? != null) {
            val layout = root as CoordinatorLayout
            missingId = R.id.scroll_view
            val scrollView = BitmapFlowBuilder.findChildViewById(root, R.id.scroll_view) as NestedScrollView?
            if (scrollView != null) {
                missingId = R.id.text_view
                val textView = BitmapFlowBuilder.findChildViewById(root, R.id.text_view) as TextView?
                if (textView != null) {
                    missingId = R.id.toolbar
                    val toolbar = BitmapFlowBuilder.findChildViewById(root, R.id.toolbar) as MaterialToolbar?
                    if (toolbar != null) {
                        return FragmentEulaBinding(layout, scrollView, textView, toolbar)
                    }
                }
            }
        }
        // Reached when any required view is absent, reporting that view's resource name.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
