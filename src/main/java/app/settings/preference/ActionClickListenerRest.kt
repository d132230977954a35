// Kinds 2 and up but 4, 7, 22 and 23 of ActionClickListener (the buttons of the export, board, note, OCR, widget and
// account-deletion screens); they wait for those screens. Move each branch back into
// ActionClickListener once what it names compiles.
package app.settings.preference

import android.os.Parcelable
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.viewModelScope
import app.board.BoardControl
import app.board.BoardNoteHolder
import app.cloudsync.ConflictResolutionArguments
import app.cloudsync.KeepBoth
import app.cloudsync.KeepLocal
import app.cloudsync.KeepServer
import app.contract.contractArguments
import app.contract.setContractResult
import app.export.ExportStep
import app.navigation.navigateBack
import app.noteeditor.TextInputPanel
import app.board3.NoteViewHolder
import app.textfield.ClearableField
import app.textfield.PasswordField
import app.textfield.ToggleHolder2
import app.ui.hideSoftInputMethod
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.LucidExportResult
import com.quaranix.postit.common.ui.contracts.MiroExportResult
import com.quaranix.postit.common.ui.contracts.NoteDetailsContract
import com.quaranix.postit.common.ui.contracts.NotePickedResult
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardView
import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidReviewNotesFragment
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroReviewNotesFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.noteeditor.TextToolsView
import com.quaranix.postit.feature.ocr.OcrApprovalFragment
import com.quaranix.postit.feature.ocr.OcrOnboardingFragment
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Chooses what a click does by kind, and casts target to the type that kind expects, so a kind
 * paired with a target of another type throws ClassCastException on the first click rather than
 * when the listener is built. Any kind without its own branch, unknown numbers included, falls to
 * the last branch and is treated as a BoardNoteHolder.
 */
