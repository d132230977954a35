package app.settings.profile

import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import coil.transform.CircleCropTransformation
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Applies each avatar status to the profile screen: the avatar spinner, the avatar load on opening
 * (idle) and its reload after an upload or removal finishes, and failure dialogs.
 */
internal class UiStateCollector(
        private val fragment: UserProfileFragment,
    ) : FlowCollector<AvatarStatus> {

        override suspend fun emit(value: AvatarStatus) {
            when (value) {
                AvatarUploading -> {
                    fragment.binding.avatarProgress.show()
                }
                AvatarIdle, AvatarDone -> {
                    fragment.binding.avatarProgress.hide()

                    // The avatar is reloaded only while an identity is present; with no identity,
                    // only the spinner is hidden.
                    fragment.viewModel.identityState.value?.let { identity ->
                        // reload the avatar image
                        fragment.viewCreatedScope.launch {
                            val placeholder = R.drawable.ic_avatar_placeholder
                            val request = ImageRequest.Builder(fragment.requireContext())
                                // Requests the current user's avatar from the identity API base
                                // URL, which must end with a slash for this path to join
                                // correctly.
                                .data("${fragment.viewModel.accountInteractor.config.baseUrl}v1/Avatars/me")
                                .addHeader("Authorization", "Bearer ${identity.accessToken}")
                                // The avatar may have changed: it is read again from the server, not the caches.
                                .memoryCachePolicy(CachePolicy.WRITE_ONLY)
                                .diskCachePolicy(CachePolicy.WRITE_ONLY)
                                // The key includes the user id, so different accounts do not share
                                // a cached avatar.
                                .memoryCacheKey("avatar:" + identity.user.id)
                                .diskCacheKey("avatar:" + identity.user.id)
                                .placeholder(placeholder)
                                .error(placeholder)
                                .transformations(CircleCropTransformation())
                                .target(ImageViewTarget(fragment.binding.avatar))
                                .build()
                            fragment.imageLoader.execute(request)
                        }
                    }
                }
                is AvatarFailure -> {
                    // The spinner is hidden before the dialog so it does not stay visible behind
                    // the error.
                    fragment.binding.avatarProgress.hide()
                    fragment.profileFailureDialog.launch(value.type)
                }
            }
        }
    }
