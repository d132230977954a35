/*
 * Holds the confirmation screen's root, toolbar and delete button exactly as the caller passes
 * them; getRoot returns main, the CoordinatorLayout given as the first argument.
 */
package app.binding2

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/** The account deletion's confirmation views (fragment_profile_delete_confirmation), as app.account.delete.DeleteConfirmationInflater finds them. */
class ProfileDeleteConfirmationBinding(
    val main: CoordinatorLayout,
    val deleteButton: ProgressButton,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = main
}
