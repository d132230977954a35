/*
 * Inflates the library layout and builds its binding by looking up each required child view in
 * turn. The first missing view leaves the lookup block early, and the id recorded just before that
 * lookup names it in the thrown exception.
 */
package app.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.feature.library.databinding.FragmentLibraryBinding

/**
 * An inflater for [FragmentLibraryBinding].
 */
fun LibraryBindingInflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLibraryBinding {
    // The view is never attached during inflation; it is added by hand only when requested, and
    // then parent must not be null or the !! throws.
    val root = inflater.inflate(R.layout.fragment_library, parent, false)
    if (attachToParent) {
        parent!!.addView(root)
    }
    // Holds the id of the view being looked up, so a missing one can be reported
    var id = R.id.action_mode
    // Any null lookup exits this block through return@run and falls through to the exception
    // below; only a full set of views returns a binding.
    run {
        val actionMode = ViewBindings.findChildViewById<MaterialToolbar>(root, id) ?: return@run
        id = R.id.action_mode_title
        val actionModeTitle = ViewBindings.findChildViewById<TextView>(root, id) ?: return@run
        id = R.id.app_bar
        val appBar = ViewBindings.findChildViewById<AppBarLayout>(root, id) ?: return@run
        id = R.id.cloud_sync_status
        val cloudSyncStatus = ViewBindings.findChildViewById<TextView>(root, id) ?: return@run
        id = R.id.focus_stealer
        // focus_stealer must exist but is not passed to the binding.
        ViewBindings.findChildViewById<View>(root, id) ?: return@run
        id = R.id.manual_sync
        val manualSync = ViewBindings.findChildViewById<ImageButton>(root, id) ?: return@run
        id = R.id.plus_button
        val plusButton = ViewBindings.findChildViewById<PlusButton>(root, id) ?: return@run
        id = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, id) ?: return@run
        // The root is cast rather than looked up, throwing if it is not a CoordinatorLayout, and
        // is passed to the binding twice.
        val rootView = root as CoordinatorLayout
        id = R.id.subtitle
        val subtitle = ViewBindings.findChildViewById<TextView>(root, id) ?: return@run
        id = R.id.title
        val title = ViewBindings.findChildViewById<TextView>(root, id) ?: return@run
        id = R.id.toolbar
        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, id) ?: return@run
        return FragmentLibraryBinding(
            rootView,
            actionMode,
            actionModeTitle,
            appBar,
            cloudSyncStatus,
            manualSync,
            plusButton,
            recyclerView,
            rootView,
            subtitle,
            title,
            toolbar
        )
    }
    // id still holds the last id assigned, which is the one whose lookup failed.
    val resourceName = root.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: $resourceName")
}
