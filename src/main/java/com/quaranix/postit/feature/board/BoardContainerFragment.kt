package com.quaranix.postit.feature.board

import android.content.Context
import android.os.Bundle
import app.analytics.SharingAnalytics
import app.capture.detail.CaptureDetailsFragmentFactory
import app.captures.CapturesFragmentFactory
import app.fragment.requireArgs
import app.navigation.BoardArguments
import app.navigation.CaptureDestination
import app.sync.getCaptures
import fragmentcontracts.contractListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import android.view.View
import androidx.core.graphics.Insets
import app.navigation.ImageData
import app.navigation.NavTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.BoardContract
import com.quaranix.postit.feature.board.databinding.FragmentBoardContainerBinding
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.analytics.ImageOrientation
import app.board4.BoardOption
import app.fragment.LazyDelegate as FragmentHolder
import app.library.DialogFragmentFactory
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.util.fragmentFactory
import app.util2.show
import app.util2.showFragment
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.common.ui.AlertDialogFragment
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The board screen's container: it hosts BoardFragment, with the same arguments, under its top bar
 * (the board bar, or the inbox bar for the inbox). Hilt_BoardContainerFragment and
 * app/board4/BoardContainerHandler show the rest it hosts (share, rename, the overflow button), which
 * is not in the build yet; the board's actions sheet and captures open from here.
 */
class BoardContainerFragment : NavigationTargetFragment<ImageData>("BoardContainer-View", R.layout.fragment_board_container), BoardContract.ParentFragment,
    GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /** The board's view model belongs to the container: the board and its actions sheet share it. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /** The board's actions sheet (the overflow); the option picked acts on the board. */
    val boardActionsListener = FragmentContractListener(
        this,
        "dialog:boardActions",
        { fragmentFactory<Void?, BoardOption>(BoardActionsBottomSheetDialogFragment::class.java) },
        "dialog:boardActions",
        ::getChildFragmentManager,
    ) { option -> onBoardOption(option as BoardOption?) }

    /** Confirms duplicating the board; a positive answer adds the copy to the library. */
    val duplicateBoardDialog = FragmentHolder(
        FragmentContractListener(
            this,
            "dialog:duplicateBoard",
            { AlertDialogFragment },
            "dialog:duplicateBoard",
            ::getChildFragmentManager,
        ) { result ->
            if ((result as ActionResult?)?.action == DialogResultCode.POSITIVE) {
                val component = (requireContext().applicationContext as PostItApplication).generatedComponent() as AppComponent
                startedScope.launch { component.boardOperationsProvider.get().copyBoard(requireArgs<ImageData>().boardUuid) }
            }
        }
    ) { DialogFragmentFactory(it, 3) }

    /** Opens the board's actions sheet. */
    fun showBoardActions() {
        boardActionsListener.show()
    }

    /**
     * The actions sheet's option: the original captures, an empty group on the board (tracked as
     * made from the menu), or duplicating the board after a confirmation.
     */
    fun onBoardOption(option: BoardOption?) {
        when (option) {
            BoardOption.ShowOriginalCaptures -> showCaptures()
            BoardOption.CreateNewGroup -> {
                val board = (childFragmentManager.findFragmentById(R.id.child_fragment_container) as BoardFragment?)?.boardView?.board
                if (board != null) {
                    (analytics as AnalyticsTracker).trackBoardEmptyGroupCreated(ImageOrientation.Menu)
                    board.createGroup(board.defaultGroupName(requireContext()), null)
                }
            }
            BoardOption.DuplicateBoard -> {
                val config = ImageTextConfig()
                config.endText = getString(R.string.duplicate_message_board)
                config.setTopTextRes(R.string.duplicateBoard_action)
                config.setBottomTextRes(R.string.general_cancel_action)
                duplicateBoardDialog.showFragment(config, 0)
            }
            BoardOption.OcrPerformed, null -> {
            }
        }
    }

    val binding: FragmentBoardContainerBinding
        get() = FragmentBoardContainerBinding.bind(requireView())

    /** The board keeps clear of the container's top bar. */
    override val insets: Insets
        get() {
            val bar = if (binding.inboxBar.visibility == View.VISIBLE) binding.inboxBar else binding.boardBar
            return Insets.of(0, bar.bottom, 0, 0)
        }

    lateinit var capturesFragmentFactory: CapturesFragmentFactory

    lateinit var captureDetailsFragmentFactory: CaptureDetailsFragmentFactory

    /**
     * The board's captures list. The notes it adds reach the board through the database; selecting
     * them (BoardContainerHandler's NotesAdded) waits on the container's handler.
     */
    val capturesListener = contractListener(this, "screen:captures", ::capturesFragmentFactory) { }

    /** A capture's details, opened directly when the board has just one capture; its result as the list's. */
    val captureDetailsListener = contractListener(this, "screen:captureDetails", ::captureDetailsFragmentFactory) { }

    /**
     * Hilt_BoardContainerFragment (not in the build yet) injects the rest; the screen's analytics and
     * the captures' screens come from the app's component.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = (context.applicationContext as PostItApplication).generatedComponent() as AppComponent
        analytics = component.analyticsProvider.get() as SharingAnalytics
        capturesFragmentFactory = component.capturesFragmentFactoryProvider.get()
        captureDetailsFragmentFactory = component.captureDetailsFragmentFactoryProvider.get()
    }

    /**
     * Shows the board's original captures: none does nothing, exactly one opens that capture's
     * details directly, and two or more open the captures list.
     */
    fun showCaptures() {
        val boardUuid = requireArgs<ImageData>().boardUuid
        val component = (requireContext().applicationContext as PostItApplication).generatedComponent() as AppComponent
        startedScope.launch {
            val captures = component.syncControllerProvider.get().getCaptures(boardUuid).first()
            when (captures.size) {
                0 -> {
                }
                1 -> pushFragment(captureDetailsListener, CaptureDestination(captures.first().uuid, false))
                else -> pushFragment(capturesListener, BoardArguments(boardUuid))
            }
        }
    }

    override fun onEditorTransition() {}

    override fun shouldShowProgressBar(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val board = BoardFragment()
            board.arguments = arguments
            childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, board).commitNow()
        }
    }

    /** Leaving the board for another screen: the transition lands there with no shared elements. */
    override fun createViewModel(destination: Destination): FragmentTransitionData =
        FragmentTransitionData(object : NavTarget() {
            override fun destination(): Destination = destination
        })

    /** The board hands a navigation on to the app's navigator (the board screen's). */
    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        (childFragmentManager.findFragmentById(R.id.child_fragment_container) as BoardFragment).navigator.navigate(destination.destination())
    }

    /** The top bars lift off the board while board content scrolls under them. */
    fun updateSwitchElevation(elevated: Boolean) {
        val elevation = if (elevated) resources.displayMetrics.density * 4f else 0f
        binding.boardBar.elevation = elevation
        binding.inboxBar.elevation = elevation
    }
}
