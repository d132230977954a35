/*
 * Routes callbacks from the library screen's dialogs, menus, back presses and launched flows to
 * the fragment and its presenter. The constructor's kind picks which single callback an instance
 * serves. Each branch casts the untyped argument to the result type it expects, so pairing a kind
 * with the wrong argument fails at that cast. Most branches return Unit, while the two menu
 * branches return a Boolean saying whether the item was handled. The selection branches read
 * presenter.selectedBoards, work on a copy, and most of them then leave selection mode through the
 * fragment.
 */
package app.library

import android.content.Intent
import android.net.Uri
import theme.applyDefaults
import android.view.MenuItem
import app.content.ErrorReporter
import app.util2.show
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.navigation.BoardsArguments
import app.navigation.FlowResult
import app.navigation.ShareResult
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.analytics.AnalyticsTracker
import app.analytics.LogoutSource
import app.analytics.SkippedState
import app.navigation.SurveyCanceled
import app.navigation.SurveyDeclined
import app.navigation.SurveyPromptAction
import app.navigation.SurveyShown
import app.identity2.AuthMode
import app.scope.attachedScope

/**
 * kind is not checked when the handler is built; values 0 to 12 have branches, and any other value
 * throws IllegalArgumentException carrying that number on the first call.
 */
class LibraryFragmentHandler(val fragment: LibraryFragment, val kind: Int) : Function1<Any?, Any?> {

