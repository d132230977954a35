/*
 * Runs the last step of the export dialog: it fills a folder list from the view model shared with
 * the parent fragment, shows the board summary, and starts and watches an export whose progress
 * flow is looked up by id. Folder loads and export emissions both end in renderState, which sorts
 * the state into exporting, done or idle and sets visibility, menu items, title and cancelability
 * from that. The export id is kept through BundleValueCodec, so onViewCreated can reattach to the
 * running flow; if the exporter no longer has a flow for that id, the screen falls back to idle.
 * The parent fragment is cast to LucidExportFragment in several places, so it must be one.
 */
package com.quaranix.postit.feature.lucid.export

import android.app.PendingIntent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.export2.ExportComplete
import app.export2.ExportFailed
import app.export2.ExportIdleState
import app.export2.ExportState
import app.flow.Done
import app.flow.Exporting
import app.flow.FoldersSuccess
import app.flow.LucidExportViewModel
import app.flow.LucidFolder
import app.flow.LucidFolderAdapter
import app.navigation.ExportResult
import app.sync.ImageProcessor
import app.ui.summary.showBoard
import app.ui2.ChildFragmentsHost
import app.ui2.viewBinding
import boards.Progress
import coil.ImageLoader
import com.google.android.material.appbar.MaterialToolbar
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportSelectFolderBinding
import exporting.ExportedBoard
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The last step of the Lucid export: shows the folder the document goes to, exports the board
 * through LucidExportService, follows its progress, and offers to open or share the link.
 */
class LucidSelectFolderFragment : Hilt_LucidSelectFolderFragment(), ChildFragmentsHost {

    /**
     * Must be set before onViewCreated, because the board summary drawing takes it as an argument.
     */
    lateinit var imageProcessor: ImageProcessor

    /**
     * Must be set before onViewCreated, which passes it to the folder adapter it builds.
     */
    lateinit var imageLoader: ImageLoader

    /**
     * The owner is the parent fragment, so this view model is the same instance the parent
     * fragment uses, not one private to this screen.
     */
    internal val viewModel: LucidExportViewModel by viewModels({ requireParentFragment() })
    private val bindingProperty = viewBinding(FragmentLucidExportSelectFolderBinding::inflate)
    internal val binding: FragmentLucidExportSelectFolderBinding get() = bindingProperty.getValue(this, ::binding)

    /** The export's state as the service reports it; null while no export was started. */
    internal var state: ExportState? = null

    /** The running export's id, kept across recreation; null while no export runs. */
    internal var currentExportId: String? by BundleValueCodec(1) { null }

    /**
     * Read from the list's adapter. It is null when no adapter is set or no folder is chosen,
     * which blocks startExport and disables the export menu item.
     */
    val selectedFolder: LucidFolder?
        get() = (binding.list.adapter as LucidFolderAdapter?)?.selectedFolder

