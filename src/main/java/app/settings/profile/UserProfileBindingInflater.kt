/*
 * Builds the profile screen's view binding by hand: the layout is inflated unattached, the root is
 * added to the parent only on request, and each child view is then looked up by id. A lookup that
 * finds nothing throws NullPointerException naming the missing id, so the first absent view stops
 * the build and later ones are never checked. The root itself is cast to CoordinatorLayout rather
 * than looked up. The object is typed as the function (LayoutInflater, ViewGroup?, Boolean) ->
 * FragmentUserProfileBinding, so it can be passed wherever that inflate signature is expected.
 */
package app.settings.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import app.binding2.FragmentUserProfileBinding

/**
 * Being a stateless object, the same instance serves every inflation, and each call returns a new
 * binding.
 */
internal object UserProfileBindingInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> FragmentUserProfileBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): FragmentUserProfileBinding {
        // Passing false makes inflate return the layout's own root view, not the parent, which the
        // cast to CoordinatorLayout below relies on.
        val root: View = inflater.inflate(R.layout.fragment_user_profile, parent, false)
        // attachToParent true with a null parent throws NullPointerException at the !! below, so
        // callers that attach must pass a parent.
        if (attachToParent) {
            parent!!.addView(root)
        }
        // findChildViewById searches root's descendants for the id and returns null when none
        // matches; the message then reads e.g. "Missing required view with ID: " followed by the
        // package-qualified "id/app_bar_layout".
        val appBarLayout: AppBarLayout =
            ViewBindings.findChildViewById(root, R.id.app_bar_layout)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.app_bar_layout)
                    )
                )
        // The expected type is inferred from the declaration, so a view with this id but another
        // class throws ClassCastException here rather than NullPointerException.
        val avatar: ImageView =
            ViewBindings.findChildViewById(root, R.id.avatar)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.avatar)
                    )
                )
        val avatarContainer: FrameLayout =
            ViewBindings.findChildViewById(root, R.id.avatar_container)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.avatar_container)
                    )
                )
        // This progress indicator is the one the profile screen shows and hides around avatar
        // uploads and reloads.
        val avatarProgress: CircularProgressIndicator =
            ViewBindings.findChildViewById(root, R.id.avatar_progress)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.avatar_progress)
                    )
                )
        val collapsingToolbarLayout: CollapsingToolbarLayout =
            ViewBindings.findChildViewById(root, R.id.collapsing_toolbar_layout)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.collapsing_toolbar_layout)
                    )
                )
        // The root needs no lookup; a layout whose root is not a CoordinatorLayout throws
        // ClassCastException here, after all lookups above have passed.
        val main: CoordinatorLayout = root as CoordinatorLayout
        val deleteAccountLink: TextView =
            ViewBindings.findChildViewById(root, R.id.delete_account_link)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.delete_account_link)
                    )
                )
        val editPasswordLink: TextView =
            ViewBindings.findChildViewById(root, R.id.edit_password_link)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.edit_password_link)
                    )
                )
        // The three text fields share the TextInputEditText type, so swapping their ids would
        // still pass every check here.
        val emailEdit: TextInputEditText =
            ViewBindings.findChildViewById(root, R.id.email_edit)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.email_edit)
                    )
                )
        val firstNameEdit: TextInputEditText =
            ViewBindings.findChildViewById(root, R.id.first_name_edit)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.first_name_edit)
                    )
                )
        // Project view classes such as RoundedHeaderView, ClickableLogoView and ProgressButton are
        // checked by the same inferred cast as platform views.
        val headerView: RoundedHeaderView =
            ViewBindings.findChildViewById(root, R.id.header_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.header_view)
                    )
                )
        val items: LinearLayout =
            ViewBindings.findChildViewById(root, R.id.items)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.items)
                    )
                )
        val lastNameEdit: TextInputEditText =
            ViewBindings.findChildViewById(root, R.id.last_name_edit)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.last_name_edit)
                    )
                )
        val logo: ClickableLogoView =
            ViewBindings.findChildViewById(root, R.id.logo)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.logo)
                    )
                )
        // The lookups run in declaration order, not layout order, so the reported missing id is
        // the first absent one in this list.
        val preferencesContainer: NestedScrollView =
            ViewBindings.findChildViewById(root, R.id.preferences_container)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.preferences_container)
                    )
                )
        val signOutButton: ProgressButton =
            ViewBindings.findChildViewById(root, R.id.sign_out_button)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.sign_out_button)
                    )
                )
        val title: TextView =
            ViewBindings.findChildViewById(root, R.id.title)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.title)
                    )
                )
        val toolbar: MaterialToolbar =
            ViewBindings.findChildViewById(root, R.id.toolbar)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.toolbar)
                    )
                )
        // This is the final lookup, and every view found before it is only used if this one
        // succeeds.
        val userName: TextView =
            ViewBindings.findChildViewById(root, R.id.user_name)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        root.resources.getResourceName(R.id.user_name)
                    )
                )
        // Arguments are positional, so their order must match the binding constructor's
        // parameters; main comes first and the rest follow in alphabetical order of name.
        return FragmentUserProfileBinding(
            main,
            appBarLayout,
            avatar,
            avatarContainer,
            avatarProgress,
            collapsingToolbarLayout,
            deleteAccountLink,
            editPasswordLink,
            emailEdit,
            firstNameEdit,
            headerView,
            lastNameEdit,
            logo,
            preferencesContainer,
            signOutButton,
            title,
            toolbar,
            userName,
        )
    }
}
