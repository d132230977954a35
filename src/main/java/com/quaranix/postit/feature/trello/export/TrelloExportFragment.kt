/*
 * Drives the export sheet's team choice and progress display, and resumes following an export by
 * id after recreation. onCreate restores currentExportId, and onViewCreated installs the team
 * adapter and button handlers. It then launches collection of board summaries and of the team
 * list, and reattaches to the export's progress flow or renders the failed state.
 * tryCollectExportFlow maps each exporter state to an ExportState, and renderState sets every view
 * from it and records whether the export is done, which onDestroy reads.
 */
package com.quaranix.postit.feature.trello.export

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.SharingAnalytics
import app.export2.ExportIdleState
import app.fragment.resultCallbacks
import app.navigation.ExportResult
import app.sync.ImageProcessor
import app.trello.export.BoardSummaryAdapter
import app.trello.export.ExportBindingInflater
import app.trello.export.ExportClickHandler
import app.trello.export.ExportDoneState
import app.trello.export.ExportFailedState
import app.trello.export.ExportState
import app.trello.export.ExportingState
import app.trello.export.ExportProgressCollector
import app.trello.export.SpinnerSelectionListener
import app.trello.export.TeamDropdownAdapter
import app.trello.export.TeamsLoaded
import app.trello.export.TrelloExportViewModel
import app.trello.export2.Progress
import app.ui2.ViewBindingProperty
import app.util5.ListCopy
import auth.TrelloAuthenticationContract
import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.databinding.FragmentTrelloExportBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import trelloexport.TrelloExportSuccess

/**
 * The Trello export sheet: pages through the boards' summaries, picks the personal space or a
 * workspace, starts TrelloExportService on the boards through the view model's exporter, follows
 * its progress and opens the boards in Trello when done.
 */
@AndroidEntryPoint
class TrelloExportFragment : Hilt_TrelloExportFragment() {

    lateinit var scope: SharingAnalytics

    lateinit var navigationHelper: TrelloAuthenticationContract

    /**
     * Passed to each BoardSummaryAdapter made in getOrCreatePagerAdapter.
     */
    lateinit var imageLoader: ImageProcessor

    internal val viewModel: TrelloExportViewModel by viewModels()

    /**
     * The property is also assigned to viewProvider as it is built, so binding and viewProvider
     * share one instance.
     */
    private val bindingProperty = ViewBindingProperty(ExportBindingInflater).also { viewProvider = it }

    internal val binding: FragmentTrelloExportBinding by bindingProperty

    /** The running export's id, kept across recreation; null while no export runs. */
    var currentExportId: String? = null

    /** Completed when the boards' summaries first arrive; the sheet shows only then. */
    val summariesLoaded = CompletableDeferred<Unit>()

    /** The board pager's adapter, made on first use for this view. */
    internal fun getOrCreatePagerAdapter(): BoardSummaryAdapter =
        binding.boardPager.adapter as BoardSummaryAdapter?
            ?: BoardSummaryAdapter(binding.boardPager.context, imageLoader, viewLifecycleOwner.lifecycleScope)
                .also { binding.boardPager.adapter = it }

    /**
     * Suspends while summariesLoaded is incomplete; once it is completed, later calls return at
     * once.
     */
    override suspend fun onStartedSuspend() {
        summariesLoaded.await()
    }

