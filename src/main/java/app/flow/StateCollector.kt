/*
 * Routes values from many flows to the screens, widgets and stores that react to them, one
 * collector per flow. The kind number picks one branch in emit, which casts both the emitted value
 * and the target to that branch's expected types and then applies the value. A kind that does not
 * match its value or target type fails with a ClassCastException at the first cast. Most branches
 * drive fragments by toggling loading buttons, showing error dialogs, popping back stacks or
 * filling adapters, while others refresh home-screen widgets, stores and the session. Kind 6 goes
 * through submitItems, and any kind outside 0 to 19 falls to the account-intro branch.
 */
package app.flow

import accountdeletion.DeletionFailed
import accountdeletion.DeletionState
import accountdeletion.DeletionStatus
import accountdeletion.OtherReason
import accountdeletion.ReasonSelection
import accountintro.AccountIntroEvent
import accountintro.AccountIntroFailed
import accountintro.AccountIntroStatus
import android.content.ComponentName
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import androidx.fragment.app.commit
import cloudsyncintro.CloudSyncIntroEvent
import cloudsyncintro.CloudSyncIntroFailed
import cloudsyncintro.CloudSyncIntroStatus
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import com.quaranix.postit.feature.lucid.export.LucidReviewNotesFragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroReviewNotesFragment
import com.quaranix.postit.feature.noteeditor.PopupButton
import com.quaranix.postit.feature.noteeditor.TextToolsView
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteConfirmationFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteReasonFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeletedFragment
import com.quaranix.postit.feature.settings.userprofile.delete.TellUsMoreFragment
import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.favorites.LargeFavoritesWidgetProvider
import core.OcrResult
import core.TypefaceOption
import core.reportNonFatal
import dialogs.setDialogShowing
import dialogs.showDialog
import dialogs.showSimpleDialog
import export.ReviewNotesHolder
import export.ReviewNotesState
import favorites.FavoritesUpdateDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import mainsettings.AccountLinkingFailed
import mainsettings.MainSettingsEvent
import notes.ReviewNotes
import onboarding.AccountIntroResult
import onboarding.CloudSyncIntroResult
import passwordform.PasswordChangeFailed
import passwordform.PasswordChangeStatus
import passwordform.PasswordError
import passwordform.PasswordFormState
import passwordform.PasswordValidation
import popup.DropdownItem
import profile.UserProfileError
import profile.UserProfileEvent
import profile.UserProfileStatus
import results.setFlowResult
import session.SessionManager
import session.SessionScope
import session.SessionState
import ui.CustomTypefaceSpan
import ui.navigateBack
import views.setStatusIcon
import app.widget.favorites.FavoritesWidgetUpdater

/**
 * The target is held as Any and cast anew on every emission, so one instance serves exactly one
 * kind and target pairing for its whole life.
 */
