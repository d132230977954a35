/*
 * A plain holder for the profile screen's views, each passed in already found. The class does no
 * lookups of its own, so it cannot fail on a missing view. main is the CoordinatorLayout that
 * getRoot returns. The other seventeen are the views the screen uses, from the app bar, toolbar,
 * avatar and logo to the name and email fields, the password and account deletion links and the
 * sign-out button. Because the class is internal, it can be used only within its module.
 */
package app.binding2

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/** The profile screen's views (fragment_user_profile), as app.settings.profile.UserProfileBindingInflater finds them. */
internal class FragmentUserProfileBinding(
    val main: CoordinatorLayout,
    val appBarLayout: AppBarLayout,
    val avatar: ImageView,
    val avatarContainer: FrameLayout,
    val avatarProgress: CircularProgressIndicator,
    val collapsingToolbarLayout: CollapsingToolbarLayout,
    val deleteAccountLink: TextView,
    val editPasswordLink: TextView,
    val emailEdit: TextInputEditText,
    val firstNameEdit: TextInputEditText,
    val headerView: RoundedHeaderView,
    val lastNameEdit: TextInputEditText,
    val logo: ClickableLogoView,
    val preferencesContainer: NestedScrollView,
    val signOutButton: ProgressButton,
    val title: TextView,
    val toolbar: MaterialToolbar,
    val userName: TextView,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = main
}
