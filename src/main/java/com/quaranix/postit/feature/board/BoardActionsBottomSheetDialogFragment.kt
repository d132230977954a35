package com.quaranix.postit.feature.board

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.f_2
import androidx.lifecycle.q_2
import androidx.lifecycle.v0_2
import androidx.lifecycle.z_2
import app.board4.BoardViewModel
import clicks.LifecycleClickListener
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import contracts.OcrApprovalContract
import databinding.DialogBoardActionsBinding
import flows.collectFlow
import flowutil.collectWhenStarted
import javax.inject.Inject
import jobs.BoardJob

class BoardActionsBottomSheetDialogFragment : Hilt_BoardActionsBottomSheetDialogFragment() {

    @Inject
    lateinit var ocrApprovalContract: OcrApprovalContract

    private var job: BoardJob? = null

    /**
     * The viewModels delegate is lazy; this observer reads it once on create and then removes
     * itself so it fires only once.
     */
    private val viewModel: BoardViewModel by viewModels<BoardViewModel>({ requireActivity() }).also { viewModelLazy ->
        // Create the view model as soon as the fragment is created
        lifecycle.a(object : f_2 {
            override fun onCreate(owner: z_2) {
                this@BoardActionsBottomSheetDialogFragment.lifecycle.c(this)
                viewModelLazy.value
            }
        })
    }
    private val binding: DialogBoardActionsBinding by viewBinding()
    /**
     * Results of the OCR approval screen are routed to the shared board view model.
     */
    private val ocrApprovalListener = FragmentContractListener(
        this,
        "screen:ocrApproval",
        ::ocrApprovalContract,
        "screen:ocrApproval",
        ::getChildFragmentManager,
    ) { action ->
        when (action) {
            OcrApprovalAction.Approved -> viewModel.completeOcr()
            OcrApprovalAction.Rejected -> viewModel.cancelOcr()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Collects in the fragment's own lifecycle scope, not the view's, so approval requests are
        // handled even when no view exists.
        v0_2.i(this).c {
            viewModel.action.collect {
                if (it is BoardAction.ShowOcrApproval) {
                    ocrApprovalContract.open(it)
                }
            }
        }
    }

    override suspend fun onStartedSuspend() {
        collectFlow(viewModel.uiState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any running board job ends with the dialog so it does not outlive it.
        job?.cancel(null)
        job = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val actionOne = binding.actionOne
        actionOne.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, q_2.STARTED) {
                viewModel.handle(AppAction.AddNote)
            }
        )
        val actionTwo = binding.actionTwo
        actionTwo.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, q_2.STARTED) {
                viewModel.handle(AppAction.ShowNoteSelector)
            }
        )
        val actionThree = binding.actionThree
        actionThree.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, q_2.STARTED) {
                viewModel.handle(BoardAction.AddBoard)
            }
        )
        val actionFour = binding.actionFour
        actionFour.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, q_2.STARTED) {
                viewModel.handle(AppAction.CaptureNoteFromSnap)
            }
        )
        // Invalidation requests from the UI state redraw this dialog's view while it is started.
        viewModel.uiState.collectWhenStarted(v0_2.i(viewLifecycleOwner)) { state ->
            state.postInvalidate?.execute { requireView().invalidate() }
        }
    }

    companion object
}
