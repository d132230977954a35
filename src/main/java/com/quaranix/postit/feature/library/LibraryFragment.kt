/*
 * Runs the library screen: a grid of board thumbnails with search, multi-select, create, capture
 * and import actions, plus two widget picker modes chosen by the fragment's arguments. navigateTo
 * sets the enter transitions for a return from another screen, and createViewModel sets the exit
 * transitions for leaving and hands back the shared views. Selection mode lives in isSelecting and
 * the presenter's selection. It is switched by enterSelectionMode and exitSelectionMode, saved in
 * onSaveInstanceState and reapplied when the view is rebuilt. Launchers and dialog listeners are
 * built as property initializers. Most of their results go to numbered handler objects.
 */
package com.quaranix.postit.feature.library

import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.forEach
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.Explode
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.fragment.requireArgs
import app.library.LibraryBoard as BoardItem
import app.library.LibraryBoardAdapter
import app.library.LibraryFragmentHandler as LibraryFragmentCallbacks
import app.library.LibraryPresenter
import app.library.LibraryResultCallback as LibraryFragmentListeners
import app.library.SearchExpandListener as SearchActionExpandListener
import app.library.LibraryResumeCheck as LibraryResumeJob
import app.library.GrowingImageViewHolder
import app.library.LibraryItemAction
import app.library.TransitionCallback as LibraryTransitionListener
import app.library.LibrarySharedElementCallback as NoteReturnSharedElementCallback
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import app.capture2.ColumnSet as BoardImportHelper
import com.quaranix.postit.feature.board.ThumbnailToBoardTransitionImpl
import com.melsanor.apputils.appcompat.mvp.LifecyclePresenterObserver
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import app.ui2.viewBinding
import com.quaranix.postit.common.ui.GrowingSquareImageView
import app.callbacks.CaptureContract
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import app.fragment.FragmentFactory
import app.navigation.BoardsArguments
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.common.ui.transition.CustomFade
import com.quaranix.postit.common.ui.transition.ElevationTransition
import com.quaranix.postit.common.ui.transition.ScaleToEpicenterTransition
import com.quaranix.postit.common.ui.transition.ScalingChangeBounds
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.ConflictResolution
import app.capture4.AlertDialogFragmentFactory
import app.identity2.IdentityAuthContract
import com.quaranix.postit.feature.library.databinding.FragmentLibraryBinding
import app.binding.ActivityLayoutBinding
import ui.LayoutBinding as EmptyStateHolder
import com.quaranix.postit.feature.surveys.SurveysRepository
import app.geo.ItemId as BoardUuid
import com.quaranix.postit.persistence.settings.SettingsRepository
import dagger.hilt.android.AndroidEntryPoint
import app.product.ProductRepository
import app.analytics.ScreenUtils
import app.content.Target as ShortcutType
import app.fragment.LazyDelegate as DialogContract
import app.library.DialogFragmentFactory
import dialogresult.dialogContractListener
import graphics.isLargeScreen
import app.util.loadDrawable
import fragmentcontracts.contractListener
import fragmentext.registerImportLauncher
import app.ui.util.BooleanStrings.Companion.getRequestKey
import fragmentext.asDialog
import app.sync.ImageProcessor
import app.library.LibrarySpanSizeLookup
import app.library.SurveyLibraryAction as LibraryFragmentSuppliers
import app.library.SurveyForBoardLoader
import app.library.TransactionLambda
import viewutil.hideSoftInputMethod as hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util2.inflateMenu
import app.navigation2.BoardDestination
import app.navigation2.NoteEditorDestination
import app.navigation.CreateNote
import plusbutton.PlusButtonListener
import themes.colorFromAttribute
import themes.resolveAttribute
import app.navigation.CaptureArguments
import app.navigation.Dismissed as LibraryDefaultScreen
import app.navigation.LibraryDestination as LibraryScreen
import app.navigation.ShortcutNavigator
import app.navigation.ShowBoard
import app.navigation.PickBoardKey as WidgetBoardPickerScreen
import app.navigation.BoardPicked as WidgetBoardSelection
import app.navigation.PickNoteKey as WidgetNotesPickerScreen
import app.navigation.NotePicked as WidgetNotesSelection
import app.shortcuts.AppShortcuts
import androidx.activity.result.ActivityResultLauncher
import app.navigation.TriggeredSurvey
import app.navigation.NavTarget
import app.navigation2.NoteDetailsTarget
import app.navigation2.BoardTarget
import app.navigation.ContentMode as BoardOrigin
import app.navigation.ShowInbox as RemoteWorkshopBoard
import app.library.promptForReviewIfNeeded
import app.analytics.AnalyticsTracker
import app.navigation2.FragmentTransitionData
import app.navigation2.Destination
import app.navigation2.NoteDetailsDestination
import app.navigation2.LibraryDestination as LibraryRootDestination
import app.navigation2.NoteEditorTarget as IntentResult
import app.navigation2.LibraryTarget
import app.ui2.ImageTextConfig as AlertDialogConfig
import app.ui2.AppNavigator
import app.ui2.AuthRedirect as AuthCodeReceived
import app.ui2.DoneResult as ImportRequested
import app.ui2.ParcelableBase as IntentData
import app.ui2.NavigationMode
import app.ui2.BoardTemplate as SharedUri
import app.ui2.ImportUris
import fragments.addBackPressedCallback
import com.quaranix.postit.common.ui.registerContract
import faq.FaqContract
import app.network2.NetworkProvider
import app.review.ReviewPrompter
import app.navigation.SurveysContract
import java.util.Optional
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Hilt injects the lateinit fields below when the fragment attaches, after its property
 * initializers have run. The LibraryScreen type argument is the argument type that requireArgs
 * reads throughout.
 */
