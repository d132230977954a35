/*
 * Builds the dialog fragment for the modes handled here. Each branch casts configuration to the
 * type its mode expects and fills a fresh ImageTextConfig with string resources for the title,
 * message and buttons. It then hands the config to delegate.createFragment and returns that
 * fragment. The mode is fixed at construction, so one instance always builds the same kind of
 * dialog.
 */
package app.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.R
import app.flow.LucidAccountLinkError
import app.navigation.BlankState4
import app.navigation.Closed
import app.navigation.Dismissed2
import app.navigation.ImportError
import app.navigation.Opened
import app.geo.SyncId
import app.net.auth.ApiError
import app.net.auth.NetworkError
import app.ui2.DialogEvent
import app.ui2.ImageTextConfig
import app.ui2.SelectionState
import app.cloudsync.CloudSyncError
import app.cloudsync.OfflineCloudSyncError
import app.fragment.FragmentFactory

/**
 * The modes of DialogFragmentFactory.createFragment whose error types, strings or themes are not in the
 * build yet (linking, profile, OCR, account errors); move each back as its part lands.
 */
internal class DialogFragmentFactoryRest(@JvmField val delegate: FragmentFactory<Any?, Any?>, @JvmField val mode: Int) {
    fun createFragment(configuration: Any?): Fragment {
        // A non-null configuration of the wrong type throws ClassCastException at the cast, while
        // null passes every cast because each target type is nullable.
        return when (mode) {
            9 -> {
                val error = configuration as LucidAccountLinkError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // Texts are set only for a non-null error, so a null configuration yields
                        // a config with no title or message.
                        error?.let {
                            setStartTextRes(R.string.lucidExport_accountLinkingError_title)
                            setEndTextRes(R.string.lucidExport_linkingUnknownError_text)
                        }
                    }
                )
            }
            15 -> {
                val syncId = configuration as SyncId?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // priority is given a theme overlay style id here, the only mode in this
                        // file that sets one.
                        priority = R.style.ThemeOverlay_PostIt_AlertDialog_ConfirmDestructiveOperation
                        setStartTextRes(R.string.notedetails_lastNoteInTitleGroupDeleted_title)
                        setEndTextRes(R.string.notedetails_lastNoteInTitleGroupDeleted_text)
                        setTopTextRes(R.string.notedetails_deleteNoteAndGroup_action)
                        setBottomTextRes(R.string.general_cancel_action)
                        // The SyncId is stored as extraParcelable, so the config carries the
                        // configuration along with its texts.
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
                        // The same voice string serves as both the title and the top button's
                        // text, and unlike mode 15 no bottom button text is set.
                        setStartTextRes(R.string.notedetails_deleteNote_voice)
                        setEndTextRes(R.string.notedetails_deleteNote_confirmation)
                        setTopTextRes(R.string.notedetails_deleteNote_voice)
                        extraParcelable = syncId
                    }
                )
            }
            17 -> {
                val error = configuration as ApiError?
                delegate.createFragment(
                    ImageTextConfig().apply {
                        // A NetworkError picks the network error strings. Any other ApiError picks
                        // the unknown sign-up error strings, and so does null, because the is
                        // check fails on null.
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
            // Mode 19 is in DialogFragmentFactory.
            else -> {
                // Every mode other than 9, 15, 16 and 17 ends here. It makes the same NetworkError
                // split as mode 17 but uses the account intro strings instead of the cloud sync
                // ones.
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
