/*
 * Inflates the delete-confirmation layout and binds its views, in the (inflater, parent, attach)
 * shape used by view-binding inflate functions. The layout is inflated unattached and added to the
 * parent only on request. The app bar, delete button, title and toolbar are then looked up in that
 * order. The first one missing causes a NullPointerException naming its id. The app bar and title
 * are only checked for presence and are not kept in the binding.
 */
package app.account.delete

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.binding2.ProfileDeleteConfirmationBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

object DeleteConfirmationInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> ProfileDeleteConfirmationBinding by inflate@{ inflater, parent, attachToParent ->
        val root = inflater.inflate(R.layout.fragment_profile_delete_confirmation, parent, false)
        /**
         * parent must be non-null whenever attachToParent is true, or this throws.
         */
        if (attachToParent) parent!!.addView(root)
        // Id of the required child view that is looked up next, reported if it is missing
        var missingId = R.id.app_bar
        if (ViewBindings.findChildViewById<AppBarLayout>(root, R.id.app_bar) != null) {
            // The root is cast only after the app bar is found; a root of any other type fails
            // with ClassCastException.
            val layout = root as CoordinatorLayout
            missingId = R.id.delete_account_button
            val deleteButton = ViewBindings.findChildViewById<ProgressButton>(root, R.id.delete_account_button)
            if (deleteButton != null) {
                missingId = R.id.title
                if (ViewBindings.findChildViewById<TextView>(root, R.id.title) != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, R.id.toolbar)
                    if (toolbar != null) {
                        return@inflate ProfileDeleteConfirmationBinding(layout, deleteButton, toolbar)
                    }
                }
            }
        }
        /**
         * getResourceName gives the full package:type/entry name of the id that was being looked
         * for when the chain fell through.
         */
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
