/*
 * Inflates the attributions layout and binds its recycler view and toolbar, throwing with the
 * resource name of the first required child that is not found.
 */
package app.settings.attributions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.attributions.databinding.FragmentAttributionsBinding
import androidx.viewbinding.ViewBindings

object AttributionsBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentAttributionsBinding {
    override fun invoke(inflater: LayoutInflater, group: ViewGroup?, attachToParent: Boolean): FragmentAttributionsBinding {
        // Inflates without attaching so that attachment is done explicitly below; the group must
        // be non-null whenever attachToParent is true.
        val view = inflater.inflate(R.layout.fragment_attributions, group, false)
        if (attachToParent) {
            group!!.addView(view)
        }
        // Id of the child that was looked up last, reported when it is missing.
        var missingId = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view)
        if (recyclerView != null) {
            // The id moves forward before each lookup, so the error names the child that failed.
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar)
            if (toolbar != null) {
                // The cast throws if the layout root is not a CoordinatorLayout.
                return FragmentAttributionsBinding(view as CoordinatorLayout, recyclerView, toolbar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
