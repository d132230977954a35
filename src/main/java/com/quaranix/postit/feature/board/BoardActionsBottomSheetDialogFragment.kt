package com.quaranix.postit.feature.board

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.board4.BoardActionClickHandler
import app.board4.BoardActionsInflater
import app.board4.BoardOption
import app.board4.BoardStateCollector
import app.board4.BoardViewModel
import app.board4.collectBoardState
import app.navigation.OcrApprovalResult
import app.ui.setBoardActionResult
import app.ui2.ViewBindingProperty
import clicks.LifecycleClickListener
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.feature.board.databinding.DialogBoardActionsBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ocr.screens.OcrApprovalScreen

/**
 * The board's actions sheet (the board container's overflow): show the original captures, create
 * an empty group, duplicate the board, sync it now, or transcribe its notes. The picked option is
 * the sheet's result for the container.
 */
class BoardActionsBottomSheetDialogFragment : Hilt_BoardActionsBottomSheetDialogFragment() {

    lateinit var ocrApprovalScreen: OcrApprovalScreen

    /** The delayed dismiss after OCR started; an OCR error cancels it (BoardStateCollector kind 0). */
    var job: Job? = null

    /** The board's view model, shared with the sheet's parent. */
    val viewModel: BoardViewModel by viewModels({ requireParentFragment() })

    val binding: DialogBoardActionsBinding by ViewBindingProperty(BoardActionsInflater).also { property ->
        viewProvider = property
        viewLifecycleOwnerLiveData.observeForever { owner -> property.onViewLifecycleOwnerChanged(owner) }
    }

    /** Approved OCR is tracked as a manual tap and runs. */
    val ocrApprovalListener = FragmentContractListener(
        this,
        "screen:ocrApproval",
        ::ocrApprovalScreen,
        "screen:ocrApproval",
        ::getChildFragmentManager,
    ) { result ->
        if (result == OcrApprovalResult.OCR_APPROVED) {
            lifecycleScope.launchWhenStarted { performOcr() }
        }
    }

    /**
     * Disables the button while the board's notes are transcribed, then closes the sheet after
     * 500 ms unless an OCR error cancelled the dismiss first.
     */
    suspend fun performOcr() {
        binding.ocrButton.isEnabled = false
        viewModel.performOcr()
        val newJob = lifecycleScope.launchWhenStarted {
            delay(500L)
            setBoardActionResult(BoardOption.OcrPerformed)
            dismiss()
        }
        job?.cancel()
        job = newJob
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lifecycle = viewLifecycleOwner.lifecycle
        binding.showCaptures.setOnClickListener(LifecycleClickListener(lifecycle, Lifecycle.State.STARTED, BoardActionClickHandler(binding.showCaptures, this, 0)))
        binding.createGroup.setOnClickListener(LifecycleClickListener(lifecycle, Lifecycle.State.STARTED, BoardActionClickHandler(binding.createGroup, this, 1)))
        binding.duplicateBoard.setOnClickListener(LifecycleClickListener(lifecycle, Lifecycle.State.STARTED, BoardActionClickHandler(binding.duplicateBoard, this, 2)))
        binding.cloudSync.setOnClickListener(LifecycleClickListener(lifecycle, Lifecycle.State.STARTED, BoardActionClickHandler(binding.cloudSync, this, 3)))
        // While started, the menu follows the board's state and OCR errors cancel a pending dismiss.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectBoardState() }
                viewModel.menuState.collect(BoardStateCollector(this@BoardActionsBottomSheetDialogFragment, 1))
            }
        }
    }
}