class StateCollector(
  val kind: Int,
  val target: Any,
) : FlowCollector<Any?> {

  /**
   * Builds a kind 7 collector with the view as its target, which fills the font dropdown. The
   * scope argument is not stored.
   */
  constructor(view: TextToolsView, scope: CoroutineScope) : this(7, view)

  /**
   * Runs in the collecting coroutine, so a branch that suspends, as kind 6 does, holds back the
   * next value until it returns.
   */
  override suspend fun emit(value: Any?) {
    when (kind) {
      0 -> {
        val state = value as LucidExportState
        val fragment = target as LucidExportFragment
        // Only the linked and failed states act. Any other export state is ignored.
        when (state) {
          is LucidExportLinked -> fragment.updateChildFragment()
          is LucidExportFailed -> fragment.lucidLinkFailureDialog.showDialog(state.error)
          else -> Unit
        }
      }
      1 -> {
        val state = value as OcrResult
        val fragment = target as LucidOcrPromptFragment
        // The progress dialog is hidden first, whatever the outcome, so it never stays up over the
        // error dialog.
        fragment.performingOcrDialog.setDialogShowing(false)
        when (state) {
          // Assumes this prompt sits inside a LucidExportFragment. Any other parent throws on the
          // cast.
          OcrResult.OK -> (fragment.parentFragment as LucidExportFragment).updateChildFragment()
          else -> fragment.ocrErrorDialog.showDialog(state)
        }
      }
      2 -> {
        val notes = value as ReviewNotes?
        val fragment = target as LucidReviewNotesFragment
        // A null notes value means there is nothing to review, so the screen backs out instead of
        // showing an empty list.
        if (notes == null) {
          navigateBack(fragment)
        } else {
          fragment.adapter.submitNotes(notes)
          // The adapter is reattached after each submit, not only on the first one.
          fragment.binding.recyclerView.adapter = fragment.adapter
        }
      }
      3 -> {
        val state = value as OcrResult
        val fragment = target as MiroOcrPromptFragment
        // Same flow as kind 1, for the Miro prompt and its MiroExportFragment parent.
        fragment.performingOcrDialog.setDialogShowing(false)
        when (state) {
          OcrResult.OK -> (fragment.parentFragment as MiroExportFragment).updateChildFragment()
          else -> fragment.ocrErrorDialogContract.showDialog(state)
        }
      }
      4 -> {
        val notes = value as ReviewNotes?
        val fragment = target as MiroReviewNotesFragment
        // Same handling as kind 2: null pops back, anything else fills the list.
        if (notes == null) {
          navigateBack(fragment)
        } else {
          fragment.adapter.submitNotes(notes)
          fragment.binding.recyclerView.adapter = fragment.adapter
        }
      }
      5 -> {
        val state = value as MainSettingsEvent
        val fragment = target as MainSettingsFragment
        // Only a linking failure is handled here. It stops the loading indicator and shows a
        // toast, and other settings events pass through untouched.
        if (state is AccountLinkingFailed) {
          fragment.hideLoading()
          val message = fragment.getString(R.string.settings_account_linking_error)
          val context = fragment.requireContext()
          UiUtils.showToast(context, message)
        }
      }
      // The captures list is applied in submitItems because that path suspends.
      6 -> submitItems(value as List<*>)
      7 -> {
        val typefaces = value as List<TypefaceOption>
        val editor = target as TextToolsView
        // The raw options are stored on the view before the dropdown is built.
        editor.typefaces = typefaces
        val dropdownItems = typefaces.map {
          val spannable = SpannableString(it.context.getText(it.nameRes))
          val typeface = it.loadTypeface()
          // The span covers the whole label, from 0 to its length, so each entry is drawn in its
          // own typeface. SpannedString then makes an immutable copy for the dropdown.
          spannable.setSpan(CustomTypefaceSpan(typeface, 0), 0, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
          DropdownItem(SpannedString(spannable), it.id)
        }
        // The active style's typeface wins, and the default typeface is used when no style is
        // active. For example, with no active style and a default id of 3, the wanted id is 3.
        val selectedTypefaceId = (
          editor.viewModel.textStyle.currentState().activeStyle?.typeface
            ?: editor.viewModel.textStyle.defaultTypeface
          ).id
        val popupButton = editor.binding.fontButton as PopupButton
        // A missing id is reported as non-fatal rather than thrown. The fallback assumes the
        // default typeface is in the list, because first throws when no entry matches.
        val selectedDropdownItem = dropdownItems.firstOrNull { it.id == selectedTypefaceId }
          ?: run {
            val allTypefaceIds = dropdownItems.map { it.id }
            reportNonFatal(
              IllegalStateException(
                "Typeface $selectedTypefaceId is not in list of typefaces: $allTypefaceIds",
              ),
            )
            // Fall back to the default typeface of the text tools
            dropdownItems.first { it.id == editor.viewModel.textStyle.defaultTypeface.id }
          }
        popupButton.setItems(dropdownItems, selectedDropdownItem)
      }
      8 -> {
        val state = value as CloudSyncIntroEvent
        val fragment = target as CloudSyncIntroFragment
        when (state) {
          // On completion the result is set before popping, so the caller can read it once this
          // screen leaves the back stack.
          CloudSyncIntroStatus.COMPLETED -> {
            fragment.setFlowResult(CloudSyncIntroResult.COMPLETE)
            fragment.parentFragmentManager.popBackStack()
          }
          is CloudSyncIntroFailed -> {
            // Both buttons stop loading on failure because either one may have started the
            // request.
            fragment.binding.primaryButton.setLoading(false)
            fragment.binding.secondaryButton.setLoading(false)
            fragment.errorDialog.showDialog(state.error)
          }
          else -> Unit
        }
      }
      9 -> {
        val notes = value as List<*>
        // Every listener must be a FavoritesWidgetUpdater, or the cast throws. Each one checks two
        // widget providers on its own.
        for (listener in (target as FavoritesUpdateDispatcher).listeners) {
          val favoritesWidgetUpdater = listener as FavoritesWidgetUpdater
          val scope = favoritesWidgetUpdater.scope
          val appWidgetManager = favoritesWidgetUpdater.appWidgetManager
          val context = favoritesWidgetUpdater.context
          // Only widgets of this provider that are placed now are returned. An empty array skips
          // the log, the notify and the updates.
          val notesWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, NotesWidgetProvider::class.java),
          )
          if (notesWidgetIds.isNotEmpty()) {
            yq.c_2.a.c("Favorites updated, updating widgets with IDs %s", notesWidgetIds.asList())
            // Marks the collection data behind R.id.grid as changed for all these widgets at once,
            // before each widget gets its own update.
            appWidgetManager.notifyAppWidgetViewDataChanged(notesWidgetIds, R.id.grid)
            for (widgetId in notesWidgetIds) {
              // One coroutine is launched per widget in the updater's scope, so emit does not wait
              // for them. For example, ids [4, 7] start two updates, both with the same notes
              // list.
              scope.launch { favoritesWidgetUpdater.updateNotesWidget(widgetId, notes) }
            }
          }
          val largeWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, LargeFavoritesWidgetProvider::class.java),
          )
          if (largeWidgetIds.isNotEmpty()) {
            yq.c_2.a.c("Favorites updated, updating widgets with IDs %s", largeWidgetIds.asList())
            appWidgetManager.notifyAppWidgetViewDataChanged(largeWidgetIds, R.id.grid)
            for (widgetId in largeWidgetIds) {
              scope.launch { favoritesWidgetUpdater.updateLargeWidget(widgetId, notes) }
            }
          }
        }
      }
      10 -> {
        // The Unit carries no data. The branch looks at the target's current state rather than at
        // the emission.
        value as Unit
        val store = target as r3.b0_2
        if (store.h.w() !is r3.l0_2) {
          store.f(true)
        }
      }
      11 -> {
        // A null means there is no conflict to show, so the fragment is not even cast.
        val conflictingNote = value as mm.f_2?
        if (conflictingNote != null) {
          val fragment = target as ConflictResolutionDialogFragment
          fragment.showConflict(conflictingNote)
        }
      }
      12 -> {
        val state = value as UserProfileEvent
        val fragment = target as UserProfileFragment
        when (state) {
          // Loading is an explicit no-op. Completion calls into the parent fragment manager, and
          // an error opens the error dialog.
          UserProfileStatus.LOADING -> Unit
          UserProfileStatus.COMPLETED -> fragment.parentFragmentManager.I()
          is UserProfileError -> fragment.errorDialog.showDialog(state.error)
          else -> Unit
        }
      }
      13 -> {
        val state = value as ReviewNotesState
        val holder = target as ReviewNotesHolder
        // Each emission replaces the holder's whole state.
        holder.state = state
      }
      14 -> {
        val state = value as SessionState
        val manager = target as SessionManager
        // The new state is stored before refresh is called with its data id and the GENERAL scope.
        manager.currentState = state
        manager.refresh(state.data.id, SessionScope.GENERAL)
      }
      15 -> {
        val state = value as DeletionState
        val fragment = target as AccountDeleteConfirmationFragment
        fragment.binding.let { binding ->
          binding.deleteButton.setLoading(state == DeletionStatus.IN_PROGRESS)
        }
        when (state) {
          is DeletionFailed -> fragment.errorDialog.showDialog(state.error)
          else -> Unit
        }
      }
      16 -> {
        val state = value as DeletionState
        when (state) {
          // Only DELETED acts: it swaps the deleted screen into fragment_container in the child
          // fragment manager. Other deletion states are ignored here.
          DeletionStatus.DELETED -> (target as AccountDeleteFragment).childFragmentManager.commit {
            l(R.id.fragment_container, AccountDeletedFragment(), null)
          }
          else -> Unit
        }
      }
      17 -> {
        val sideEffect = value as ReasonSelection?
        val fragment = target as AccountDeleteReasonFragment
        // A non-null selection enables continue. A null leaves the button as it was, since this
        // branch never disables it.
        if (sideEffect != null) {
          fragment.binding.continueButton.isEnabled = true
        }
      }
      18 -> {
        val state = value as ReasonSelection
        val fragment = target as TellUsMoreFragment
        when (state) {
          is OtherReason -> {
            // The counter shows the raw length against 255, such as "3/255" for "abc". Three
            // spaces also read "3/255", but isBlank then keeps submit disabled.
            fragment.binding.characterCount.text = "${state.details.length}/255"
            fragment.binding.submitButton.isEnabled = !state.details.isBlank()
          }
          else -> Unit
        }
      }
      19 -> {
        val state = value as PasswordFormState
        val fragment = target as EditPasswordFragment
        when (state) {
          is PasswordValidation -> {
            val fieldErrors = state.errors
            fragment.binding.apply {
              // Each field gets its message only when its error is in the set. Null is passed
              // otherwise, so errors fixed since the last check disappear.
              currentPasswordLayout.k(
                if (fieldErrors.contains(PasswordError.EMPTY_CURRENT_PASSWORD)) {
                  fragment.getString(R.string.user_profile_edit_password_empty_password_error)
                } else {
                  null
                },
              )
              newPasswordLayout.k(
                if (fieldErrors.contains(PasswordError.EMPTY_NEW_PASSWORD)) {
                  fragment.getString(R.string.user_profile_edit_password_empty_password_error)
                } else {
                  null
                },
              )
              confirmPasswordLayout.k(
                if (fieldErrors.contains(PasswordError.PASSWORDS_DO_NOT_MATCH)) {
                  fragment.getString(R.string.user_profile_edit_password_not_the_same_error)
                } else {
                  null
                },
              )
              // A requirement shows a close icon while its error is present and a check icon
              // otherwise. The basic requirement always shows a check.
              lengthRequirement.setStatusIcon(if (fieldErrors.contains(PasswordError.PASSWORDS_TOO_SHORT)) R.drawable.ic_close_24dp else R.drawable.ic_check_24dp)
              basicRequirement.setStatusIcon(R.drawable.ic_check_24dp)
              lowerCaseRequirement.setStatusIcon(if (fieldErrors.contains(PasswordError.PASSWORDS_NO_LOWER_CASE)) R.drawable.ic_close_24dp else R.drawable.ic_check_24dp)
              upperCaseRequirement.setStatusIcon(if (fieldErrors.contains(PasswordError.PASSWORDS_NO_UPPER_CASE)) R.drawable.ic_close_24dp else R.drawable.ic_check_24dp)
              specialCharRequirement.setStatusIcon(if (fieldErrors.contains(PasswordError.PASSWORDS_NO_SPECIAL_CHAR)) R.drawable.ic_close_24dp else R.drawable.ic_check_24dp)
              numberRequirement.setStatusIcon(if (fieldErrors.contains(PasswordError.PASSWORDS_NO_NUMBER)) R.drawable.ic_close_24dp else R.drawable.ic_check_24dp)
              // Save is enabled only when there are no field errors and canSubmit is true, for
              // example an empty error set with canSubmit true.
              saveButton.isEnabled = !(fieldErrors.isNotEmpty() || !state.canSubmit)
            }
          }
          // Saving disables the button as well as showing its loader, so a second tap cannot send
          // another request.
          PasswordChangeStatus.SAVING -> {
            fragment.binding.saveButton.isEnabled = false
            fragment.binding.saveButton.setLoading(true)
          }
          PasswordChangeStatus.CHANGED -> {
            // Success and failure both restore the button before a dialog opens, so the form can
            // be submitted again.
            fragment.binding.saveButton.isEnabled = true
            fragment.binding.saveButton.setLoading(false)
            fragment.passwordChangedDialog.showSimpleDialog()
          }
          is PasswordChangeFailed -> {
            fragment.binding.saveButton.isEnabled = true
            fragment.binding.saveButton.setLoading(false)
            fragment.errorDialog.showDialog(state.error)
          }
          else -> Unit
        }
      }
      else -> {
        // Every kind not matched above lands here, negative numbers included, so the target must
        // be an AccountIntroFragment.
        val state = value as AccountIntroEvent
        val fragment = target as AccountIntroFragment
        when (state) {
          AccountIntroStatus.LOADING -> fragment.binding.continueButton.setLoading(true)
          AccountIntroStatus.COMPLETED -> {
            fragment.setFlowResult(AccountIntroResult.COMPLETE)
            fragment.parentFragmentManager.popBackStack()
          }
          is AccountIntroFailed -> {
            fragment.binding.continueButton.setLoading(false)
            fragment.errorDialog.showDialog(state.error)
          }
          else -> fragment.binding.continueButton.setLoading(false)
        }
      }
    }
  }

  suspend fun submitItems(notes: List<*>) {
    val fragment = target as CapturesFragment
    // An empty list backs out of the screen after a one millisecond suspension, and no transition
    // is started.
    if (notes.isEmpty()) {
      delay(1L)
      navigateBack(fragment)
    } else {
      fragment.adapter.setItems(notes)
      // Yields to other work waiting on the dispatcher after the items are set and before the
      // postponed enter transition starts.
      yield()
      fragment.startPostponedEnterTransition()
    }
  }
}
