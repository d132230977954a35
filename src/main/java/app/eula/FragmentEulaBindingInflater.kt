/*
 * Inflates the EULA layout and binds its coordinator root, app bar, scroll view, text view and
 * toolbar into a FragmentEulaBinding. Children are looked up one at a time, and the first one that
 * is absent stops the chain. An exception then names that view's resource.
 */
package app.eula

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.eula.databinding.FragmentEulaBinding

object FragmentEulaBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentEulaBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEulaBinding {
        // The layout is inflated unattached and added by hand, so parent must be non-null whenever
        // attachToParent is true.
        val root = inflater.inflate(R.layout.fragment_eula, parent, false)
        if (attachToParent) parent!!.addView(root)
        // Tracks the view that was looked up last, for the error message
        var missingId = R.id.app_bar_layout
        val appBar = ViewBindings.findChildViewById<AppBarLayout>(root, R.id.app_bar_layout)
        if (appBar != null) {
            // The root must be a CoordinatorLayout, or this cast throws.
            val layout = root as CoordinatorLayout
            missingId = R.id.scroll_view
            val scrollView = ViewBindings.findChildViewById<NestedScrollView>(root, R.id.scroll_view)
            if (scrollView != null) {
                missingId = R.id.text_view
                val textView = ViewBindings.findChildViewById<TextView>(root, R.id.text_view)
                if (textView != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, R.id.toolbar)
                    if (toolbar != null) {
                        return FragmentEulaBinding(layout, appBar, scrollView, textView, toolbar)
                    }
                }
            }
        }
        // This is reached only when a lookup returned null, and missingId then holds the id of the
        // view that was not found.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