internal class ActionClickListenerRest(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                // The parent cast needs this fragment to sit directly inside a
                // LucidExportFragment; cancelling is reported to that parent, which decides where
                // the flow goes next.
                val f = target as LucidReviewNotesFragment
                (f.parentFragment as LucidExportFragment).handleLinkResult(LucidExportResult.CANCELED)
            }
            3 -> {
                val f = target as LucidSelectFolderFragment
                // A stored token is revoked before the flow is cancelled; when authToken() returns
                // null, nothing is revoked and the cancel result is still sent.
                f.authToken()?.let { f.authClient.revoke(it) }
                (f.parentFragment as LucidExportFragment).handleLinkResult(LucidExportResult.CANCELED)
            }
            5 -> {
                val f = target as MiroReviewNotesFragment
                (f.parentFragment as MiroExportFragment).handleResult(MiroExportResult.CANCELED)
            }
            6 -> {
                val f = target as MiroSelectTeamFragment
                // Same order as the Lucid folder step: revoke the token if there is one, then
                // report CANCELED to the parent Miro export fragment.
                f.authToken()?.let { f.authClient.revoke(it) }
                (f.parentFragment as MiroExportFragment).handleResult(MiroExportResult.CANCELED)
            }
            8 -> {
                val f = target as NoteDetailsFragment
                // Only the PickNote form of the arguments carries a requestKey; a fragment opened
                // with any other NoteDetailsContract argument fails this cast.
                val datasource = (f.contractArguments<Parcelable>() as NoteDetailsContract.Arguments.PickNote).requestKey
                // The picked note travels under the contract's result key, and the bundle is
                // delivered to whoever listens on the requestKey read above.
                val response = bundleOf(
                    "com.melsanor.apputils.android.fragment.contract:result" to NotePickedResult(f.currentNoteUuid()),
                )
                f.setFragmentResult(datasource, response)
            }
            9 -> (target as NoteWidgetFavoritesPickerFragment).doneAction.perform()
            10 -> {
                val h = target as NoteViewHolder
                // bindingAdapterPosition is negative, for example -1, while the holder is unbound
                // or being removed, so a tap during that time is dropped instead of selecting a
                // stale note.
                if (h.bindingAdapterPosition >= 0) {
                    h.onNoteSelected(h.noteUuid)
                }
            }
            11 -> {
                val f = target as NoteEditorFragment
                f.close(save = true, exit = true)
            }
            12 -> {
                val v = target as TextInputPanel
                // Focus is cleared before the keyboard is hidden, so the field does not keep a
                // focused cursor after the input method closes.
                v.textField.clearFocus()
                v.hideSoftInputMethod()
            }
            13 -> (target as TextToolsView).onKeyboardClose.invoke()
            14 -> {
                val h = target as ClearableField
                // Clearing the existing Editable in place keeps the same text object; with no edit
                // text nothing happens and the icon is left as it is.
                h.editText?.let { e ->
                    e.text?.clear()
                    h.refreshIconState()
                }
            }
            15 -> (target as ToggleHolder2).handleClick()
            16 -> {
                val h = target as PasswordField
                h.editText?.let { f ->
                    val selection = f.selectionEnd
                    if (f.transformationMethod is PasswordTransformationMethod) {
                        f.transformationMethod = null
                    } else {
                        f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selection >= 0) f.setSelection(selection)
                    h.refreshIconState()
                }
            }
            17 -> (target as IconSwitch).let { it.setCheckedState(!it.isChecked) }
            18 -> {
                val f = target as ConflictResolutionDialogFragment
                // Each choice carries the board uuid from the dialog's arguments; with no radio
                // button checked the id matches none, and error throws IllegalStateException, so
                // the dialog stays open.
                val selectedResult = when (f.binding.radioGroup.checkedRadioButtonId) {
                    R.id.radio_local -> KeepLocal(f.contractArguments<ConflictResolutionArguments>().boardUuid)
                    R.id.radio_server -> KeepServer(f.contractArguments<ConflictResolutionArguments>().boardUuid)
                    R.id.radio_both -> KeepBoth(f.contractArguments<ConflictResolutionArguments>().boardUuid)
                    else -> error("No radio button selected")
                }
                // The dialog is dismissed first and the chosen result is posted after.
                f.dismiss()
                f.setContractResult(selectedResult)
            }
            19 -> {
                val f = target as OcrApprovalFragment
                val context = f.requireContext()
                // The contract builds the intent with a null input, and the activity is started
                // from the fragment's context.
                val howOcrWorksContract = f.howOcrWorksContract
                context.startActivity(howOcrWorksContract.createIntent(context, null), null)
            }
            20 -> {
                val f = target as OcrOnboardingFragment
                val howOcrWorksContract = f.howOcrWorksContract
                f.pushFragment(howOcrWorksContract)
            }
            21 -> {
                val f = target as ExportBoardFragment
                // Clicks that arrive while the fragment is not started are ignored; while a target
                // is being picked, the button backs out of picking instead of leaving the export
                // screen.
                if (f.isStarted) {
                    if (f.step == ExportStep.PICKING_TARGET) f.cancelTargetPicking() else f.navigateBack()
                }
            }
            // Kinds 22 and 23 are in ActionClickListener.
            24 -> {
                val f = target as BoardContainerFragment
                // startedScope runs the launch, so showBoard runs as a coroutine, and
                // createIfNeeded asks for a board to be made when none exists.
                f.startedScope.launch {
                    f.showBoard(createIfNeeded = true)
                }
            }
            // The view is read from the ObjectRef at click time, so a BoardView assigned to the
            // ref after the listener was built is the one clicked.
            25 -> ((target as Ref.ObjectRef<*>).element as BoardView).performClick()
            26 -> (target as BoardControl).activate()
            else -> with(target as BoardNoteHolder) {
                // Reports the bound item's note uuid to the holder's callbacks.
                callbacks.onNoteClicked(item.note.uuid)
            }
        }
    }
}
