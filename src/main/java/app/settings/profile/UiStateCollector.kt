package app.settings.profile

import app.callbacks.CapturePreviewCoroutine
import app.dialogs.showDialog
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import coil.target.ImageViewTarget
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Applies each UiState to the profile screen: the avatar spinner, the avatar reload after an
 * upload finishes, and failure dialogs.
 */
class UiStateCollector(
        private val fragment: UserProfileFragment,
    ) : FlowCollector<UiState> {

        override suspend fun emit(value: UiState) {
            when (value) {
                ProgressIn -> {
                    fragment.binding.avatarProgress.show()
                }
                ProgressOut -> {
                    fragment.binding.avatarProgress.hide()

                    // The avatar is reloaded only while an identity is present; with no identity,
                    // only the spinner is hidden.
                    fragment.viewModel.accounts.identity.value?.let { identity ->
                        // reload the avatar image
                        fragment.viewCreatedScope.launch {
                            val imageLoader = fragment.imageLoader
                            l6.f_2(fragment.requireContext()).run {
                                val placeholder = 2131230979
                                // Requests the current user's avatar from the identity API base
                                // URL, which must end with a slash for this path to join
                                // correctly.
                                c = "${fragment.identityApiConfig.baseUrl}v1/Avatars/me"
                                u = 3
                                v = 3
                                // The key includes the user id, so different accounts do not share
                                // a cached avatar.
                                g = "avatar:" + identity.user.id
                                f = g?.let { j6.a_2(it) }
                                o = placeholder
                                p = placeholder
                                b()
                                h = com.google.android.gms.internal.measurement.a4_2.B(arrayOf(o6.a_2()).toList())
                                c(ImageViewTarget(fragment.binding.avatar))
                                a()
                            }.let { coroutineScope(CapturePreviewCoroutine(it, imageLoader as b6.i_2, null, 3)) }
                        }
                    }
                }
                is Failure -> {
                    // The spinner is hidden before the dialog so it does not stay visible behind
                    // the error.
                    fragment.binding.avatarProgress.hide()
                    showDialog(fragment.profileFailureDialog, value.type)
                }
            }
        }
    }