	/**
	 * Kinds 2 and 3 ignore arg; every other branch casts it to a non-null type, so a null arg
	 * fails at that cast.
	 */
	override operator fun invoke(arg: Any?): Any? {

		when (kind) {

			1 -> {  // Conflict resolution result
                fragment.presenter.resolveConflict(arg as cloudsync.conflict.ConflictResolution)
                return Unit
            }

			0 -> {  // Combine confirmation result
                arg as ActionResult
                // A result other than POSITIVE, such as a dismissal, leaves the selection, the
                // item list and selection mode untouched.
                if (arg.action == DialogResultCode.POSITIVE) {
                    fragment.presenter.apply {
                        val ids = selectedBoards
                        val mergedIds = LinkedHashSet<app.geo.ItemId>()
                        // Combining starts only while openBoardId is null and the view is
                        // attached; otherwise the confirmation is dropped and selection mode stays
                        // on. Setting openBoardId below also blocks a second combine from starting
                        // through this guard.
                        if (openBoardId == null && isViewAttached) {
                            // An empty selection is reported as an error, nothing is combined and
                            // selection mode is not exited.
                            if (ids.isEmpty()) {
                                ErrorReporter.reportError(IllegalStateException("No boards selected"))
                            } else {
                                val selected = ids.toSet()
                                // toSet keeps the order of selectedBoards and drops duplicates, so
                                // the board kept is the first one selected.
                                val id = selected.first()
                                openBoardId = id
                                // Example: selection {A, B, C} keeps A, so mergedIds gains B and C. The
                                // kept board is removed again on the next line so it is never
                                // merged into itself.
                                mergedIds += selected
                                mergedIds -= openBoardId!!
                                // The boards being merged away leave the shown list at once,
                                // before combineBoards runs, and the kept board stays. Any item
                                // that is not a LibraryBoard throws, so items must hold only
                                // boards here.
                                items = items.filterNot { item ->
                                    when (item) {
                                        is LibraryBoard -> item.uuid in mergedIds
                                        else -> throw NoWhenBranchMatchedException()
                                    }
                                }
                                // This is a separate copy of mergedIds, so the coroutine receives the set
                                // as it was at this moment.
                                val merged = mergedIds.toSet()
                                // With one selected board, merged is empty and combineBoards is
                                // still called, with just the kept id.
                                combineBoards(id, merged)
                                fragment.exitSelectionMode(true)
                            }
                        }
                    }
                }
                return Unit
            }

			2 -> {  // Back press while searching
                // Collapsing the toolbar's expanded action view is the whole of leaving search.
                fragment.binding.toolbar.collapseActionView()
                return Unit
            }
			3 -> {  // Back press while selecting
                fragment.exitSelectionMode(true)
                return Unit
            }
			4 -> {  // Handle delete confirmation result
                arg as ActionResult
                if (arg.action == DialogResultCode.POSITIVE) {

                    fragment.presenter.apply {

                        // deleteBoards gets a copy of the selection; unlike combine and duplicate,
                        // an empty selection is not reported and still reaches deleteBoards.
                        val selected = selectedBoards.toSet()

                        deleteBoards(selected)
                        fragment.exitSelectionMode(true)
                    }

                }
                return Unit
            }
            6 ->  {  // Token update failure dialog result
                arg as ActionResult
                // Only negative and positive trigger an action; any other dialog result just closes the
                // dialog.
                when (arg.action) {
                    DialogResultCode.NEGATIVE -> {
                        // The logout is tracked first, then the identity account is cleared by
                        // updating it to null.
                        fragment.presenter.apply {
                            (analytics as AnalyticsTracker).trackUserAccountLogout(LogoutSource.TokenUpdateFailed)
                            // The sign-out runs on the IO dispatcher, off the main thread.
                            attachedScope.launch(Dispatchers.IO) { accountsRepository.updateIdentityAccount { null } }
                        }
                    }
                    DialogResultCode.POSITIVE -> {
                        // A fresh sign-in, in LOGIN mode.
                        val request = fragment.identityAuthContract.signInTabBuilder.applyDefaults(fragment.requireContext()).build()
                        // The built sign-in request is paired with the auth mode and handed to the
                        // launcher as one value.
                        fragment.identityAuthLauncher.launch(request to AuthMode.LOGIN)
                    }
                    else -> {}
                }
                return Unit
            }

			8 ->  {  // Toolbar menu items

                arg as MenuItem
                // Before the fragment is started every item is reported as not handled and no
                // navigation happens.
                if (!fragment.isStarted) return false

                return arg.run {
                    when (itemId) {
                        // Search does nothing on this path apart from reporting the item as
                        // handled.
                        R.id.action_search -> {
                            true
                        }
                        R.id.action_select -> { // Enter selection mode
                            // A tap while already selecting returns false and leaves selection
                            // mode as it is.
                            if (!fragment.isSelecting) {
                                fragment.enterSelectionMode(true)
                                true
                            } else {
                                false
                            }
                        }
                        R.id.action_store ->  {
                            fragment.pushFragment(fragment.productListingContract)
                            true
                        }
                        R.id.action_settings -> {
                            fragment.pushFragment(fragment.mainSettingsContract)
                            true
                        }
                        else -> {
                            // Any item id without a branch is reported with its resource name and
                            // marked as not handled.
                            ErrorReporter.reportError(IllegalArgumentException("Unknown item " +
                                    "${fragment.resources.getResourceName(itemId)}"))
                            false
                        }
                    }
                }
            }

			9 -> {  // Selection mode menu items

                arg as MenuItem

                return arg.run {
                    when (itemId) {
                        R.id.action_share -> {
                            val ids = fragment.presenter.selectedBoards.toSet()
                            // With an empty selection nothing is pushed, yet the item still counts
                            // as handled and selection mode stays on.
                            if (ids.isNotEmpty()) {
                                fragment.pushFragment(fragment.exportListener, BoardsArguments(ids))
                            }
                            true
                        }
                        R.id.action_delete ->  {
                            // Only the confirmation dialog is shown here; nothing is deleted on
                            // this path.
                            fragment.confirmBoardDeletionDialog.show(
                                ImageTextConfig().apply {
                                    // n picks the plural form of all three texts, and in the
                                    // action text it is also the number filled in, so n = 3
                                    // selects the form for 3 and shows 3.
                                    val n = fragment.presenter.selectedBoards.size
                                    startText = fragment.resources.getQuantityText(R.plurals.library_deleteBoards_title, n)
                                    endText = fragment.resources.getQuantityText(R.plurals.library_deleteBoards_text, n)
                                    setBottomTextRes(R.string.general_cancel_action)
                                    topText = fragment.resources.getQuantityString(
                                                    R.plurals.library_deleteBoards_action,
                                                    n, n
                                    )
                                }
                            )
                            true
                        }
                        R.id.action_duplicate ->  {
                            fragment.presenter.apply {
                                val ids = selectedBoards.toSet()
                                // Only a non-empty selection is duplicated, but selection mode is
                                // exited and the list scrolled to the top either way.
                                if (ids.isEmpty()) {
                                    ErrorReporter.reportError(IllegalStateException("No boards selected"))
                                } else {
                                    duplicateBoards(ids)
                                }
                            }
                            fragment.exitSelectionMode(true)
                            // Scrolling to position 0 runs as a coroutine in viewCreatedScope
                            // after selection mode has been exited.
                            fragment.viewCreatedScope.launch {
                                fragment.binding.recyclerView.scrollToPosition(0)
                            }
                            true
                        }
                        R.id.action_combine -> {
                            fragment.confirmMergeBoardsDialog.apply {
                                // The names come from the adapter's items flagged isSelected, not
                                // from presenter.selectedBoards.
                                val namesToShow = fragment.gridAdapter.items.asSequence()
                                    .filterIsInstance<LibraryBoard>()
                                    .filter { board ->
                                        board.isSelected }.toList()
                                // Exactly two selected boards put both names into the text; any
                                // other count, including one or none, gets the generic text.
                                val mergeText: CharSequence = if (namesToShow.size == 2) {
                                    fragment.getString(R.string.library_confirmCombineTwo_text,
                                        namesToShow[0].name, namesToShow[1].name)
                                } else {
                                    fragment.getText(R.string.library_confirmCombineMultiple_text)
                                }
                                show(ImageTextConfig().apply {
                                    endText = mergeText
                                    setTopTextRes(R.string.library_combineBoards_action)
                                })
                            }
                            // Nothing is combined on this path; the item is handled once the
                            // dialog is shown.
                            true
                        }
                        else -> {
                            ErrorReporter.reportError(IllegalArgumentException(
                                "Unknown item " +
                                        "${fragment.resources.getResourceName(itemId)}")
                            )
                            false
                        }
                    }
                }
            }

            10 -> { // Neutral action of the dialog
                arg as ActionResult
                // Only the neutral button opens the store (the app's Play Store page); other
                // results do nothing.
                if (arg.action == DialogResultCode.NEUTRAL) {
                    val page = Uri.parse("market://details?id=" + fragment.requireContext().packageName)
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, page))
                }
                return Unit
            }