    /**
     * Uses the same test that renderState uses for its exporting mode.
     */
    override fun hasVisibleChildFragment(): Boolean =
        state == ExportIdleState.LOADING || state is Exporting

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.inflateMenu(R.menu.menu_lucid_export)
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // The click is handled only when startExport actually starts an export.
                R.id.action_export -> startExport()
                // Reports completion to the parent fragment before closing the dialog.
                R.id.action_done -> {
                    val exportFragment = parentFragment as LucidExportFragment
                    exportFragment.handleLinkResult(ExportResult.COMPLETE)
                    exportFragment.dismiss()
                    true
                }
                else -> false
            }
        }
        binding.toolbar.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }
        binding.list.layoutManager = LinearLayoutManager(view.context)
        binding.list.adapter = LucidFolderAdapter(binding.list.context, imageLoader, viewLifecycleOwner.lifecycle)

        viewLifecycleOwner.lifecycleScope.launch {
            // filterNotNull skips the null value that stands for folders not yet loaded. The
            // collection is tied to the view lifecycle and ends when the view is destroyed.
            viewModel.folders.filterNotNull().collect { applyFolders(it) }
        }
        // This runs on every view creation, including after recreation.
        viewModel.loadFolders()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.latestBoardDetails.collect { (summary, notesWithText) ->
                // The board is gone: nothing is left to export.
                if (summary == null) return@collect (parentFragment as LucidExportFragment).run { handleLinkResult(ExportResult.COMPLETE); dismiss() }
                binding.summaryBinding.showBoard(summary, notesWithText, R.plurals.lucidExport_notesWithText_label, R.plurals.lucidExport_notesWithoutText_label, imageProcessor)
            }
        }

        // Resume path: if a saved id is present and boardsById still has its flow, the screen
        // follows that flow again. Otherwise the id is cleared and the idle screen is shown.
        val exportId = currentExportId
        if (exportId == null || !observeExport(exportId)) {
            currentExportId = null
            renderState(binding, null)
        }
    }

    /**
     * Keeps the current selection if it is still in the new list; otherwise the first folder is
     * selected, or null when the list is empty. It then re-renders with the current state so the
     * empty text and the export item follow the new list.
     */
    private fun applyFolders(folders: FoldersSuccess) {
        val adapter = binding.list.adapter as LucidFolderAdapter
        val list = folders.folders
        adapter.folders = list
        if (!list.contains(adapter.selectedFolder)) {
            adapter.selectedFolder = list.firstOrNull()
        }
        adapter.notifyDataSetChanged()
        renderState(binding, state)
    }

    /**
     * Returns false when the exporter has no flow for this id, and starts no collection in that
     * case.
     */
    private fun observeExport(id: String): Boolean {
        val exportFlow = viewModel.lucidBoardExporter.boardsById[id] ?: return false

        viewLifecycleOwner.lifecycleScope.launch {
            // The service's progress is this screen's Exporting, its end Done.
            @Suppress("UNCHECKED_CAST")
            exportFlow.collect { renderState(binding, when (it) {
                is Progress -> Exporting(it)
                is ExportComplete -> Done(it.createdBoards.values as Collection<ExportedBoard>)
                else -> it
            }) }
        }
        return true
    }

    /**
     * Refuses, returning false, while an export is already tracked, when no folder is selected, or
     * when no account with a user is selected.
     */
    fun startExport(): Boolean {
        if (currentExportId != null || selectedFolder == null) {
            return false
        }
        val user = viewModel.selectedAccount.value?.user ?: return false
        val exportId = viewModel.requestExportFlow(user.id)
        // The id is stored before observing, so a recreated fragment can resume watching this
        // export.
        currentExportId = exportId
        // check throws IllegalStateException if the exporter has no flow under the id that
        // requestExportFlow just returned.
        check(observeExport(exportId))
        return true
    }

    /**
     * LOADING and Exporting count as exporting, and Done counts as done. Any other value,
     * including null and ExportFailed, counts as idle. The state field is written last, so
     * hasVisibleChildFragment and applyFolders see the state that was just rendered.
     */
    private fun renderState(binding: FragmentLucidExportSelectFolderBinding, newState: ExportState?) {
        val root = binding.root
        val exportFragment = parentFragment as LucidExportFragment
        val exporting = newState == ExportIdleState.LOADING || newState is Exporting
        val done = newState is Done
        val idle = !exporting && !done
        // A failed or cancelled export may be started again.
        if (idle) currentExportId = null

        // Stops the screen from turning off during a long export.
        root.keepScreenOn = exporting
        // The dialog cannot be cancelled while exporting.
        exportFragment.isCancelable = !exporting
        binding.run {
            val itemCount = (list.adapter as LucidFolderAdapter).folders.size
            list.visibility = if (idle) View.VISIBLE else View.INVISIBLE
            emptyText.visibility = if (idle && itemCount == 0) View.VISIBLE else View.INVISIBLE
            // While idle the export item is shown, but it is enabled only when a folder is
            // selected. For example, after a failed export with an empty folder list the item is
            // visible but disabled.
            toolbar.showMenuItemEnabled(R.id.action_export, idle && selectedFolder != null, idle)
            toolbar.showMenuItemEnabled(R.id.action_done, done, done)
            progressBar.visibility = if (exporting) View.VISIBLE else View.INVISIBLE
            doneMessage.visibility = if (done) View.VISIBLE else View.INVISIBLE
            primaryButton.visibility = if (done) View.VISIBLE else View.INVISIBLE
            secondaryButton.visibility = if (done) View.VISIBLE else View.INVISIBLE
            when {
                exporting -> titleText.setText(R.string.lucidExport_exporting_title)
                done -> {
                    titleText.setText(R.string.lucidExport_notesExported_title)
                    // Removing the back arrow leaves the Done action as the way to close the
                    // screen.
                    toolbar.navigationIcon = null
                    initShareActionListener(root, (newState as Done).exportedBoards)
                }
                // A failed export says so above the folders, which may be exported to again.
                newState is ExportFailed -> titleText.setText(R.string.lucidExport_exportFailed_title)
                else -> titleText.setText(R.string.lucidExport_selectFolder_title)
            }
        }
        state = newState
    }

    /**
     * findItem returns null when the menu lacks the id. For that reason the menu is inflated in
     * onViewCreated before any call to renderState.
     */
    private fun MaterialToolbar.showMenuItemEnabled(action: Int, enabled: Boolean, visible: Boolean) {
        menu.findItem(action).run {
            isEnabled = enabled
            isVisible = visible
        }
    }
}