    /**
     * Usable only after onViewCreated has installed the TeamDropdownAdapter; before that the cast
     * throws.
     */
    internal val teamAdapter: TeamDropdownAdapter
        get() = binding.team.adapter as TeamDropdownAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation; after recreation it holds the id written in onSaveInstanceState.
        currentExportId = savedInstanceState?.getString(EXPORT_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A cleared id is saved as null, so a failed export is not resumed after recreation.
        outState.putString(EXPORT_ID, currentExportId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the coroutine below reads teamAdapter.
        binding.team.adapter = TeamDropdownAdapter(view.context)
        binding.exportButton.setOnClickListener(ExportClickHandler(binding.exportButton, this, 0))
        binding.cancelButton.setOnClickListener(ExportClickHandler(binding.cancelButton, this, 1))
        // The boards' summaries fill the pager; a board that is gone ends the screen.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.boardExportData.collect(ExportProgressCollector(this@TrelloExportFragment, 1)) }
        viewLifecycleOwner.lifecycleScope.launch {
            val items = viewModel.exportItems.await()
            if (items is TeamsLoaded) {
                teamAdapter.teams = items.targets
                teamAdapter.notifyDataSetChanged()
                // The workspace of the last export is chosen again; choosing one remembers it.
                val lastUsed = viewModel.getLastUsedOrganizationId()
                // indexOfFirst gives -1 when no target matches, and coerceAtLeast turns that into
                // 0, the first entry; with targets [A, B] and lastUsed matching B, index 1 is
                // chosen. The false argument skips the selection animation.
                binding.team.setSelection(items.targets.indexOfFirst { it.organizationId == lastUsed }.coerceAtLeast(0), false)
                binding.team.onItemSelectedListener = SpinnerSelectionListener(0, this@TrelloExportFragment)
            } else {
                binding.trelloExportStatus.setText(R.string.trelloExport_loadFailed_label)
            }
            // Export can start only once the teams have loaded.
            binding.exportButton.isEnabled = items is TeamsLoaded
        }
        val exportId = currentExportId
        // With no saved id the failed state is rendered too, because it is the state that shows
        // the team picker and the export button, so it also serves as the starting look.
        if (exportId == null || !tryCollectExportFlow(exportId)) {
            currentExportId = null
            renderState(binding, ExportFailedState)
        }
    }

    /** Follows the export [exportId]'s progress; false when the exporter has no such export. */
    fun tryCollectExportFlow(exportId: String): Boolean {
        // flows is keyed by export id; a missing entry returns false before anything is launched.
        val progress = viewModel.trelloBoardExporter.flows[exportId] ?: return false
        viewLifecycleOwner.lifecycleScope.launch {
            // LOADING becomes an exporting state with an empty Progress, and success keeps only
            // the distinct board ids, so boardIds {a→x, b→x} gives {x}.
            progress.map { state ->
                when (state) {
                    is Progress -> ExportingState(state)
                    ExportIdleState.LOADING -> ExportingState(Progress(emptyMap()))
                    is TrelloExportSuccess -> ExportDoneState(state.boardIds.values.toSet())
                    else -> ExportFailedState
                }
            }.collect { renderState(binding, it) }
        }
        // True as soon as collection is launched, not when it ends.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A completed export closes the export screen that opened this one.
        if (exportDone) resultCallbacks(ExportResult.COMPLETE)
    }

    private var exportDone = false

    internal fun renderState(binding: FragmentTrelloExportBinding, state: ExportState) {
        exportDone = state is ExportDoneState
        val exporting = state is ExportingState
        val done = state is ExportDoneState
        // Clearing the id keeps a later onSaveInstanceState from storing an export that can't be
        // resumed.
        if (state === ExportFailedState) currentExportId = null
        // The team picker and export button show only when neither exporting nor done.
        binding.team.isVisible = !exporting && !done
        binding.exportButton.isVisible = !exporting && !done
        binding.trelloExportProgressBar.isVisible = exporting
        binding.cancelButton.isVisible = exporting
        binding.trelloExportOpen.isVisible = done
        when (state) {
            is ExportingState -> {
                // max is set before progress, since a ProgressBar clamps progress to its current
                // max; with 3 of 8 done the bar gets max 8 and progress 3, and the label is
                // formatted with 3 and 8.
                binding.trelloExportProgressBar.max = state.total
                binding.trelloExportProgressBar.progress = state.done
                binding.trelloExportStatus.text = getString(R.string.trelloExport_exporting_label, state.done, state.total)
            }
            is ExportDoneState -> {
                binding.trelloExportStatus.setText(R.string.trelloExport_done_label)
                // Each done render replaces the listener, which captures that state's board ids.
                binding.trelloExportOpen.setOnClickListener {
                    startActivity(ListCopy.createBoardIntent(requireActivity(), state.trelloBoardIds))
                    dismiss()
                }
            }
        }
    }

    private companion object {
        /**
         * Bundle key for currentExportId, read in onCreate and written in onSaveInstanceState.
         */
        const val EXPORT_ID = "trelloExport:exportId"
    }
}