            11 -> {  // Sharing result
                arg as ShareResult
                // Any other share result does nothing. On success, transitions are reset and
                // selection mode is exited with false, where the other branches pass true, and the
                // shared message is then shown from a coroutine.
                if (arg == ShareResult.BOARD_SHARED) {
                        fragment.apply {
                            resetFragmentTransitions()
                            exitSelectionMode(false)
                            viewCreatedScope.launch {
                                showBoardSharedMessage()
                            }
                        }
                }
                return Unit
            }

            12 -> {  // Picked images to import
                // Each picked image goes to the capture preview, one after another; an empty list launches nothing.
                @Suppress("UNCHECKED_CAST")
                val uris = arg as List<Uri>
                fragment.presenter.attachedScope.launch { for (uri in uris) fragment.presenter.previewImage(uri) }
                return Unit
            }

            7 -> {  // Survey Prompt Action
                arg as SurveyPromptAction
                // Canceled and declined prompts are both recorded as UserDeclined, and nothing
                // more happens for them.
                when(arg) {
                    is SurveyCanceled, is SurveyDeclined -> {
                        (fragment.analytics as AnalyticsTracker).trackSurveyStatus(
                            arg.survey.id,
                            SkippedState.UserDeclined
                        )
                    }
                    is SurveyShown -> {
                        (fragment.analytics as AnalyticsTracker).trackSurveyStatus(
                            arg.survey.id,
                            SkippedState.Shown
                        )
                        // The survey is launched only after its Shown status has been tracked,
                        // with null as the second argument.
                        fragment.transitionHelper
                            .launch(arg.survey, null)
                    }
                }
                return Unit
            }

            5 -> {  // Opens the main settings once the flow is complete
                arg as FlowResult
                // Any FlowResult other than COMPLETE leaves the screen as it is.
                if (arg == FlowResult.COMPLETE) {
                    fragment.pushFragment(fragment.mainSettingsContract)
                }
                return Unit
            }

            else -> throw IllegalArgumentException(kind.toString())

        }
    }
}
