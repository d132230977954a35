package com.quaranix.postit.feature.board

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.addCallback
import androidx.core.graphics.Insets
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.animation2.hideSoftInputMethod
import app.board2.BoardUpdateAction
import app.board4.BoardContainerHandler
import app.board4.BoardContainerInflater
import app.board4.BoardFragmentAction
import app.board4.BoardOption
import app.board4.BoardViewModel
import app.board4.boardContainerActions
import app.capture.detail.CaptureDetailsFragmentFactory
import app.captures.CapturesFragmentFactory
import app.export3.ExportBoardFragmentFactory
import app.fragment.LazyDelegate as FragmentHolder
import app.fragment.requireArgs
import app.library.DialogFragmentFactory
import app.navigation.BoardInput
import app.navigation.NavTarget
import app.navigation2.BoardDestination
import app.navigation2.BoardTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.review.ReviewPrompter
import app.ui2.AppNavigator
import app.ui2.viewBinding
import app.util.fragmentFactory
import app.util2.inflateMenu
import app.util2.show
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.contracts.BoardContract
import com.quaranix.postit.feature.board.databinding.FragmentBoardContainerBinding
import app.di.AppComponent
import fragmentcontracts.contractListener
import flows.collectIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The board screen's container: it hosts BoardFragment, with the same arguments, under its top bar
 * (the board's name, which a tap opens for renaming; share, which opens the export screen; and the
 * overflow button, which opens the board's actions sheet). app/board4's BoardContainerHandler
 * handles the bar's menu and the results of the screens opened from here, BoardContainerActions
 * the rename and the captures.
 */
class BoardContainerFragment : Hilt_BoardContainerFragment<BoardInput>(), BoardContract.ParentFragment {

    lateinit var navigator: AppNavigator

    lateinit var capturesFragmentFactory: CapturesFragmentFactory

    lateinit var captureDetailsFragmentFactory: CaptureDetailsFragmentFactory

    lateinit var exportBoardFragmentFactory: ExportBoardFragmentFactory

    lateinit var reviewPrompter: ReviewPrompter

    /** The board's view model belongs to the container: the board and its actions sheet share it. */
    val viewModel: BoardViewModel by viewModels()

    private val bindingProperty = viewBinding { inflater, parent, attachToParent ->
        BoardContainerInflater.INFLATE(inflater, parent!!, attachToParent)
    }
    val binding get() = bindingProperty.binding as FragmentBoardContainerBinding

    val boardUuid get() = requireArgs<BoardInput>().boardUuid

    /** The board shown (true) or hidden, as the handler's case 0 sets it. */
    var isBoardVisible = true

    /** Set when a valid name closes the rename field and the screen is left. */
    var navigationPending = false

    /** The rename being written; going back waits for it. */
    var pendingRequest: Job? = null

    /** The board's actions sheet (the overflow); the option picked acts on the board. */
    val boardActionsListener = FragmentContractListener(
        this,
        "dialog:boardActions",
        { fragmentFactory<Void?, BoardOption>(BoardActionsBottomSheetDialogFragment::class.java) },
        "dialog:boardActions",
        ::getChildFragmentManager,
    ) { option -> BoardContainerHandler(this, 3)(option as Any) }

    /** Confirms duplicating the board; a positive answer adds the copy to the library. */
    val duplicateBoardDialog = FragmentHolder(
        FragmentContractListener(
            this,
            "dialog:duplicateBoard",
            { AlertDialogFragment },
            "dialog:duplicateBoard",
            ::getChildFragmentManager,
        ) { result -> BoardContainerHandler(this, 6)(result as Any) }
    ) { DialogFragmentFactory(it, 3) }

    /** Tells that a board name is too long. */
    val errorDialogResult = FragmentHolder(
        FragmentContractListener(
            this,
            "dialog:boardNameError",
            { AlertDialogFragment },
            "dialog:boardNameError",
            ::getChildFragmentManager,
        ) { }
    ) { DialogFragmentFactory(it, 3) }

    /** The export screen (share); a shared board may lead to the review prompt. */
    val exportListener = contractListener(this, "screen:export", ::exportBoardFragmentFactory) { result ->
        BoardContainerHandler(this, 4)(result as Any)
    }

    /** The board's captures list; the notes a capture adds are selected on the board. */
    val capturesListener = contractListener(this, "screen:captures", ::capturesFragmentFactory) { result ->
        if (result != null) BoardContainerHandler(this, 1)(result)
    }

    /** A capture's details, opened directly when the board has just one capture; its result as the list's. */
    val captureDetailsListener = contractListener(this, "screen:captureDetails", ::captureDetailsFragmentFactory) { result ->
        if (result != null) BoardContainerHandler(this, 2)(result)
    }

    /** Opens the board's actions sheet. */
    fun showBoardActions() {
        boardActionsListener.show()
    }

    /**
     * Shows the board's original captures: none does nothing, exactly one opens that capture's
     * details directly, and two or more open the captures list.
     */
    fun showCaptures() {
        startedScope.launch { boardContainerActions(this@BoardContainerFragment, 1) }
    }

    /** Adds a copy of the board to the library. */
    suspend fun copyBoard() {
        val component = (requireContext().applicationContext as PostItApplication).generatedComponent() as AppComponent
        component.boardOperationsProvider.get().copyBoard(boardUuid)
    }

    /** The board row (for the analytics' board type). */
    suspend fun fetchBoard() =
        ((requireContext().applicationContext as PostItApplication).generatedComponent() as AppComponent)
            .noteRepositoryProvider.get().fetchBoard(boardUuid)

    /** Shows or hides the board below the top bar. */
    fun updateViewVisibility() {
        binding.childFragmentContainer.isVisible = isBoardVisible
    }

    /** Up (the top bar's navigation button): leaves the board once the rename field holds no invalid name. */
    fun navigateBack() {
        startedScope.launch { boardContainerActions(this@BoardContainerFragment, 0) }
    }

    /** Back: leaves the board, unless a rename is still being written (then it does nothing). */
    fun handleBackPress() {
        startedScope.launch { boardContainerActions(this@BoardContainerFragment, 4) }
    }

    /** The board keeps clear of the container's top bar. */
    override val insets: Insets
        get() = Insets.of(0, binding.appBar.bottom, 0, 0)

    override fun onEditorTransition() {}

    override fun shouldShowProgressBar(show: Boolean) {
        requireView().findViewById<View>(R.id.progress_bar).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val board = BoardFragment()
            board.arguments = arguments
            childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, board).commitNow()
        }
        binding.toolbar.inflateMenu(R.menu.board_container) { item -> BoardContainerHandler(this, 7)(item) as Boolean }
        binding.toolbar.setNavigationOnClickListener { BoardFragmentAction(it, this, 0)(it) }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { BoardContainerHandler(this@BoardContainerFragment, 5)(this) }
        binding.toolbarTitle.setOnClickListener { BoardFragmentAction(it, this, 1)(it) }
        binding.nameInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewCreatedScope.launch { boardContainerActions(this@BoardContainerFragment, 7) }
            }
            actionId == EditorInfo.IME_ACTION_DONE
        }
        viewModel.boardInfo.collectIn(viewCreatedScope) { info ->
            if (info != null) {
                binding.name.text = info.name
                if (!binding.editName.isVisible) binding.nameInput.setText(info.name)
            }
        }
    }

    /** Leaving the board for another screen: the screen shown gets this board and its session's length, with no shared elements. */
    override fun createViewModel(destination: Destination): FragmentTransitionData =
        FragmentTransitionData(BoardTarget(BoardDestination(requireArgs()), null, false, viewModel.getElapsedTime()))

    /** Shown from another screen: the board enters with the plain forward transition, which the navigator postponed until now. */
    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        applyForwardTransition()
        startPostponedEnterTransition()
    }

    /** The top bar lifts off the board while board content scrolls under it. */
    fun updateSwitchElevation(elevated: Boolean) {
        binding.appBar.elevation = if (elevated) resources.displayMetrics.density * 4f else 0f
    }

    companion object {
        const val MAX_BOARD_NAME_LENGTH = 45

        /**
         * A blank name in the open rename field is refused, with the error under the field;
         * returns whether it was refused.
         */
        @JvmStatic
        fun checkBoardName(fragment: BoardContainerFragment): Boolean {
            val binding = fragment.binding
            val blank = binding.editName.isVisible && binding.nameInput.text.toString().isBlank()
            binding.errorInfo.setText(R.string.board_name_empty)
            binding.errorContainer().isVisible = blank
            return blank
        }

        /**
         * A name in the open rename field longer than [MAX_BOARD_NAME_LENGTH] is refused, with the
         * error under the field; returns whether it was refused.
         */
        @JvmStatic
        fun validateBoardNameCharacters(fragment: BoardContainerFragment): Boolean {
            val binding = fragment.binding
            val tooLong = binding.editName.isVisible && binding.nameInput.text.toString().trim().length > MAX_BOARD_NAME_LENGTH
            if (tooLong) {
                binding.errorInfo.setText(R.string.board_name_too_long)
                binding.errorContainer().isVisible = true
            }
            return tooLong
        }

        /** Closes the rename field and writes the board's new name through the operations queue (a change to sync). */
        @JvmStatic
        suspend fun renameBoard(fragment: BoardContainerFragment, name: String) {
            val binding = fragment.binding
            binding.editName.isVisible = false
            binding.nameInput.hideSoftInputMethod()
            binding.name.text = name
            val repository = ((fragment.requireContext().applicationContext as PostItApplication).generatedComponent() as AppComponent)
                .noteRepositoryProvider.get()
            val job = fragment.startedScope.launch {
                repository.operationsQueue.enqueue(BoardUpdateAction(fragment.boardUuid, name))
                // The new name is a change of the board that the next sync uploads.
                repository.updateSearchIndex(setOf(fragment.boardUuid))
            }
            fragment.pendingRequest = job
            job.join()
            fragment.pendingRequest = null
        }

        private fun FragmentBoardContainerBinding.errorContainer(): View = root.findViewById(R.id.error_container)
    }
}
