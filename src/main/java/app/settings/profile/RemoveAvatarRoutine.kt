/*
 * Removes the user's avatar in one suspend call. It sets the status to uploading and awaits
 * deleteAvatar through the account interactor, then replaces the status with done after tracking
 * the edit, or with a failure.
 */
package app.settings.profile

import app.analytics.ProfileInfoType
import app.net.auth.Failure
import app.net.auth.NetworkError
import app.net.auth.Success

/** Removes the user's avatar and reports progress through namesEvents (the avatar status). */
internal class RemoveAvatarRoutine(private val viewModel: UserProfileViewModel) {

    suspend operator fun invoke() {
        with(viewModel.namesEvents) {
            value = AvatarUploading
            // A network error maps to ProfileNetworkError, and any other failure maps to
            // ProfileDeleteError.
            value = when (val result = viewModel.accountInteractor.safeCallDefault { deleteAvatar() }) {
                is Success -> {
                    viewModel.analytics.trackUserProfileInfoEdited(ProfileInfoType.Avatar)
                    AvatarDone
                }
                is Failure -> AvatarFailure(if (result.error is NetworkError) ProfileNetworkError else ProfileDeleteError)
            }
        }
    }
}
