/*
 * Inflates the favorites picker layout and gathers its required views into a binding. The root is
 * always inflated unattached and is only added to the parent when attachToParent is true. Each
 * child is looked up by id, and a missing one throws NullPointerException naming the resource. A
 * layout edit that drops or renames one of these views therefore fails at inflation rather than
 * later.
 */
package app.board3

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.board3.databinding.FragmentWidgetNoteFavoritesPickerBinding
import androidx.viewbinding.ViewBindings.findChildViewById
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R

object FavoritesPickerBindingInflater : (
    LayoutInflater, ViewGroup?, Boolean
) -> FragmentWidgetNoteFavoritesPickerBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentWidgetNoteFavoritesPickerBinding {
        val root = inflater.inflate(R.layout.fragment_widget_note_favorites_picker, parent, false)
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; the !! throws otherwise.
            parent!!.addView(root)
        }
        val id = R.id.action_seeAllNotes
        val button = findChildViewById(root, id) as MaterialButton?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val appBar = findChildViewById(root, R.id.app_bar) as AppBarLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.app_bar))

        // The layout's root itself must be a CoordinatorLayout; the cast throws ClassCastException
        // if its type changes.
        val coordinator = root as CoordinatorLayout

        val emptyState = findChildViewById(root, R.id.empty_state) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.empty_state))

        val recyclerView = findChildViewById(root, R.id.recycler_view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recycler_view))

        val toolbar = findChildViewById(root, R.id.toolbar) as MaterialToolbar?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.toolbar))

        return FragmentWidgetNoteFavoritesPickerBinding(
            coordinator=coordinator,
            actionSeeAllNotes=button,
            appBar=appBar,
            emptyState=emptyState,
            recyclerView=recyclerView,
            toolbar=toolbar
        )
    }
}