@AndroidEntryPoint
class LibraryFragment :
    Hilt_LibraryFragment<LibraryScreen>(),
    PlusButtonListener {

    companion object {
        @JvmStatic
        fun thumbnailViewFor(fragment: LibraryFragment, boardUuid: BoardUuid): GrowingSquareImageView? {
            // Thumbnails are found by view tag, so this only works for a board whose item is
            // currently laid out in the grid. A board scrolled out of view gives null.
            val view = fragment.binding.recyclerView.findViewWithTag<View>(boardUuid)
            if (view != null) {
                val viewHolder = fragment.binding.recyclerView.getChildViewHolder(view)
                // The cast assumes every view tagged with a board uuid belongs to a
                // GrowingImageViewHolder.
                return (viewHolder as GrowingImageViewHolder).image
            }
            return null
        }
    }

    @Inject
    lateinit var presenter: LibraryPresenter

    @Inject
    lateinit var imageRepository: ImageProcessor

    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var appNavigator: AppNavigator

    /**
     * The shortcuts service may be absent. Every caller unwraps it with orElse(null) and skips the
     * report when it is empty.
     */
    @Inject
    lateinit var shortcuts: Optional<AppShortcuts>

    @Inject
    lateinit var dataSyncController: ProductRepository

    @Inject
    lateinit var boardImportHelper: BoardImportHelper

    @Inject
    lateinit var shortcutNavigator: ShortcutNavigator

    @Inject
    lateinit var viewStateHelper: NetworkProvider

    @Inject
    lateinit var rateReminder: ReviewPrompter

    /** The survey screen's launcher (the surveys contract's survey, as the prompt's answer opens it). */
    @Suppress("UNCHECKED_CAST")
    val transitionHelper: ActivityResultLauncher<TriggeredSurvey> =
        registerContract(LibraryFragmentSuppliers(this, 0) as () -> androidx.activity.result.contract.ActivityResultContract<TriggeredSurvey, Nothing?>) { }

    /**
     * The string is the request key the dialog's result comes back under. Handler 10 receives that
     * result.
     */
    val boardImportFailedDialog = dialogContractListener(
        "dialog:boardImportFailed",
        onResult = { LibraryFragmentCallbacks(this, 10)(it) },
    )
    val confirmBoardDeletionDialog = dialogContractListener(
        "dialog:confirmBoardDeletion",
        { LibraryFragmentCallbacks(this, 4)(it) },
    )
    val errorLimitBoardNameDialog = dialogContractListener("dialog:errorLimitBoardNameDialog")

    @Inject
    lateinit var captureContract: CaptureContract

    /**
     * The contract is passed as a property reference, not a value, because this initializer runs
     * before Hilt sets captureContract. Reading the lateinit field directly here would throw.
     */
    val captureLauncher = registerContract(::captureContract) { result -> LibraryFragmentListeners(this, 0).onActivityResult(result) }

    @Inject
    lateinit var capturePreviewContract: CapturePreviewContract

    /**
     * The capture preview shares capture's result handler (listener 0), so both launches end in
     * the same result path.
     */
    val capturePreviewLauncher = registerContract(::capturePreviewContract) { result -> LibraryFragmentListeners(this, 0).onActivityResult(result) }

    @Inject
    lateinit var userAccountIntroPopupContract: FragmentFactory<Void?, *>

    /**
     * Same deferred-reference pattern as the launchers: the intro popup's factory is read through
     * ::userAccountIntroPopupContract only when it is needed.
     */
    val accountIntroListener = contractListener(
        this,
        "userAccountIntro",
        ::userAccountIntroPopupContract,
        { LibraryFragmentCallbacks(this, 5)(it) },
    )

    val signUpFailureDialog = DialogContract(dialogContractListener("dialog:signUpFailure")) { DialogFragmentFactory(it, 0) }

    @Inject
    lateinit var identityAuthContract: IdentityAuthContract

    val identityAuthLauncher = registerContract(::identityAuthContract) { result -> LibraryFragmentListeners(this, 1).onActivityResult(result) }

    /**
     * The session-expired dialog has a title, a message and three buttons (re-login, log out and
     * stay offline). Its result goes to handler 6.
     */
    val sessionExpiredDialog = asDialog(
        dialogContractListener("dialog:session-expired", onResult = { LibraryFragmentCallbacks(this, 6)(it) }),
        AlertDialogConfig().apply {
            setStartTextRes(R.string.library_account_expired_dialog_title)
            setEndTextRes(R.string.library_account_expired_dialog_message)
            setTopTextRes(R.string.library_account_expired_dialog_relogin_button)
            setBottomTextRes(R.string.library_account_expired_dialog_logout_button)
            trailingTextResId = R.string.library_account_expired_dialog_offline_button
            trailingText = null
        },
    )

    /**
     * Built like signUpFailureDialog, but it uses factory variant 1 instead of 0.
     */
    val cloudSyncErrorDialog = DialogContract(dialogContractListener("dialog:cloudSyncError")) { DialogFragmentFactory(it, 1) }

    @Inject
    lateinit var surveysRepository: SurveysRepository

    @Inject
    lateinit var surveysContract: SurveysContract

    /** Runs once before the next draw of the library (the survey prompt tracker's hand-over; its tracker is not in the build). */
    var pendingMessage: Runnable? = null

    @Inject
    lateinit var productListingContract: FragmentFactory<Any?, *>

    @Inject
    lateinit var mainSettingsContract: FragmentFactory<Any?, *>

    @Inject
    lateinit var faqContract: FaqContract

    /**
     * The FAQ screen's result is ignored.
     */
    val faqLauncher = registerContract(::faqContract) { }

    /**
     * Unlike the other listeners, the fragment factory here comes from a supplier call, not from
     * an injected field.
     */
    val surveyPromptListener = contractListener(
        this,
        "dialog:library:surveyPrompt",
        { LibraryFragmentSuppliers(this, 1)() as FragmentFactory<*, *> },
        { LibraryFragmentCallbacks(this, 7)(it) },
    )

    @Inject
    lateinit var exportContract: FragmentFactory<BoardsArguments, Any?>

    val exportListener = contractListener(
        this,
        "screen:export",
        ::exportContract,
        { LibraryFragmentCallbacks(this, 11)(it) },
    )

    /**
     * Picked document uris go to handler 12. onImport and an ImportRequested intent both launch
     * this with Unit.
     */
    val importLauncher = registerImportLauncher { uris -> LibraryFragmentCallbacks(this, 12)(uris) }

    val confirmMergeBoardsDialog = dialogContractListener(
        "dialog:confirmMergeBoards",
        { LibraryFragmentCallbacks(this, 0)(it) },
    )

    @Inject
    lateinit var capturePreviewContractErrorDialogContract: AlertDialogFragmentFactory

    /**
     * Both dialogs built with FragmentContractListener use the request key as the tag and are
     * shown in the child fragment manager. This one has no result handler.
     */
    val capturePreviewErrorListener = FragmentContractListener(
        this,
        "dialog:capturePreviewError",
        ::capturePreviewContractErrorDialogContract,
        "dialog:capturePreviewError",
        ::getChildFragmentManager,
        null,
    )

    @Inject
    lateinit var conflictResolutionDialogContract: FragmentFactory<ConflictArguments, ConflictResolution?>

    /**
     * The conflict resolution result (possibly null) goes to handler 1.
     */
    val cloudConflictDialog = FragmentContractListener(
        this,
        "dialog:cloud:conflict",
        ::conflictResolutionDialogContract,
        "dialog:cloud:conflict",
        ::getChildFragmentManager,
        { LibraryFragmentCallbacks(this, 1)(it) },
    )

    private val bindingProperty = viewBinding(FragmentLibraryBinding::inflate)
    /**
     * Valid only between onViewCreated and onDestroyView. Everything reached through binding,
     * including gridAdapter, must stay inside that window.
     */
    val binding get() = bindingProperty.binding as FragmentLibraryBinding

    var emptyStateBinding: EmptyStateHolder? = null
    var welcomeHelpBinding: ActivityLayoutBinding? = null
    /**
     * Reset for every new view, so no helper view survives into a recreated view.
     */
    var itemsShown = false
    var lastSearchQuery: String? = null

    /**
     * Captured from the app bar in onViewCreated, before anything changes the app bar's elevation.
     */
    var toolbarElevation = 0f

    /**
     * The single source of truth for selection mode. The status bar getters read it,
     * onSaveInstanceState stores it, and onViewCreated rebuilds the selection UI from it.
     */
    var isSelecting = false
    /**
     * Cleared in onDestroyView, so a rebind queued for an old view does not carry over.
     */
    var rebindPending = false

    var screenSource: String? = null

    /**
     * Reset to true at the start of every navigateTo. Only the highlight-after-note-editor path
     * sets it false.
     */
    var readyForTransition: Boolean = true

    /**
     * Each back callback delegates to its numbered handler, passing itself so the handler can
     * reach the callback.
     */
    val searchBackCallback: OnBackPressedCallback = addBackPressedCallback { LibraryFragmentCallbacks(this@LibraryFragment, 2)(this) }

    /**
     * Enabled only while selecting, as set in enterSelectionMode and exitSelectionMode, so back
     * leaves selection mode before anything else.
     */
    val selectionBackCallback: OnBackPressedCallback = addBackPressedCallback { LibraryFragmentCallbacks(this@LibraryFragment, 3)(this) }

    var pendingSelections: ArrayList<kotlin.coroutines.Continuation<Unit>>? = null

    /**
     * Casts the RecyclerView's adapter, which onViewCreated installs. It must not be read before
     * the view exists.
     */
    val gridAdapter: LibraryBoardAdapter
        get() = binding.recyclerView.adapter as LibraryBoardAdapter

    /**
     * Sets up this fragment's enter transitions for a return from the screen named by result. The
     * later branches postpone the enter transition until the board's thumbnail is bound.
     */
    override fun navigateTo(result: NavTarget, isRestored: Boolean) {
        // Clears transitions left from the previous navigation, so they do not mix with the ones
        // set below.
        resetFragmentTransitions()
        readyForTransition = true
        when (result) {
            is IntentResult -> {
                // The note editor's result: a board to show, or a plain return to the library.
                when (val intentData: Any = result.noteEditorResult) {
                    is ShowBoard -> {
                        (view as ViewGroup).isTransitionGroup = true
                        // The search action view is collapsed before the board is highlighted and
                        // the grid jumps to its first position.
                        binding.toolbar.collapseActionView()
                        // MaterialSharedAxis with forward = false plays the Z axis in its backward
                        // direction, which matches a return.
                        val transition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
                        enterTransition = transition
                        presenter.highlightBoard(intentData.boardUuid)
                        binding.recyclerView.scrollToPosition(0)
                        transition.addListener(LibraryTransitionListener(0, this))
                        // This is the only branch that marks the fragment not ready. The listener
                        // attached above receives the transition's events.
                        readyForTransition = false
                    }
                    else -> {
                        (view as ViewGroup).isTransitionGroup = true
                        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
                    }
                }
            }
            is BoardTarget -> {
                val boardRect = result.boardRect
                val isSingleNoteBoard = result.isSingleNote
                // A remote workshop board returns with a plain shared-axis animation on the whole
                // view and no thumbnail morph.
                if (result.contentMode == BoardOrigin.REMOTE_WORKSHOP) {
                    val transition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
                    transition.addTarget(requireView())
                    enterTransition = transition
                } else {
                    // launchWhenStarted suspends the survey loader while the fragment is stopped
                    // and resumes it after onStart.
                    lifecycleScope.launchWhenStarted { SurveyForBoardLoader(this@LibraryFragment, result).load() }
                    // For a single-note board, only a fade is used, and the grid's children are
                    // excluded so the thumbnails are not faded.
                    if (isSingleNoteBoard) {
                        val fade = Fade()
                        fade.excludeChildren(RecyclerView::class.java, true)
                        enterTransition = fade
                    } else {
                        // The grid scales around boardRect, the board's rectangle carried back in
                        // the target.
                        val scale = ScaleToEpicenterTransition(boardRect)
                        scale.addTarget(R.id.recycler_view)
                        val explode = Explode()
                        // Explode leaves out the grid, its children, the welcome help and the
                        // scrolling boards view. Those two views get their own short fade instead.
                        explode.excludeTarget(RecyclerView::class.java, true)
                        explode.excludeChildren(RecyclerView::class.java, true)
                        explode.excludeTarget(R.id.library_welcome_help, true)
                        explode.excludeTarget(R.id.scrolling_boards_view, true)
                        val fade = Fade()
                        fade.duration = 80L
                        fade.addTarget(R.id.library_welcome_help)
                        fade.addTarget(R.id.scrolling_boards_view)
                        val exitSet = TransitionSet()
                        exitSet.ordering = TransitionSet.ORDERING_TOGETHER
                        exitSet.addTransition(scale)
                        exitSet.addTransition(explode)
                        exitSet.addTransition(fade)
                        // The same set is also installed as the exit transition, so a later
                        // departure reuses it.
                        exitTransition = exitSet
                        val enterSet = TransitionSet()
                        enterSet.ordering = TransitionSet.ORDERING_TOGETHER
                        enterSet.addTransition(scale)
                        enterSet.addTransition(explode)
                        // The enter fade is a clone with 250 ms, so the 80 ms fade instance still
                        // held by exitSet is not changed. The scale and explode instances are
                        // shared by both sets.
                        enterSet.addTransition(fade.clone().setDuration(250L))
                        enterTransition = enterSet
                    }
                    // The plus button is excluded from the thumbnail morph. Only on tablets or
                    // large screens does it get a ChangeBounds of its own.
                    val plusButtonTransitionName = getString(R.string.transition_name_plus_button)
                    val sharedElementTransition = TransitionSet()
                    sharedElementTransition.ordering = TransitionSet.ORDERING_TOGETHER
                    val boardTransition = ThumbnailToBoardTransitionImpl(boardRect)
                    boardTransition.excludeTarget(plusButtonTransitionName, true)
                    sharedElementTransition.addTransition(boardTransition)
                    if (ScreenUtils.isTablet(requireContext()) || requireContext().isLargeScreen()) {
                        val changeBounds = ChangeBounds()
                        changeBounds.addTarget(plusButtonTransitionName)
                        sharedElementTransition.addTransition(changeBounds)
                    }
                    sharedElementEnterTransition = sharedElementTransition
                }
                // The enter transition waits for the pending board's thumbnail, but starts anyway
                // after 500 ms if the callback never fires.
                postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
                // The adapter runs this callback once it has bound the board with this uuid, which
                // releases the postponed transition.
                gridAdapter.setPendingBoard(result.target.arguments.boardUuid) { startPostponedEnterTransition() }
            }
            is NoteDetailsTarget -> {
                // Runs only once the fragment is started. It is the only branch that may prompt
                // for a review.
                lifecycleScope.launchWhenStarted { promptForReviewIfNeeded() }
                val fade = Fade()
                fade.excludeChildren(RecyclerView::class.java, true)
                enterTransition = fade
                val sharedElementTransition = TransitionSet()
                sharedElementTransition.ordering = TransitionSet.ORDERING_TOGETHER
                // The thumbnail returns through a scaling bounds change, an elevation change and a
                // clip change, all running together.
                sharedElementTransition.addTransition(ScalingChangeBounds())
                sharedElementTransition.addTransition(ElevationTransition())
                sharedElementTransition.addTransition(ChangeClipBounds())
                sharedElementEnterTransition = sharedElementTransition
                // The shared element callback gets the target, which carries the board uuid.
                setEnterSharedElementCallback(NoteReturnSharedElementCallback(result, this))
                postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
                // Like the board branch, this postpones with a 500 ms limit, but the release is
                // done by supplier variant 2.
                gridAdapter.setPendingBoard(result.target.arguments.boardUuid) { LibraryFragmentSuppliers(this, 2)() }
            }
            is LibraryTarget -> {
                // A return from another library screen needs no thumbnail to bind, so the enter
                // transition starts at once.
                applyBackwardTransition()
                startPostponedEnterTransition()
            }
            // A return that brings none of these (the note editor's): the enter transition, which
            // the navigator postponed for the library's new view, starts at once.
            else -> startPostponedEnterTransition()
        }
    }

    /**
     * Called when leaving the library for target. It sets this fragment's exit transitions and
     * returns the return target plus the views to share.
     */
    override fun createViewModel(target: Destination): FragmentTransitionData {
        resetFragmentTransitions()
        // The same RectF object goes to the scale transition and into the returned LibraryTarget.
        // Whatever fills the target's rect is what the scale reads.
        val epicenter = RectF()
        // This stays empty unless a board or note-details screen is opened.
        var sharedViews: List<View> = emptyList()
        when (target) {
            is BoardDestination -> {
                val board = target.arguments
                if (board is RemoteWorkshopBoard) {
                    val transition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
                    transition.addTarget(requireView())
                    exitTransition = transition
                } else {
                    val scale = ScaleToEpicenterTransition(epicenter)
                    scale.addTarget(R.id.recycler_view)
                    val explode = Explode()
                    explode.excludeTarget(RecyclerView::class.java, true)
                    explode.excludeChildren(RecyclerView::class.java, true)
                    explode.excludeTarget(R.id.library_welcome_help, true)
                    explode.excludeTarget(R.id.scrolling_boards_view, true)
                    val fade = Fade()
                    fade.duration = 80L
                    fade.addTarget(R.id.library_welcome_help)
                    fade.addTarget(R.id.scrolling_boards_view)
                    val exitSet = TransitionSet()
                    exitSet.ordering = TransitionSet.ORDERING_TOGETHER
                    exitSet.addTransition(scale)
                    exitSet.addTransition(explode)
                    exitSet.addTransition(fade)
                    exitTransition = exitSet
                    // listOfNotNull drops the thumbnail when the board is not laid out. The plus
                    // button and bottom bar are still shared.
                    sharedViews = listOfNotNull(
                        thumbnailViewFor(this, board.boardUuid),
                        binding.plusButton,
                        binding.bottomBar,
                    )
                }
            }
            is NoteDetailsDestination -> {
                val thumbnail = thumbnailViewFor(this, target.arguments.boardUuid)
                val exitSet = TransitionSet()
                val fade = Fade()
                // The grid, its children and the plus button are taken out of the plain fade,
                // because CustomFade animates them separately below.
                fade.excludeTarget(RecyclerView::class.java, true)
                fade.excludeTarget(PlusButton::class.java, true)
                fade.excludeChildren(RecyclerView::class.java, true)
                exitSet.addTransition(fade)
                val customFade = CustomFade()
                customFade.addTarget(getString(R.string.transition_name_library_recyclerView))
                customFade.addTarget(PlusButton::class.java)
                customFade.excludeChildren(RecyclerView::class.java, true)
                // The listener is given the thumbnail, which may be null when the board is off
                // screen.
                customFade.addListener(LibraryTransitionListener(1, thumbnail))
                exitSet.addTransition(customFade)
                exitTransition = exitSet
                sharedViews = listOfNotNull(thumbnail)
            }
            else -> applyForwardTransition()
        }
        // The return target uses this fragment's own arguments, so coming back restores the same
        // library mode.
        return FragmentTransitionData(LibraryTarget(LibraryRootDestination(requireArgs()), epicenter), sharedViews)
    }

    /**
     * Toolbars swap with an AutoTransition while the plus button slides down, all at once. Both
     * selection-mode switches use this only when animating.
     */
    fun createSelectionModeTransition(): TransitionSet {
        val transitionSet = TransitionSet()
        transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
        val toolbarTransition = AutoTransition()
        toolbarTransition.ordering = TransitionSet.ORDERING_TOGETHER
        toolbarTransition.addTarget(binding.actionModeToolbar)
        toolbarTransition.addTarget(binding.toolbar)
        transitionSet.addTransition(toolbarTransition)
        val slide = Slide(Gravity.BOTTOM)
        slide.addTarget(binding.plusButton)
        transitionSet.addTransition(slide)
        return transitionSet
    }

    fun setBoardWidgetResult(selection: WidgetBoardSelection) {
        // checkNotNull throws IllegalStateException when there is no request key, so this only
        // works when the fragment was opened for a result.
        val requestKey = checkNotNull(getRequestKey())
        // Both widget results travel under the same fixed bundle key, which the result side reads.
        setFragmentResult(requestKey, bundleOf("com.melsanor.apputils.android.fragment.contract:result" to selection))
    }

    fun setNotesWidgetResult(selection: WidgetNotesSelection) {
        val requestKey = checkNotNull(getRequestKey())
        setFragmentResult(requestKey, bundleOf("com.melsanor.apputils.android.fragment.contract:result" to selection))
    }

    /** Tells that the selected boards were shared (the export screen's result). */
    fun showBoardSharedMessage() {
        com.google.android.material.snackbar.Snackbar.make(binding.root, R.string.library_boardShared_message, com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show()
    }

    /**
     * This does nothing unless selecting. The flag and the presenter's selection are cleared
     * before the view check, so the state resets even without a view.
     */
    fun exitSelectionMode(animate: Boolean) {
        if (isSelecting) {
            isSelecting = false
            presenter.clearSelection()
            val root = view as ViewGroup? ?: return
            if (animate) {
                // beginDelayedTransition has to come before the visibility changes below, so those
                // changes are animated.
                TransitionManager.beginDelayedTransition(root, createSelectionModeTransition())
            }
            binding.toolbar.visibility = View.VISIBLE
            binding.actionModeToolbar.visibility = View.GONE
            binding.plusButton.visibility = View.VISIBLE
            updateSystemBars()
            val adapter = gridAdapter
            adapter.showCheckmark = false
            // All items rebind to hide the checkmark. The rebind payload is passed only when not
            // animating, and an animated exit sends a plain change.
            adapter.notifyItemRangeChanged(0, adapter.itemCount, if (animate) null else BaseRecyclerAdapter.PAYLOAD_REBIND)
            // The welcome help fades back in, reversing the fade-out done on entry.
            welcomeHelpBinding?.rootView?.animate()?.alpha(1.0f)
            selectionBackCallback.isEnabled = false
        }
    }

    /**
     * all returns true on an empty list. An empty library reports "start", just as one holding
     * only unedited welcome boards does.
     */
    fun captureSource(): String {
        val onlySampleBoards = gridAdapter.items.all { it is BoardItem && it.isUneditedWelcomeBoard }
        return if (onlySampleBoards) "start" else "library"
    }

    fun openBoard(boardUuid: BoardUuid) {
        appNavigator.navigate(BoardDestination(ShowBoard(boardUuid)), NavigationMode.Push)
        // The flag is set after navigate has been called.
        isLaunchingNewScreen = true
    }

    /** A long press starts selection mode with the pressed board selected. */
    fun onStartSelection(boardUuid: BoardUuid): Boolean {
        // A long press while already selecting only toggles that board and does not rebuild the
        // selection UI.
        if (!isSelecting) {
            enterSelectionMode(true)
        }
        presenter.toggleBoardSelection(boardUuid)
        return true
    }

    fun enterSelectionMode(animate: Boolean) {
        // Unlike exitSelectionMode, this returns before touching any state when there is no view,
        // so isSelecting stays unchanged.
        val root = view as ViewGroup? ?: return
        if (animate) {
            TransitionManager.beginDelayedTransition(root, createSelectionModeTransition())
        }
        isSelecting = true
        binding.toolbar.visibility = View.GONE
        binding.actionModeToolbar.visibility = View.VISIBLE
        binding.plusButton.visibility = View.GONE
        updateSystemBars()
        updateSelectionTitle()
        val adapter = gridAdapter
        adapter.showCheckmark = true
        // All items rebind to show the checkmark, using the same payload rule as
        // exitSelectionMode.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, if (animate) null else BaseRecyclerAdapter.PAYLOAD_REBIND)
        // The keyboard is hidden, since search input and selection are not used together.
        hideKeyboard(root)
        welcomeHelpBinding?.rootView?.animate()?.alpha(0.0f)
        selectionBackCallback.isEnabled = true
    }

    /**
     * This derives the title and action availability from the selection count. For example, 1
     * selected enables delete, share and duplicate but not combine, and 2 selected enables all
     * four.
     */
    fun updateSelectionTitle() {
        val size = presenter.selectedBoards.size
        binding.actionModeTitle.text = if (size == 0) {
            getString(R.string.library_noBoardSelected_title)
        } else {
            getString(R.string.library_boardSelectedCount_title, size)
        }
        binding.actionModeToolbar.menu.findItem(R.id.action_delete).isEnabled = size > 0
        binding.actionModeToolbar.menu.findItem(R.id.action_combine).isEnabled = size >= 2
        binding.actionModeToolbar.menu.findItem(R.id.action_share).isEnabled = size > 0
        binding.actionModeToolbar.menu.findItem(R.id.action_duplicate).isEnabled = size > 0
    }

    fun updateSelectMenuItemVisibility() {
        // Select shows only in the default library, only while search is visible, and only when
        // the store item is hidden. In the picker modes the first condition already hides it.
        binding.toolbar.menu.findItem(R.id.action_select).isVisible =
            requireArgs<LibraryScreen>() is LibraryDefaultScreen &&
            binding.toolbar.menu.findItem(R.id.action_search).isVisible &&
            !binding.toolbar.menu.findItem(R.id.action_store).isVisible
    }

    override fun onAddDigitalNote() {
        (analytics as AnalyticsTracker).logEvent("Library-AddDigitalNoteTapped")
        // The shortcut use is reported before navigating. When no shortcuts service is injected,
        // the report is skipped.
        shortcuts.orElse(null)?.reportShortcutUsed(ShortcutType.CREATE_NOTE)
        appNavigator.navigate(NoteEditorDestination(CreateNote(false)))
    }

    override fun onCapture() {
        shortcuts.orElse(null)?.reportShortcutUsed(ShortcutType.CAMERA)
        // The capture screen receives "start" or "library" from captureSource.
        captureLauncher.launch(CaptureArguments(captureSource()))
    }

    override val statusBarColor: Int
        get() {
            if (isSelecting) {
                // While selecting, the color is read from the action mode toolbar's context, whose
                // theme can differ from the fragment's.
                val context = binding.actionModeToolbar.context
                return context.colorFromAttribute(android.R.attr.statusBarColor)
            }
            return super.statusBarColor
        }

    override val windowLightStatusBar: Boolean
        get() {
            if (isSelecting) {
                val context = binding.actionModeToolbar.context
                // A boolean theme attribute resolves to a nonzero data value when it is true.
                return context.resolveAttribute(android.R.attr.windowLightStatusBar).data != 0
            }
            return super.windowLightStatusBar
        }

    override fun onImport() {
        shortcuts.orElse(null)?.reportShortcutUsed(ShortcutType.IMPORT)
        importLauncher.launch(Unit)
    }

    override fun onCreateBoard() {
        presenter.createBoard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter follows this fragment's lifecycle through the observer, which also
        // receives the saved state registry.
        lifecycle.addObserver(LifecyclePresenterObserver(presenter, this, savedStateRegistry))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view-bound references are dropped with the view, so none outlive it. rebindPending
        // is cleared so the next view starts fresh.
        lifecycle.removeObserver(binding.plusButton)
        welcomeHelpBinding = null
        emptyStateBinding = null
        rebindPending = false
    }

    override fun onResume() {
        super.onResume()
        // A new job runs on every resume, not just the first.
        resumedScope.launch { LibraryResumeJob(this@LibraryFragment)(this) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewStateRestored to rebuild selection mode without animation after
        // recreation.
        outState.putBoolean("isSelecting", isSelecting)
    }

    override fun onStart() {
        super.onStart()
        // The whole grid rebinds each time the fragment starts. The sync request passes true,
        // unlike the sync button's false.
        gridAdapter.notifyDataSetChanged()
        presenter.requestSync(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = binding.recyclerView.context
        val scope = viewCreatedScope
        val images = imageRepository
        val onBoardTapped = LibraryItemAction(this)
        // Long press starts selection only in the default library. The picker modes pass null, so
        // their items ignore long presses.
        val onStartSelection = when (requireArgs<LibraryScreen>()) {
            LibraryDefaultScreen -> ::onStartSelection
            else -> null
        }
        val adapter = LibraryBoardAdapter(context, scope, images, onBoardTapped, onStartSelection, null)
        binding.recyclerView.adapter = adapter
        // Recorded before any later code changes the app bar.
        toolbarElevation = binding.appBar.elevation
        ViewGeometry.padForSystemBars(binding.toolbar, 191, false)
        ViewGeometry.padForSystemBars(binding.actionModeToolbar, 191, false)
        ViewGeometry.padForSystemBars(binding.recyclerView, 239, false)
        ViewGeometry.padForSystemBars(binding.plusButton, 239, false)
        ViewGeometry.padForSystemBars(binding.bottomBar, 239, false)
        binding.toolbar.inflateMenu(R.menu.library) { item -> LibraryFragmentCallbacks(this, 8)(item) as Boolean }
        when (requireArgs<LibraryScreen>()) {
            LibraryDefaultScreen -> binding.widgetHint.visibility = View.GONE
            is WidgetBoardPickerScreen -> {
                binding.widgetHint.setText(R.string.common_selectBoardForWidget_label)
                binding.widgetHint.visibility = View.VISIBLE
            }
            is WidgetNotesPickerScreen -> {
                binding.widgetHint.setText(R.string.common_selectFavoriteNotesForWidget_label)
                binding.widgetHint.visibility = View.VISIBLE
            }
        }
        // In the picker modes the toolbar shows a back arrow, and search is the only visible menu
        // item.
        if (requireArgs<LibraryScreen>() !is LibraryDefaultScreen) {
            val toolbar = binding.toolbar
            toolbar.navigationIcon = binding.toolbar.context.loadDrawable(R.drawable.ic_back_24dp)
            binding.toolbar.setNavigationOnClickListener(LibraryClickListener(this, 0))
            binding.toolbar.menu.forEach { item ->
                item.isVisible = item.itemId == R.id.action_search
            }
        }
        binding.actionModeToolbar.inflateMenu(R.menu.library_actionmode)
        binding.actionModeToolbar.setOnMenuItemClickListener { item -> LibraryFragmentCallbacks(this, 9)(item) as Boolean }
        binding.actionModeToolbar.setNavigationOnClickListener(LibraryClickListener(this, 1))
        // The bottom bar's sync button: a sync the user asked for (not throttled, its errors shown).
        binding.syncButton.setOnClickListener { presenter.requestSync(false) }
        val searchItem = binding.toolbar.menu.findItem(R.id.action_search)
        searchItem.setOnActionExpandListener(SearchActionExpandListener(this, 0))
        val searchView = searchItem.actionView as SearchView
        val searchText = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        // The raw inputType value is applied as given.
        searchText.inputType = 598193
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // The query is the presenter's search state; an empty query is no search.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                hideKeyboard(searchView)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                presenter.actionState.value = newText?.takeIf { it.isNotEmpty() }
                return true
            }
        })
        binding.helpButton.setOnClickListener(LibraryClickListener(this, 2))
        // A retained fragment whose view is rebuilt, for example on return from the back stack,
        // restores the selection UI without animation.
        if (isSelecting) {
            enterSelectionMode(false)
        }
        if (requireArgs<LibraryScreen>() !is LibraryDefaultScreen) {
            // The picker modes remove the plus button, so creating or capturing is not offered
            // there.
            ViewGeometry.removeFromParent(binding.plusButton)
        }
        // Column count from thumbnail width, padding and spacing; at least one column.
        val thumbnailWidth = resources.getDimensionPixelSize(R.dimen.board_thumbnail_width)
        val boardWidth = resources.getDimensionPixelOffset(R.dimen.library_board_padding) * 2 + thumbnailWidth
        val columnWidth = resources.getDimensionPixelOffset(R.dimen.library_board_horizontalSpacing) / 2 + boardWidth
        // Worked example: thumbnail 300 px and padding 16 px give a board of 332 px, and spacing
        // 24 px gives a column of 344 px. A 1080 px screen minus 16 px of grid padding on each
        // side leaves 1048 px, and 1048 / 344 rounds down to 3 columns.
        val spanCount = (
            resources.displayMetrics.widthPixels -
                binding.recyclerView.paddingLeft -
                binding.recyclerView.paddingRight
            ) / columnWidth
        val layoutManager = binding.recyclerView.layoutManager as GridLayoutManager
        // A screen narrower than one column gives 0, which is raised to 1.
        layoutManager.spanCount = spanCount.coerceAtLeast(1)
        layoutManager.spanSizeLookup = LibrarySpanSizeLookup(this)
        // This runs once before the first product listing arrives, using the menu's initial state.
        updateSelectMenuItemVisibility()
        // The store shows only while there is a product listing; Select stands in its place.
        if (requireArgs<LibraryScreen>() is LibraryDefaultScreen) {
            // The collection runs in the view-created scope and toggles the store item every time
            // the listing changes.
            scope.launch {
                dataSyncController.productListing.collect { listing ->
                    binding.toolbar.menu.findItem(R.id.action_store).isVisible = listing != null
                    updateSelectMenuItemVisibility()
                }
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After recreation, the saved flag brings back selection mode without animation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSelecting", false)) {
            enterSelectionMode(false)
        }
        view?.let { hideKeyboard(it) }
    }

    override fun handleIntentData(intentData: IntentData) {
        when (intentData) {
            ImportRequested -> importLauncher.launch(Unit)
            is ImportUris -> {
                // Both import paths scroll the grid to its first position before passing the uris
                // to the presenter.
                binding.recyclerView.scrollToPosition(0)
                presenter.importUris(intentData.uris)
            }
            is SharedUri -> {
                binding.recyclerView.scrollToPosition(0)
                presenter.importUri(intentData.uri)
            }
            is AuthCodeReceived -> presenter.signIn(intentData.code, Dispatchers.IO)
        }
    }
}
