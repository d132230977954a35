package com.quaranix.postit.feature.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.eventFlow
import androidx.lifecycle.lifecycleScope
import clicks.LifecycleAwareClickListener
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.LucidExportContract
import com.quaranix.postit.common.ui.contracts.MiroExportContract
import com.quaranix.postit.common.ui.contracts.OcrResultDialogContract
import com.quaranix.postit.common.ui.contracts.TrelloAuthenticationContract
import com.quaranix.postit.common.ui.contracts.TrelloExportContract
import com.quaranix.postit.common.ui.navigateBack
import com.quaranix.postit.common.ui.registerForActivityResult
import com.quaranix.postit.feature.export.databinding.FragmentExportBoardBinding
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.export.ExportActivityResultContract
import app.board.ExportItem
import com.quaranix.postit.persistence.export.ExportRequest
import dagger.hilt.android.AndroidEntryPoint
import dialogs.dialogResultListener
import flows.collectIn
import fragments.args
import fragments.setResult
import h8.j_2
import hn.j0_2
import ids.BoardId
import javax.inject.Inject
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import navigation.ExportBoardArgs
import navigation.ExportBoardResult
import navigation.LucidExportArgs
import navigation.MiroExportArgs
import navigation.TrelloExportArgs
import progress.progressDialog
import repositories.BoardRepository
import tracking.ExportSource

@AndroidEntryPoint
class ExportBoardFragment : Hilt_ExportBoardFragment() {

    /**
     * Tracks the share flow so the result on exit can tell a finished export from a cancelled one.
     */
    private var shareState: State by FragmentVar { State.IDLE }

    @Inject
    lateinit var boardRepository: BoardRepository

    @Inject
    lateinit var accountsRepository: AccountsRepository

    @Inject
    lateinit var exportActivityResultContract: ExportActivityResultContract

