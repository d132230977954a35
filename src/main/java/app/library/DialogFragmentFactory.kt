/*
 * Turns an integer mode into one fixed dialog setup and hands it to the wrapped fragment factory.
 * createFragment reads the incoming configuration according to mode. Error modes build a fresh
 * ImageTextConfig whose start, end and top texts are chosen by the error's type. Other modes patch
 * a caller-supplied ImageTextConfig or SelectionState in place before passing it on. parseResult
 * forwards to the delegate except in mode 8, where any parsed result is rejected, and
 * createFragment throws IllegalArgumentException for modes it has no branch for.
 */
package app.library

import app.account.delete.AccountDeleteError
import app.account.delete.AccountDeleteNetworkError
import app.account.delete.AccountDeleteUnknownError
import app.net.auth.ApiError
import app.net.auth.NetworkError
import app.net.auth.AccountLockedError
import app.net.auth.InvalidPasswordError
import app.cloudsync.CloudSyncError
import app.cloudsync.OfflineCloudSyncError
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.R
import app.ui2.DialogEvent
import app.settings.profile.ProfileCameraError
import app.settings.profile.ProfileDeleteError
import app.settings.profile.ProfileFormatError
import app.settings.profile.ProfileNetworkError
import app.settings.profile.ProfilePictureError
import app.settings.profile.ProfileUnknownError
import app.settings.profile.ProfileUploadError
import app.ui2.ImageTextConfig
import com.quaranix.postit.persistence.accounts.Accounts
import galbevel.LucidLinkError
import galbevel.MiroLinkError
import galbevel.TrelloLinkError
import app.ui2.SelectionState
import app.fragment.FragmentFactory
import app.navigation.BlankState4
import app.navigation.Closed
import app.navigation.Dismissed2
import app.navigation.ImportError
import app.navigation.Opened

/**
 * A wrapper for [FragmentFactory] that injects all common parameters
 */
