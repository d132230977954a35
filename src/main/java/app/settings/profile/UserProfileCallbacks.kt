/*
 * Groups the profile screen's result and event handlers as function objects. Each keeps the
 * fragment and casts its untyped argument to the type it expects, so a wrong argument type fails
 * with ClassCastException. Handlers that change the account launch a routine on viewModelScope
 * with Dispatchers.IO, so the work runs off the main thread and is cancelled when the view model
 * is cleared. The other handlers navigate, launch dialogs or pickers, or adjust header views.
 */
package app.settings.profile

import android.view.MenuItem
import androidx.lifecycle.viewModelScope
import app.animation2.scale
import app.ui2.ActionResult
import app.ui2.BoardSource
import app.ui2.DialogResultCode
import app.navigation.DeleteOutcome
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class UserProfileCallbacks(
    internal open val fragment: UserProfileFragment
) : (Any?) -> Any? {

    data class DeleteAccount(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        override fun invoke(result: Any?) {
            // Only a positive dialog result acts. It shows the sign-out button's loading state and
            // runs DeleteAccountRoutine, which revokes the session and clears the identity.
            result as ActionResult
            when (result.action) {
                DialogResultCode.POSITIVE -> {
                    fragment.binding.signOutButton.loading = true
                    with(fragment.viewModel) {
                        viewModelScope.launch(Dispatchers.IO) {
                            DeleteAccountRoutine(this@with).invoke()
                        }
                    }
                }
                else -> return
            }
        }
    }

    data class EditNames(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        /**
         * Returns true for every menu item, marking it handled, but saves only for the done
         * action.
         */
        override fun invoke(item: Any?): Any {
            item as MenuItem
            if (item.itemId == R.id.action_done) {
                with(fragment.viewModel) {
                    // Both texts are read here on the main thread before launching, so the routine
                    // works on a fixed snapshot of the inputs.
                    val firstName = fragment.binding.firstNameEdit.text.toString()
                    val familyName = fragment.binding.lastNameEdit.text.toString()
                    viewModelScope.launch(Dispatchers.IO) {
                        app.settings.profile.UpdateNamesRoutine(this@with, firstName, familyName).invoke()
                    }
                }
            }
            return true
        }
    }

    data class CameraPreviewAvailable(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        /**
         * The Boolean value itself is not used. With camera permission, this starts the image pick
         * with a crop request; otherwise it shows the camera permission error dialog.
         */
        override fun invoke(hasPreview: Any?) {
            hasPreview as Boolean
            if (BoardSource.hasCameraPermission(fragment)) {
                fragment.pickImageLauncher.launch(fragment.createCropRequest(null))
            } else {
                with(fragment) {
                    profileFailureDialog.launch(
                        ProfileCameraError(
                            getString(
                                R.string.user_profile_take_picture_camera_permission_error_dialog_message
                            )
                        )
                    )
                }
            }
        }
    }

    data class ImagePickerResult(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        override fun invoke(result: Any?) {
            result as AvatarActionTaken
            when (result) {
                // Gallery goes straight to cropLauncher with an image MIME filter. Photo needs
                // camera permission and asks for it first if it is missing. Remove runs
                // RemoveAvatarRoutine.
                AvatarActionTaken.GALLERY -> {
                    fragment.cropLauncher.launch("image/*")
                }

                AvatarActionTaken.PHOTO -> {
                    if (BoardSource.hasCameraPermission(fragment)) {
                        fragment.pickImageLauncher.launch(fragment.createCropRequest(null))
                    } else {
                        fragment.cameraPermission.launch(android.Manifest.permission.CAMERA)
                    }
                }

                AvatarActionTaken.REMOVE -> {
                    with(fragment.viewModel) {
                        viewModelScope.launch(Dispatchers.IO) {
                            RemoveAvatarRoutine(this@with).invoke()
                        }
                    }
                }
            }
        }
    }

    data class DeleteAccountError(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        override fun invoke(result: Any?) {
            result as DeleteOutcome
            // Only a COMPLETE outcome leaves the screen by popping the back stack; any other
            // outcome is ignored.
            if (result != DeleteOutcome.COMPLETE) return
            with(fragment) { parentFragmentManager.popBackStack() }
        }
    }

    data class DeleteAccountResult(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        override fun invoke(item: Any?) {
            item as DeleteOutcome
            // A canceled outcome is tracked in analytics and a complete one pops the back stack.
            // Any other outcome does nothing.
            when (item) {
                DeleteOutcome.CANCELED -> (fragment.analytics as AnalyticsTracker).trackUserAccountDeleteCancelled()

                DeleteOutcome.COMPLETE -> fragment.parentFragmentManager.popBackStack()
            }
        }
    }

    data class CollapseListener(
        override val fragment: UserProfileFragment
    ) : UserProfileCallbacks(fragment) {

        override fun invoke(offset: Any?) {
            // With collapse fraction f, the logo and avatar fade twice as fast as they shrink. At
            // f = 0.25, alpha is 0.5 and scale is 0.75, and from f = 0.5 on they are fully
            // transparent. The user name goes the other way, from alpha 0.7 at f = 0 to 1.0 at f =
            // 1.
            offset as RoundedHeaderView
            with(fragment) {
                with(binding) {
                    logo.alpha = (1F - (offset.collapseFraction * 2F)).coerceIn(0F, 1F)
                    logo.scale = 1F - (offset.collapseFraction)

                    avatarContainer.alpha = (1F - (offset.collapseFraction * 2F)).coerceIn(0F, 1F)
                    avatarContainer.scale = 1F - offset.collapseFraction
                    // The avatar's outline is recomputed after its container's scale changes.
                    avatar.invalidateOutline()

                    userName.alpha = (0.7F + 0.3F * offset.collapseFraction).coerceIn(0F, 1F)
                }
            }
        }
    }
}
