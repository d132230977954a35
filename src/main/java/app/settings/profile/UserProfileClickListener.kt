/*
 * Click handlers for the profile screen, each a small data class holding the fragment. On a click,
 * each either pushes a screen, launches one of the fragment's dialog or result launchers, or pops
 * the back stack. Listeners built with the same fragment compare equal.
 */
package app.settings.profile

import android.view.View
import androidx.fragment.app.commit
import app.analytics.AnalyticsTracker
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment

internal abstract class UserProfileClickListener(
    private val fragment: UserProfileFragment
) : View.OnClickListener {

    data class EditPassword(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                // Adds the password screen using this fragment's id and the tag
                // screen:edit:password. The transaction is put on the back stack so that back
                // returns here.
                parentFragmentManager
                    .commit {
                        add(
                            id,
                            editPasswordScreen.createFragment(null),
                            "screen:edit:password"
                        )
                        addToBackStack(null)
                    }
            }
        }
    }

    data class PickAvatar(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                // Taps are ignored while an avatar upload is in progress, so this button cannot
                // start a second upload.
                if (viewModel.avatarState.value !is app.settings.profile.AvatarUploading) {
                    boardActionsContract.launch(null)
                }
            }
        }
    }

    data class ConfirmDeleteAccount(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                (analytics as AnalyticsTracker).trackUserAccountDeleteInitiated()
                deleteAccountListener.launch(null)
            }
        }
    }

    data class DisplayLogOutDialog(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                logOutDialog.launch(null)
            }
        }
    }

    data class BackClick(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                parentFragmentManager.popBackStack()
            }
        }
    }
}
