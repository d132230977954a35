/*
 * Inflates the review-notes screen into a ListToolbarBinding, looking up the app bar, recycler
 * view, title and toolbar in that order and throwing with the name of the first one missing.
 */
package app.miro.export

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ListToolbarBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R

object ReviewNotesBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ListToolbarBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ListToolbarBinding {
        // Attaching happens only when attachToParent is set, and then parent must not be null or the !! throws.
        val root = inflater.inflate(R.layout.fragment_miro_export_review_notes, parent, false)
        if (attachToParent) {
            parent!!.addView(root)
        }

        // Leaves the block with the ID of the first missing view
        var id = R.id.app_bar
        // Returning from missing leaves id at the failing lookup, which the throw below reports.
        run missing@{
            val appBar = ViewBindings.findChildViewById<android.view.View>(root, id) as AppBarLayout? ?: return@missing
            id = R.id.recycler_view
            val recyclerView = ViewBindings.findChildViewById<android.view.View>(root, id) as RecyclerView? ?: return@missing
            id = R.id.title
            // The title only has to exist; the binding does not keep it.
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<android.view.View>(root, id) as MaterialToolbar? ?: return@missing

            // The root must be a CoordinatorLayout or this cast throws.
            val binding = ListToolbarBinding(
                root as CoordinatorLayout,
                appBar,
                recyclerView,
                toolbar
            )
            // Leaves invoke directly, so the throw runs only when a view is missing.
            return binding
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

}
