package app.settings.profile

import android.view.View
import androidx.fragment.app.commit
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import results.launch

internal abstract class UserProfileClickListener(
    private val fragment: UserProfileFragment
) : View.OnClickListener {

    data class EditPassword(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                parentFragmentManager
                    .commit {
                        // Uses the fragment's own container id, so the new screen covers this one.
                        add(
                            id,
                            editPasswordListener.get().createFragment(null),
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
                // Taps during an upload are ignored, so only one upload runs at a time.
                if (viewModel.avatarState.value !is app.settings.profile.AvatarUploading) {
                    boardActionsContract.launch()
                }
            }
        }
    }

    data class ConfirmDeleteAccount(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                // Initiation is tracked before the confirmation is shown, so it counts even if the
                // user later cancels.
                analytics.trackUserAccountDeleteInitiated()
                deleteAccountListener.launch()
            }
        }
    }

    data class DisplayLogOutDialog(
        val fragment: UserProfileFragment
    ) : UserProfileClickListener(fragment) {

        override fun onClick(v: View) {
            with(fragment) {
                logOutDialog.launch()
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