class DialogFragmentFactory(
    delegate: FragmentFactory<*, *>,
    // Selects which dialog configuration is applied before delegating.
    @JvmField val mode: Int,
): FragmentFactory<Any?, Any?> {
    /**
     * The star-projected factory is cast once so any configuration and result can pass through as
     * Any?. The cast is unchecked, so a configuration of the wrong type for the delegate fails
     * only inside the delegate, not here.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField val delegate = delegate as FragmentFactory<Any?, Any?>


    /**
     * Every mode except 8 returns whatever the delegate parses, unchanged.
     */
    override fun parseResult(bundle: Bundle): Any? {
        return when (mode) {
            8 -> {
                // The cast runs before the throw, so a result that is not a DialogEvent fails with
                // ClassCastException, while a DialogEvent ends in the AssertionError below.
                delegate.parseResult(bundle) as DialogEvent
                throw AssertionError("Dialog produced a result")
            }
            else -> delegate.parseResult(bundle)
        }
    }

    /**
     * Each branch casts configuration to the type its mode expects, and any other type throws
     * ClassCastException. Null gets through only where the cast is nullable (0, 1, 12, 13, 20), in
     * mode 8, which passes it on untouched, and in mode 2, which ignores configuration.
     */
    override fun createFragment(configuration: Any?): Fragment {
        return when (mode) {
            0 -> {
                val error = configuration as ApiError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Only NetworkError gets the network texts; null and every other ApiError
                        // take the unknown signup title and message.
                        if (error is NetworkError) {
                            setStartTextRes(R.string.library_network_error_dialog_title)
                            setEndTextRes(R.string.library_network_error_dialog_message)
                        } else {
                            setStartTextRes(R.string.library_unknown_signup_error_dialog_title)
                            setEndTextRes(R.string.library_unknown_signup_error_dialog_message)
                        }
                    }
                )
            }
            1 -> {
                val error = configuration as CloudSyncError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Only OfflineCloudSyncError gets the offline texts; null and every other
                        // CloudSyncError fall to the unknown texts.
                        if (error is OfflineCloudSyncError) {
                            setStartTextRes(R.string.library_cloud_sync_offline_error_dialog_title)
                            setEndTextRes(R.string.library_cloud_sync_offline_error_dialog_message)
                        } else {
                            setStartTextRes(R.string.library_cloud_sync_unknown_error_dialog_title)
                            setEndTextRes(R.string.library_cloud_sync_unknown_error_dialog_message)
                        }
                    }
                )
            }
            // The configuration is ignored: the import-failed dialog is fixed, and it is the only
            // error mode here that also adds an OK top action without an error to inspect.
            2 -> {
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setStartTextRes(R.string.common_importFailed_title)
                        setEndTextRes(R.string.common_importFailedInvalidIntent_text)
                        setTopTextRes(R.string.general_ok_action)
                    }
                )
            }
            3 -> (configuration as ImageTextConfig).run {
                // Cancel is added only when neither bottomText nor bottomTextResId is set, so a
                // caller's own bottom label is kept. The caller's config object itself is changed
                // and then handed on.
                if (bottomText == null && bottomTextResId == null) {
                    setBottomTextRes(R.string.general_cancel_action)
                }
                delegate.createFragment(this)
            }
            4 -> {
                val config = configuration as ImageTextConfig
                delegate.createFragment(
                    config.apply {
                        // The destructive-confirmation theme overlay is written into priority on
                        // the caller's own config, replacing any value it held.
                        priority = R.style.ThemeOverlay_PostIt_AlertDialog_ConfirmDestructiveOperation
                    }
                )
            }
            5 -> (configuration as ImageTextConfig).run {
                // Mirrors mode 3 for the top action: OK is added only if neither topText nor
                // topTextResId is set.
                if (topText == null && topTextResId == null) {
                    setTopTextRes(R.string.general_ok_action)
                }
                delegate.createFragment(this)
            }
            6 -> {
                val config = configuration as ImageTextConfig
                delegate.createFragment(
                    config.apply {
                        // Same in-place pattern as mode 4, but with the onboarding overlay.
                        priority = R.style.ThemeOverlay_PostIt_AlertDialog_Onboarding
                    }
                )
            }
            7 -> {
                val state = configuration as SelectionState
                // enabled is forced to true on the passed SelectionState itself, so the caller's
                // object reflects the change too.
                delegate.createFragment(state.apply { this.enabled = true })
            }
            8 -> delegate.createFragment(configuration)
            10 -> {
                val error = configuration as TrelloLinkError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setStartTextRes(R.string.galbeVel_trelloLinkingError_title)
                        // The title is the same for both values and only the message depends on
                        // the error. For example, NO_INTERNET selects the no-internet text. As a
                        // when expression it must cover every value, so a new TrelloLinkError
                        // value needs a branch here.
                        setEndTextRes(
                            when (error) {
                                TrelloLinkError.GENERAL -> R.string.galbeVel_linkingUnknownError_text
                                TrelloLinkError.NO_INTERNET -> R.string.galbeVel_noInternetError_text
                            }
                        )
                    }
                )
            }
            11 -> {
                val error = configuration as MiroLinkError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // GENERAL and NO_INTERNET set the Miro title plus a message.
                        // ALREADY_LINKED and MIRO_TOKEN_INVALIDATED set only an end text and no
                        // start text here.
                        when (error) {
                            MiroLinkError.GENERAL -> {
                                setStartTextRes(R.string.galbeVel_miroLinkingError_title)
                                setEndTextRes(R.string.galbeVel_linkingUnknownError_text)
                            }
                            MiroLinkError.NO_INTERNET -> {
                                setStartTextRes(R.string.galbeVel_miroLinkingError_title)
                                setEndTextRes(R.string.galbeVel_noInternetError_text)
                            }
                            MiroLinkError.ALREADY_LINKED -> {
                                setEndTextRes(R.string.galbeVel_miroAccountAlreadyLinked_text)
                            }
                            MiroLinkError.MIRO_TOKEN_INVALIDATED -> {
                                setEndTextRes(R.string.galbeVel_miroTokenInvalidated_text)
                            }
                        }
                    }
                )
            }
            12 -> {
                val error = configuration as LucidLinkError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // A null error yields an ImageTextConfig with no texts set here. Every
                        // non-null error gets the same generic title and message, whatever its
                        // value.
                        if (error != null) {
                            setStartTextRes(R.string.galbeVel_lucidLinkingError_title)
                            setEndTextRes(R.string.galbeVel_linkingUnknownError_text)
                        }
                    }
                )
            }
            13 -> {
                // The possibly null ID is attached as extraParcelable. The dialog gets a confirm
                // message and an unlink top action, but no start text.
                val miroId = configuration as Accounts.Miro.ID?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setEndTextRes(R.string.galbeVel_confirmMiroUnlink_text)
                        setTopTextRes(R.string.galbeVel_unlink_action)
                        extraParcelable = miroId
                    }
                )
            }
            14 -> {
                val error = configuration as ImportError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setStartTextRes(R.string.capturePreview_failedToImportImage_title)
                        // Closed maps to the unsupported-format text and Opened to the
                        // import-failed text, while Dismissed2 and BlankState4 share the
                        // unknown-error text. The when is an expression, so a new ImportError
                        // subtype needs a branch here.
                        setEndTextRes(
                            when (error) {
                                is Closed -> R.string.capturePreview_unsupportedImageFormatError_text
                                is Opened -> R.string.capturePreview_imageImportFailedError_text
                                is Dismissed2, is BlankState4 -> R.string.capturePreview_unknownImportError_text
                            }
                        )
                        setTopTextRes(R.string.general_ok_action)
                    }
                )
            }
            18 -> {
                val error = configuration as ProfilePictureError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Every subtype except ProfileCameraError uses string resources for both
                        // texts. The camera case shows the error's own message, so its body
                        // depends on what the error carries.
                        when (error) {
                            is ProfileUnknownError -> {
                                setStartTextRes(R.string.user_profile_unknown_error_dialog_title)
                                setEndTextRes(R.string.user_profile_unknown_error_dialog_message)
                            }
                            is ProfileNetworkError -> {
                                setStartTextRes(R.string.user_profile_network_error_dialog_title)
                                setEndTextRes(R.string.user_profile_network_error_dialog_message)
                            }
                            is ProfileCameraError -> {
                                setStartTextRes(R.string.user_profile_take_picture_error_dialog_title)
                                endText = error.message
                            }
                            is ProfileUploadError -> {
                                setStartTextRes(R.string.user_profile_unknown_error_dialog_title)
                                setEndTextRes(R.string.user_profile_upload_picture_unknown_error_dialog_message)
                            }
                            is ProfileDeleteError -> {
                                setStartTextRes(R.string.user_profile_unknown_error_dialog_title)
                                setEndTextRes(R.string.user_profile_delete_picture_unknown_error_dialog_message)
                            }
                            is ProfileFormatError -> {
                                setStartTextRes(R.string.user_profile_get_picture_wrong_format_dialog_title)
                                setEndTextRes(R.string.user_profile_get_picture_wrong_format_dialog_message)
                            }
                        }
                    }
                )
            }
            19 -> {
                val error = configuration as AccountDeleteError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Both delete errors reuse the profile dialog titles; only the unknown
                        // case has a delete-specific message.
                        when (error) {
                            is AccountDeleteUnknownError -> {
                                setStartTextRes(R.string.user_profile_unknown_error_dialog_title)
                                setEndTextRes(R.string.user_profile_delete_unknown_error_dialog_message)
                            }
                            is AccountDeleteNetworkError -> {
                                setStartTextRes(R.string.user_profile_network_error_dialog_title)
                                setEndTextRes(R.string.user_profile_network_error_dialog_message)
                            }
                        }
                    }
                )
            }
            // Takes the same ApiError input as mode 0, but maps it to profile texts and adds two
            // more specific cases.
            20 -> {
                val error = configuration as ApiError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Checks run in order NetworkError, InvalidPasswordError,
                        // AccountLockedError, and null or any other error falls to the unknown
                        // texts. For example, an AccountLockedError gets the locked title and
                        // message.
                        if (error is NetworkError) {
                            setStartTextRes(R.string.user_profile_network_error_dialog_title)
                            setEndTextRes(R.string.user_profile_network_error_dialog_message)
                        } else if (error is InvalidPasswordError) {
                            setStartTextRes(R.string.user_profile_invalid_password_dialog_title)
                            setEndTextRes(R.string.user_profile_invalid_password_dialog_message)
                        } else if (error is AccountLockedError) {
                            setStartTextRes(R.string.user_profile_account_locked_dialog_title)
                            setEndTextRes(R.string.user_profile_account_locked_dialog_message)
                        } else {
                            setStartTextRes(R.string.user_profile_unknown_error_dialog_title)
                            setEndTextRes(R.string.user_profile_unknown_error_dialog_message)
                        }
                    }
                )
            }
            // The other modes wait on their dialogs' error types (DialogFragmentFactoryRest.kt).
            else -> throw IllegalArgumentException("Dialog mode $mode is not in the build yet")
        }
    }

}
