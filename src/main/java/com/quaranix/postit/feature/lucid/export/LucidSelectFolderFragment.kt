package com.quaranix.postit.feature.lucid.export

import android.app.PendingIntent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.animation.endJob
import app.callbacks.resultSink
import app.click.LifecycleClickListener
import app.ui2.ChildFragmentsHost
import app.coroutines.collectIn
import app.flow.ExportDone
import app.flow.ExportProgress
import app.flow.ExportState
import app.flow.Exporting
import app.flow.FoldersSuccess
import app.flow.Idle
import app.flow.LucidExportViewModel
import app.flow.LucidFolderAdapter
import app.image.ImageLoader
import app.lucid.LucidExportNavigator
import app.navigation.ExportResult
import app.support.dismissLinkFailure
import app.support.toIdSet
import app.transition.postponeTransition
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.appcompat.ui.SavedStateProperty
import com.google.android.gms.internal.measurement.applyInsetsMargin
import com.google.android.gms.internal.measurement.applyInsetsPadding
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportSelectFolderBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@AndroidEntryPoint
class LucidSelectFolderFragment : Hilt_LucidSelectFolderFragment(), ChildFragmentsHost {

    @Inject lateinit var lucidFolderNavigator: LucidExportNavigator
    @Inject lateinit var imageLoader: ImageLoader

    /**
     * The view model is scoped to the parent fragment, so its folders and exporter are shared with
     * the parent, not owned by this fragment.
     */
    private val viewModel: LucidExportViewModel by viewModels({ requireParentFragment() })
    private val binding by viewBinding(FragmentLucidExportSelectFolderBinding::bind)
    /**
     * Errors are shown through the parent's fragment manager under a fixed key, so the dialog
     * belongs to the parent.
     */
    private val errorResultSink = resultSink("dialog:lucidExport:error", this::getParentFragmentManager)

    private var state: ExportState = Idle

    private var currentExportId: String? by SavedStateProperty(1, BundleValueCodec.STRING)