    // Created as soon as the fragment is created, not on first use
    private val viewModel: ExportBoardViewModel by viewModels<ExportBoardViewModel>().also { lazyViewModel ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer removes itself so the view model is created only once, at ON_CREATE.
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                lazyViewModel.value
            }
        })
    }

    @Inject
    lateinit var trelloAuthenticationContract: TrelloAuthenticationContract

    private val trelloAuthenticationLauncher =
        registerForActivityResult(this::trelloAuthenticationContract) { authenticated ->
            if (authenticated) {
                // Export continues only after successful sign-in; a refused sign-in leaves the
                // screen idle.
                startExport(ExportTarget.Trello)
            }
        }

    private val performOcrBeforeExportContract =
        dialogResultListener("dialog:performOcrBeforeExport") { accepted ->
            viewModel.onPerformOcrAnswered(accepted)
        }

    private val performingOcrBeforeExportDialog = progressDialog(
        "dialog:performingOcrBeforeExport",
        R.string.export_performingOcr_label,
    ) {
        viewModel.cancelOcr()
    }

    private val exportLauncher =
        registerForActivityResult(this::exportActivityResultContract) { exported ->
            if (exported) {
                finishExport()
            }
        }

    @Inject
    lateinit var ocrResultDialogContract: OcrResultDialogContract

    private val ocrErrorDialogContract = j_2.g0(
        this,
        "dialog:ocrErrorDialog",
        this::ocrResultDialogContract,
        "dialog:ocrErrorDialog",
        this::getChildFragmentManager,
        null,
    )

    @Inject
    lateinit var trelloExportContract: TrelloExportContract

    private val trelloExportScreen = j_2.g0(
        this,
        "screen:trello:export",
        this::trelloExportContract,
        "screen:trello:export",
        this::getChildFragmentManager,
    ) {
        finishExport()
    }

    @Inject
    lateinit var miroExportContract: MiroExportContract

    private val miroExportScreen = j_2.g0(
        this,
        "screen:miro:export",
        this::miroExportContract,
        "screen:miro:export",
        this::getChildFragmentManager,
    ) {
        finishExport()
    }

    @Inject
    lateinit var lucidExportContract: LucidExportContract

    private val lucidExportScreen = j_2.g0(
        this,
        "screen:lucid:export",
        this::lucidExportContract,
        "screen:lucid:export",
        this::getChildFragmentManager,
    ) {
        finishExport()
    }

    private val binding by viewBinding(FragmentExportBoardBinding::bind)

    private val selectedBoards: Set<BoardId>
        get() = args<ExportBoardArgs>().boardIds

    private fun startExport(target: ExportTarget) {
        // Tied to the started scope, so an export is not launched while the fragment is stopped.
        startedScope.launch {
            performExport(target)
        }
    }

    private suspend fun performExport(target: ExportTarget) {
        when (target) {
            ExportTarget.Trello -> {
                // A missing Trello account triggers sign-in first; the launcher callback restarts
                // this export afterwards.
                if (accountsRepository.awaitCurrent().trello == null) {
                    trelloAuthenticationLauncher.launch(null)
                } else {
                    j0_2.I(trelloExportScreen, TrelloExportArgs(selectedBoards, null), 14)
                }
            }
            ExportTarget.Miro -> {
                // Miro accepts a single board; the button is disabled for multi-board selections
                // in onViewCreated.
                require(selectedBoards.size == 1)
                val board = selectedBoards.single()
                // With no known OCR status yet, nothing is exported; a later click can retry after
                // the ON_START refresh.
                val ocrStatus = viewModel.ocrStatus ?: return
                j0_2.I(miroExportScreen, MiroExportArgs(board, ocrStatus !is OcrStatus.Skipped, null), 14)
            }
            ExportTarget.Lucid -> {
                require(selectedBoards.size == 1)
                val board = selectedBoards.single()
                val ocrStatus = viewModel.ocrStatus ?: return
                j0_2.I(lucidExportScreen, LucidExportArgs(board, ocrStatus !is OcrStatus.Skipped, null), 14)
            }
            is ExportTarget.File -> {
                // A board without a stored name falls back to its id string, both in the items and
                // the title.
                val boardNames = boardRepository.getBoardNames(selectedBoards)
                // Set before launching the picker so onResume can return to IDLE when the user
                // comes back without exporting.
                shareState = State.PICKING_TARGET
                val items = selectedBoards.map { board ->
                    ExportItem(board, boardNames[board] ?: board.toString(), target.format)
                }
                // A single board is named in the title, several are counted
                val title = selectedBoards.singleOrNull()?.let { board ->
                    getString(R.string.board_share_title, boardNames[board] ?: board.toString())
                } ?: resources.getQuantityString(
                    R.plurals.board_share_title,
                    selectedBoards.size,
                    selectedBoards.size,
                )
                exportLauncher.launch(ExportRequest(items, title))
            }
        }
    }

    private fun finishExport() {
        // Several completion paths can arrive; the guard reports BOARD_SHARED and navigates back
        // only once.
        if (shareState != State.FINISHING) {
            shareState = State.FINISHING
            setResult(ExportBoardResult.BOARD_SHARED)
            resetFragmentTransitions()
            navigateBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only counted on first creation, not after configuration change or process restore.
        if (savedInstanceState == null) {
            analytics.trackExportOpened(ExportSource.BOARD, selectedBoards.size)
        }

        // Clears any stale state restored with the fragment once it is started again.
        lifecycleScope.launchWhenStarted {
            shareState = State.IDLE
        }

        // OCR status is re-read each time the screen starts, since it may have changed while away.
        lifecycle.eventFlow
            .filter { it == Lifecycle.Event.ON_START }
            .collectIn(createdScope) { viewModel.refreshOcrStatus() }

        miroExportContract.prepare(requireContext())
        lucidExportContract.prepare(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without a finished export reports CANCELED; a plain recreation (not removing)
        // reports nothing.
        if (isRemoving && shareState != State.FINISHING) {
            setResult(ExportBoardResult.CANCELED)
        }
    }

    /**
     * Returning from the system picker without a result comes back here, so the state drops back
     * to IDLE.
     */
    override fun onResume() {
        super.onResume()
        if (shareState == State.PICKING_TARGET) {
            shareState = State.IDLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { navigateBack() }
        binding.title.text = resources.getQuantityText(
            R.plurals.fragment_export_title,
            selectedBoards.size
        )
        h4_2.b0(binding.appBar, 191, false)
        h4_2.b0(binding.scrollView, 239, false)

        val pngItem = binding.exportPng
        pngItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(pngItem.target)
            }
        )
        val textItem = binding.exportText
        textItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(textItem.target)
            }
        )
        // Lucid and Miro only take a single board
        if (selectedBoards.size > 1) {
            binding.exportLucid.isEnabled = false
        } else {
            val lucidItem = binding.exportLucid
            lucidItem.setOnClickListener(
                LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                    startExport(lucidItem.target)
                }
            )
        }
        if (selectedBoards.size > 1) {
            binding.exportMiro.isEnabled = false
        } else {
            val miroItem = binding.exportMiro
            miroItem.setOnClickListener(
                LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                    startExport(miroItem.target)
                }
            )
        }
        val pdfItem = binding.exportPdf
        pdfItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(pdfItem.target)
            }
        )
        val csvItem = binding.exportCsv
        csvItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(csvItem.target)
            }
        )
        val pptxItem = binding.exportPptx
        pptxItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(pptxItem.target)
            }
        )
        val xlsxItem = binding.exportXlsx
        xlsxItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(xlsxItem.target)
            }
        )
        val zipItem = binding.exportZip
        zipItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(zipItem.target)
            }
        )
        val trelloItem = binding.exportTrello
        trelloItem.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                startExport(trelloItem.target)
            }
        )
    }

    enum class State {
        IDLE,
        PICKING_TARGET,
        FINISHING,
    }
}
