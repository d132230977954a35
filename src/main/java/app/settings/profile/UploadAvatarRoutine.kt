/*
 * Uploads a local image file as the new avatar and publishes progress on the view model's avatar
 * status flow, read as avatarState. The flow goes to uploading, then to done or a failure kind.
 * Only errors that are retryable and are not network errors are tried again, each after a
 * five-second pause. Success records an analytics event.
 */
package app.settings.profile

import android.webkit.MimeTypeMap
import app.analytics.ProfileInfoType
import app.net.auth.Failure
import app.net.auth.NetworkError
import app.net.auth.RetryableError
import app.net.auth.Success
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import java.io.File

internal class UploadAvatarRoutine(
    private val viewModel: UserProfileViewModel,
    private val imagePath: String
) {

    suspend operator fun invoke() {
        with(viewModel.namesEvents) {
            value = AvatarUploading
            val file = File(imagePath)
            // The MIME type comes from the file extension. An unknown or missing extension falls
            // back to image/jpg.
            val mediaType = (MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension)
                ?: "image/jpg")
                .toMediaType()
            // Counts retries made so far, not total attempts.
            var retry = 0
            var updateResult = viewModel.accountInteractor.run {
                safeCall({ uploadAvatar(file, mediaType) }, failure = ::mapFailure)
            }

            // Only retryable errors are tried again, after a pause, up to a fixed number of times.
            loop@ while (true) {
                when (updateResult) {
                    is Success -> {
                        viewModel.analytics.trackUserProfileInfoEdited(ProfileInfoType.Avatar)
                        value = AvatarDone
                        break@loop
                    }

                    is Failure -> {
                        val error = updateResult.error
                        // The order matters: a network error ends the loop before the retryable
                        // check runs. With the limit of 10, retry counts from 0 to 10, so at most
                        // 11 upload calls are made and about 50 seconds are spent waiting.
                        when {
                            error is NetworkError -> {
                                value = AvatarFailure(ProfileNetworkError)
                                break@loop
                            }

                            error !is RetryableError -> {
                                value = AvatarFailure(ProfileUploadError)
                                break@loop
                            }
                            retry >= UserProfileViewModel.MAX_RETRY_ATTEMPTS -> {
                                value = AvatarFailure(ProfileUploadError)
                                break@loop
                            }
                            else -> {
                                retry++
                                delay(5_000)
                                updateResult = viewModel.accountInteractor.run {
                                    safeCall({ uploadAvatar(file, mediaType) }, failure = ::mapFailure)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