    /**
     * The host is told a child view is visible only while an export is running or reporting
     * progress.
     */
    override fun hasVisibleChildFragment(): Boolean {
        return when (state) {
            Idle -> false
            Exporting -> true
            is ExportProgress -> true
            is ExportDone -> false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Makes sure the folder adapter is attached to the list
        folderAdapter
        // This always stores 0 and never the selected folder id.
        outState.putLong(STATE_FOLDER_ID, 0L)
    }

    override fun onStart() {
        super.onStart()
        // Error collection is tied to the started scope, so errors are only shown while the
        // fragment is started.
        viewModel.errors.collectIn(startedScope) { error ->
            errorResultSink.show(error)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        postponeTransition()

        binding.content.applyInsetsPadding(191, false)
        binding.list.applyInsetsPadding(239, false)
        binding.header.label.applyInsetsPadding(175, false)
        binding.secondaryButton.applyInsetsMargin(239)
        binding.primaryButton.applyInsetsMargin(175)
        binding.doneImage.applyInsetsMargin(175)
        binding.doneMessage.applyInsetsMargin(175)

        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_export -> startExport()
                R.id.action_done -> {
                    (parentFragment as LucidExportFragment).dismissLinkFailure(ExportResult.COMPLETE)
                    true
                }
                else -> false
            }
        }
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        binding.toolbar.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }
        binding.toolbar.inflateMenu(R.menu.menu_lucid_export)

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.folders.collect { applyFolders(it) }
        }
        viewModel.loadFolders()

        // A saved export id means an export was started before the view was recreated. The
        // fragment reattaches to that export's flow instead of showing the idle folder list.
        val exportId = currentExportId
        if (exportId == null) {
            viewLifecycleOwner.lifecycleScope.launch {
                renderState(binding, state)
            }
            return
        }
        // The exporter no longer knows the saved id, so there is no progress to show, and the
        // parent dialog is closed as complete.
        if (!observeExport(exportId)) {
            (parentFragment as LucidExportFragment).dismissLinkFailure(ExportResult.COMPLETE)
        }
    }

    /**
     * The adapter is created lazily on first access and then reused from the list. Reading this
     * property is enough to attach it.
     */
    private val folderAdapter: LucidFolderAdapter
        get() = binding.list.adapter as LucidFolderAdapter?
            ?: LucidFolderAdapter(
                binding.list.context,
                imageLoader,
                viewLifecycleOwner.lifecycle
            ).also { binding.list.adapter = it }

    private suspend fun applyFolders(folders: FoldersSuccess) {
        val adapter = folderAdapter
        val list = folders.folders
        adapter.folders = list
        // A selection that is missing from the new list, including a null selection, is replaced
        // by the first folder, or by null when the list is empty.
        if (!list.contains(adapter.selectedFolder)) {
            adapter.selectedFolder = list.firstOrNull()
        }
        adapter.notifyDataSetChanged()
        // This repeats the fallback above using the getter. When the list is non-empty, a null
        // selection becomes the first folder.
        folderAdapter.selectedFolder = folderAdapter.selectedFolder ?: list.firstOrNull()
        renderState(binding, state)
        // The postponed enter transition starts only after one frame has drawn the folders, so the
        // list is not empty while entering.
        awaitFrame()
        startPostponedEnterTransition()
    }

    private fun observeExport(id: String): Boolean {
        val exportFlow = viewModel.exporter.observe(id) ?: return false

        viewLifecycleOwner.lifecycleScope.launch {
            exportFlow.collect { renderState(binding, it) }
        }
        return true
    }

    fun startExport(): Boolean {
        // Only one export may run per fragment instance. Exporting also needs a selected folder;
        // with an empty folder list, nothing starts and the menu click reports it as unhandled.
        if (currentExportId != null || folderAdapter.selectedFolder == null) {
            return false
        }
        val viewModel = viewModel
        val noteIds = viewModel.selectedNoteIds.toIdSet()
        val launchIntent = viewModel.context.packageManager
            .getLaunchIntentForPackage(viewModel.context.packageName)!!
        val intent = launchIntent.setPackage(null)
        val pendingIntent = PendingIntent.getActivity(
            viewModel.context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val exportId = viewModel.exporter.startExport(noteIds, pendingIntent)
        // The id is stored in saved state before observing, so a recreated fragment can resume
        // watching this export.
        currentExportId = exportId
        // The id was just returned by the exporter, so observing it is expected to succeed. A
        // false result fails this check.
        check(observeExport(exportId))
        return true
    }

    private suspend fun renderState(binding: FragmentLucidExportSelectFolderBinding, newState: ExportState) {
        val root = binding.root
        val toolbar = binding.toolbar
        // Progress updates between two exporting states are not animated
        val transitionEnd: Job? = if (root.isLaidOut && (newState !is ExportProgress || state !is ExportProgress)) {
            val transition = AutoTransition()
            transition.excludeTarget(toolbar, true)
            val end = transition.endJob()
            TransitionManager.beginDelayedTransition(root, transition)
            end
        } else {
            null
        }
        val exportFragment = parentFragment as LucidExportFragment

        when (newState) {
            Idle -> {
                root.keepScreenOn = false
                exportFragment.isCancelable = true
                binding.run {
                    list.visibility = View.VISIBLE
                    emptyText.visibility = if (folderAdapter.itemCount == 0) View.VISIBLE else View.INVISIBLE
                    toolbar.showMenuItemEnabled(R.id.action_export, folderAdapter.selectedFolder != null, true)
                    toolbar.showMenuItemEnabled(R.id.action_done, false, false)
                    progressBar.visibility = View.INVISIBLE
                    header.label.visibility = View.VISIBLE
                    doneMessage.visibility = View.INVISIBLE
                    doneImage.visibility = View.INVISIBLE
                    primaryButton.visibility = View.INVISIBLE
                    secondaryButton.visibility = View.INVISIBLE
                }
            }
            Exporting -> {
                root.keepScreenOn = true
                // The dialog cannot be cancelled while exporting. In the ExportProgress branch,
                // isCancelable is left as the Exporting branch set it.
                exportFragment.isCancelable = false
                binding.run {
                    list.visibility = View.INVISIBLE
                    emptyText.visibility = View.INVISIBLE
                    header.label.visibility = View.INVISIBLE
                    titleText.setText(R.string.lucidExport_exporting_title)
                    toolbar.showMenuItemEnabled(R.id.action_export, false, false)
                    toolbar.showMenuItemEnabled(R.id.action_done, false, false)
                    progressBar.visibility = View.VISIBLE
                    doneMessage.visibility = View.INVISIBLE
                    doneImage.visibility = View.INVISIBLE
                    primaryButton.visibility = View.INVISIBLE
                    secondaryButton.visibility = View.INVISIBLE
                }
            }
            is ExportDone -> {
                root.keepScreenOn = false
                exportFragment.isCancelable = true
                binding.run {
                    list.visibility = View.INVISIBLE
                    emptyText.visibility = View.INVISIBLE
                    progressBar.visibility = View.INVISIBLE
                    header.label.visibility = View.INVISIBLE
                    toolbar.showMenuItemEnabled(R.id.action_export, false, false)
                    toolbar.showMenuItemEnabled(R.id.action_done, true, true)
                    titleText.setText(R.string.lucidExport_notesExported_title)
                    // Removing the navigation icon after completion leaves Done as the only way
                    // out.
                    toolbar.navigationIcon = null
                    doneMessage.visibility = View.VISIBLE
                    doneImage.visibility = View.VISIBLE
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.setOnClickListener(
                        LifecycleClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                            viewModel.openExport(primaryButton.context, newState)
                        }
                    )
                    secondaryButton.visibility = View.VISIBLE
                    secondaryButton.setOnClickListener(
                        LifecycleClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                            viewModel.shareExport(secondaryButton.context, newState)
                        }
                    )
                }
                // The view model is told the export finished each time an ExportDone state is
                // rendered.
                viewModel.onExportFinished()
            }
            is ExportProgress -> {
                root.keepScreenOn = true
                binding.run {
                    list.visibility = View.INVISIBLE
                    emptyText.visibility = View.INVISIBLE
                    header.label.visibility = View.INVISIBLE
                    titleText.setText(R.string.lucidExport_exporting_title)
                    toolbar.showMenuItemEnabled(R.id.action_export, false, false)
                    toolbar.showMenuItemEnabled(R.id.action_done, false, false)
                    progressBar.visibility = View.VISIBLE
                    doneMessage.visibility = View.INVISIBLE
                    doneImage.visibility = View.INVISIBLE
                    primaryButton.visibility = View.INVISIBLE
                    secondaryButton.visibility = View.INVISIBLE
                }
            }
        }
        // The state field is updated only after the views reflect newState. The transition check
        // above reads it as the previous state, so assigning it earlier would stop ExportProgress
        // to ExportProgress from being detected.
        state = newState
        // Give the running transition up to 500 ms to finish
        withTimeoutOrNull(500.milliseconds) {
            transitionEnd?.join()
        }
    }

    private fun MaterialToolbar.showMenuItemEnabled(action: Int, enabled: Boolean, visible: Boolean) {
        menu.findItem(action).run {
            isEnabled = enabled
            isVisible = visible
        }
    }

    companion object {
        private const val STATE_FOLDER_ID: String = "LucidSelectFolderFragment:selectedFolderId"
    }
}
