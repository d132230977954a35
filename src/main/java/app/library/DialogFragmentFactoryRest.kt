package app.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.R
import com.quaranix.postit.persistence.accounts.Accounts
import app.flow.LucidAccountLinkError
import app.navigation.BlankState4
import app.navigation.Closed
import app.navigation.Dismissed2
import app.navigation.ImportError
import app.navigation.Opened
import app.geo.SyncId
import app.net.auth.ApiError
import app.net.auth.NetworkError
import app.account.delete.AccountDeleteError
import app.account.delete.AccountDeleteNetworkError
import app.account.delete.AccountDeleteUnknownError
import app.ui2.DialogEvent
import app.ui2.ImageTextConfig
import app.ui2.SelectionState
import galbevel.LucidLinkError
import galbevel.MiroLinkError
import galbevel.TrelloLinkError
import app.cloudsync.CloudSyncError
import app.cloudsync.OfflineCloudSyncError
import app.fragment.FragmentFactory

/**
 * The modes of DialogFragmentFactory.createFragment whose error types, strings or themes are not in the
 * build yet (linking, profile, OCR, account errors); move each back as its part lands.
 */
internal class DialogFragmentFactoryRest(@JvmField val delegate: FragmentFactory<Any?, Any?>, @JvmField val mode: Int) {
    fun createFragment(configuration: Any?): Fragment {
        return when (mode) {
            9 -> {
                val error = configuration as LucidAccountLinkError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // With a null error the dialog is created with no title or message set.
                        error?.let {
                            setStartTextRes(R.string.lucidExport_accountLinkingError_title)
                            setEndTextRes(R.string.lucidExport_linkingUnknownError_text)
                        }
                    }
                )
            }
            10 -> {
                // Non-null cast, so a null configuration throws here, and the exhaustive when on
                // the enum must grow if TrelloLinkError gains a constant.
                val error = configuration as TrelloLinkError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setStartTextRes(R.string.galbeVel_trelloLinkingError_title)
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
                        when (error) {
                            MiroLinkError.GENERAL -> {
                                setStartTextRes(R.string.galbeVel_miroLinkingError_title)
                                setEndTextRes(R.string.galbeVel_linkingUnknownError_text)
                            }
                            MiroLinkError.NO_INTERNET -> {
                                setStartTextRes(R.string.galbeVel_miroLinkingError_title)
                                setEndTextRes(R.string.galbeVel_noInternetError_text)
                            }
                            // Already-linked and token-invalidated set only a message, with no
                            // title.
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
                        // As in mode 9, a null error leaves the dialog without a title or message.
                        if (error != null) {
                            setStartTextRes(R.string.galbeVel_lucidLinkingError_title)
                            setEndTextRes(R.string.galbeVel_linkingUnknownError_text)
                        }
                    }
                )
            }
            13 -> {
                val miroId = configuration as Accounts.Miro.ID?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setEndTextRes(R.string.galbeVel_confirmMiroUnlink_text)
                        setTopTextRes(R.string.galbeVel_unlink_action)
                        // Attaches the account ID so the confirm handler knows which account to
                        // unlink, and it may be null.
                        extraParcelable = miroId
                    }
                )
            }
            15 -> {
                val syncId = configuration as SyncId?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        priority = R.style.ThemeOverlay_PostIt_AlertDialog_ConfirmDestructiveOperation
                        setStartTextRes(R.string.notedetails_lastNoteInTitleGroupDeleted_title)
                        setEndTextRes(R.string.notedetails_lastNoteInTitleGroupDeleted_text)
                        setTopTextRes(R.string.notedetails_deleteNoteAndGroup_action)
                        // The cancel label is already set on the line above, so the following null
                        // check is always false and never changes anything.
                        setBottomTextRes(R.string.general_cancel_action)
                        // Attaches the note's SyncId so the confirm handler can act on it.
                        extraParcelable = syncId
                        if (bottomText == null && bottomTextResId == null) {
                            setBottomTextRes(R.string.general_cancel_action)
                        }
                    }
                )
            }
            16 -> {
                val syncId = configuration as SyncId?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        setStartTextRes(R.string.notedetails_deleteNote_voice)
                        setEndTextRes(R.string.notedetails_deleteNote_confirmation)
                        setTopTextRes(R.string.notedetails_deleteNote_voice)
                        // Attaches the SyncId of the note being deleted, and it may be null.
                        extraParcelable = syncId
                    }
                )
            }
            17 -> {
                val error = configuration as ApiError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        if (error is NetworkError) {
                            setStartTextRes(R.string.settings_cloudsync_intro_network_error_dialog_title)
                            setEndTextRes(R.string.settings_cloudsync_intro_network_error_dialog_message)
                        } else {
                            setStartTextRes(R.string.settings_cloudsync_intro_unknown_signup_error_dialog_title)
                            setEndTextRes(R.string.settings_cloudsync_intro_unknown_signup_error_dialog_message)
                        }
                    }
                )
            }
            19 -> {
                val error = configuration as AccountDeleteError
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // An exhaustive when on AccountDeleteError, so each new subtype needs its
                        // own branch.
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
            else -> {
                // Any mode not listed above, including negative values, uses the account-intro
                // texts, so a mistyped mode shows these texts instead of failing.
                val error = configuration as ApiError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        if (error is NetworkError) {
                            setStartTextRes(R.string.account_intro_network_error_dialog_title)
                            setEndTextRes(R.string.account_intro_network_error_dialog_message)
                        } else {
                            setStartTextRes(R.string.account_intro_unknown_signup_error_dialog_title)
                            setEndTextRes(R.string.account_intro_unknown_signup_error_dialog_message)
                        }
                    }
                )
            }
        }
    }
}
