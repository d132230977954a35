package com.quaranix.postit.feature.trello.export

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.core.view.isInvisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import clicks.LifecycleClickListener
import com.melsanor.apputils.appcompat.ui.stringArgument
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.TrelloAuthenticationContract
import com.quaranix.postit.feature.trello.databinding.FragmentTrelloExportBinding
import dagger.hilt.android.AndroidEntryPoint
import dialogcontent.withContent
import dialogs.registerDialog
import dialogs.registerErrorDialog
import exportflow.ExportRequest
import exportflow.ExportResult
import exportui.BoardPagerAdapter
import exportui.ExportViewState
import app.trello.export.TrelloExportViewModel
import exportui.WorkspaceAdapter
import formatting.applyFractionDigits
import fragments.DialogContent
import fragments.registerForResult
import fragments.viewBinding
import images.BoardImageLoader
import java.math.RoundingMode
import java.text.NumberFormat
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.exportRequest
import navigation.finishExport
import app.animation2.DigitSpan

@AndroidEntryPoint
class TrelloExportFragment : Hilt_TrelloExportFragment() {

    @Inject
    lateinit var imageLoader: BoardImageLoader

    @Inject
    lateinit var trelloAuthContract: TrelloAuthenticationContract

    // The view model is created as soon as the fragment is created.
    private val viewModel: TrelloExportViewModel by viewModels<TrelloExportViewModel>().also { viewModelLazy ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    private val binding by viewBinding(FragmentTrelloExportBinding::bind)

    /**
     * Registered as a property so the launcher exists before the fragment is started, as result
     * registration requires.
     */
    private val trelloAuthLauncher = registerForResult(::trelloAuthContract) { result ->
        viewModel.onTrelloAuthenticated(result)
    }

    private val invalidTokenDialog = registerDialog(
        "dialog:trello:invalidAccessToken",
        "dialog:trello:invalidAccessToken",
    ) { trelloAuthLauncher.launch(Unit) }.withContent(
        DialogContent().apply {
            title(R.string.trelloExport_loggedOutError_title)
            message(R.string.trelloExport_loggedOutError_text)
            positiveAction(R.string.trelloExport_linkAccount_action)
        }
    )

    private val errorDialog = registerErrorDialog("dialog:trelloExport:error", ::getParentFragmentManager)

    // Percentage text, reused between progress updates.
    private val progressText: SpannableStringBuilder = SpannableStringBuilder("").apply {
        setSpan(DigitSpan(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    /**
     * Completed on the first workspace list, holding the started step until the content has
     * loaded.
     */
    private val contentReady = Job()

    private var state: ExportViewState = ExportViewState.Export

    private val currentExportId: String? by stringArgument()

    /**
     * Rounding down keeps the label from showing 100% before every item is done, e.g. 199 of 200
     * shows 99%, not 100%.
     */
    private val percentFormat = NumberFormat.getPercentInstance().apply {
        roundingMode = RoundingMode.DOWN
    }

    /**
     * Created lazily and stored on the pager, so later calls reuse the same adapter for this view.
     */
    private fun boardAdapter(): BoardPagerAdapter =
        binding.boardPager.adapter as BoardPagerAdapter?
            ?: BoardPagerAdapter(
                binding.boardPager.context,
                imageLoader,
                viewLifecycleOwner.lifecycleScope,
            ).also { binding.boardPager.adapter = it }

    private fun workspaceAdapter(): WorkspaceAdapter =
        binding.workspaceDropdown.adapter as WorkspaceAdapter?
            ?: WorkspaceAdapter(binding.workspaceDropdown.context).also {
                binding.workspaceDropdown.setAdapter(it)
            }

    /**
     * Suspends until contentReady completes, which happens only once workspaces have been emitted.
     */
    override suspend fun onStartedSuspend() {
        contentReady.join()
    }

    /**
     * With an export id and no completed export, back restarts the export with that id and
     * consumes the press.
     */
    override fun handleBackPress(): Boolean {
        currentExportId
            ?.takeIf { state !is ExportViewState.Completed }
            ?.let {
                viewModel.startExport(it)
                return true
            }
        return super.handleBackPress()
    }

    // Follows an export that is already running, if there is one.
    private fun observeExport(exportId: String): Boolean {
        // Returns false when the exporter has no progress for this id.
        val progress = viewModel.exporter.exportProgress(exportId) ?: return false
        viewLifecycleOwner.lifecycleScope.launch {
            progress.collect { renderState(binding, it) }
        }
        return true
    }

    private fun renderState(binding: FragmentTrelloExportBinding, next: ExportViewState) {
        // Exporting-to-Exporting updates skip the transition so frequent progress ticks do not
        // restart the animation; nothing animates before the first layout.
        val animate = binding.container.isLaidOut &&
            (next !is ExportViewState.Exporting || state !is ExportViewState.Exporting)
        if (animate) {
            TransitionManager.beginDelayedTransition(binding.container, null)
        }

        when (next) {
            ExportViewState.Export -> {
                binding.container.keepScreenOn = false
                setNavigationEnabled(true)

                binding.newBoardTitle.isInvisible = false
                binding.boardPager.isInvisible = false
                // The page indicator is only useful with more than one board.
                binding.pagerIndicator.isInvisible = (exportRequest() as ExportRequest).boards.size <= 1
                // Exactly one of dropdown and empty text shows, depending on whether any
                // workspaces have loaded.
                binding.workspaceDropdown.isInvisible = workspaceAdapter().isEmpty()
                binding.workspaceEmptyText.isInvisible = !workspaceAdapter().isEmpty()
                binding.exportButton.isInvisible = false

                binding.exportingTitle.isInvisible = true
                binding.trelloExportProgressBar.isInvisible = true
                binding.preparingText.isInvisible = true
                binding.trelloExportProgressText.isInvisible = true
                binding.cancelButton.isInvisible = true

                binding.boardCreatedTitle.isInvisible = true
                binding.boardInTrelloText.isInvisible = true
                binding.trelloExportClose.isInvisible = true
            }

            ExportViewState.Failed -> {
                // Failed shows the indeterminate preparing layout with cancel, keeping the screen
                // on and navigation disabled.
                binding.container.keepScreenOn = true
                setNavigationEnabled(false)

                binding.newBoardTitle.isInvisible = true
                binding.boardPager.isInvisible = true
                binding.pagerIndicator.isInvisible = true
                binding.workspaceDropdown.isInvisible = true
                binding.workspaceEmptyText.isInvisible = true
                binding.exportButton.isInvisible = true

                binding.exportingTitle.isInvisible = false
                binding.trelloExportProgressBar.isInvisible = false
                binding.trelloExportProgressBar.progress = 0F
                binding.trelloExportProgressBar.isChecked = false
                binding.trelloExportProgressBar.isIndeterminate = true
                binding.preparingText.isInvisible = false
                binding.trelloExportProgressText.isInvisible = true
                binding.cancelButton.isInvisible = false

                binding.boardCreatedTitle.isInvisible = true
                binding.boardInTrelloText.isInvisible = true
                binding.trelloExportClose.isInvisible = true
            }

            is ExportViewState.Exporting -> {
                binding.container.keepScreenOn = true

                binding.newBoardTitle.isInvisible = true
                binding.boardPager.isInvisible = true
                binding.pagerIndicator.isInvisible = true
                binding.workspaceDropdown.isInvisible = true
                binding.workspaceEmptyText.isInvisible = true
                binding.exportButton.isInvisible = true

                binding.exportingTitle.isInvisible = false
                binding.trelloExportProgressBar.isInvisible = false
                // A total of zero gives NaN here, since the division is in floats.
                binding.trelloExportProgressBar.progress = next.done.toFloat() / next.total
                binding.trelloExportProgressBar.isChecked = false
                binding.trelloExportProgressBar.isIndeterminate = false
                binding.preparingText.isInvisible = true
                binding.trelloExportProgressText.isInvisible = false

                // For the Exporting state, we need to keep the text in sync.
                percentFormat.applyFractionDigits(next.total)
                // Replacing the contents of the same builder keeps its span instead of building
                // new text on each update.
                progressText.replace(
                    0,
                    progressText.length,
                    percentFormat.format(next.done.toFloat() / next.total),
                )
                binding.trelloExportProgressText.text = progressText
                binding.cancelButton.isInvisible = false

                binding.boardCreatedTitle.isInvisible = true
                binding.boardInTrelloText.isInvisible = true
                binding.trelloExportClose.isInvisible = true
            }

            is ExportViewState.Completed -> {
                binding.container.keepScreenOn = false
                setNavigationEnabled(true)

                binding.newBoardTitle.isInvisible = true
                binding.boardPager.isInvisible = true
                binding.pagerIndicator.isInvisible = true
                binding.workspaceDropdown.isInvisible = true
                binding.workspaceEmptyText.isInvisible = true
                binding.exportButton.isInvisible = true

                binding.exportingTitle.isInvisible = true
                binding.trelloExportProgressBar.isInvisible = false
                binding.trelloExportProgressBar.progress = 1F
                binding.trelloExportProgressBar.isChecked = true
                binding.trelloExportProgressBar.isIndeterminate = false
                binding.preparingText.isInvisible = true
                binding.trelloExportProgressText.isInvisible = true
                binding.cancelButton.isInvisible = true

                binding.boardCreatedTitle.isInvisible = false
                binding.boardInTrelloText.isInvisible = false
                binding.trelloExportClose.isInvisible = false
                // The listener is set on each Completed render so it opens the board from the
                // latest state.
                binding.trelloExportClose.setOnClickListener(
                    LifecycleClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                        viewModel.openBoard(next)
                    }
                )
            }
        }
        // Stored after the views are updated, so the animation check above compares with the
        // previous state.
        state = next
    }

    /**
     * True while the export is failed or running, false on the board picker and after completion.
     */
    override fun hasVisibleChildFragment(): Boolean = when (state) {
        ExportViewState.Export -> false
        ExportViewState.Failed -> true
        is ExportViewState.Exporting -> true
        is ExportViewState.Completed -> false
    }

    override fun onDestroy() {
        super.onDestroy()
        // A completed export still reports its result when the fragment is destroyed.
        if (state is ExportViewState.Completed) finishExport(ExportResult.COMPLETE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All titles use the board count for plural forms.
        binding.newBoardTitle.text = resources.getQuantityText(
            R.plurals.trelloExport_newBoard_title,
            (exportRequest() as ExportRequest).boards.size,
        )
        binding.exportingTitle.text = resources.getQuantityText(
            R.plurals.trelloExport_exporting_title,
            (exportRequest() as ExportRequest).boards.size,
        )
        binding.boardCreatedTitle.text = resources.getQuantityText(
            R.plurals.trelloExport_boardCreated_title,
            (exportRequest() as ExportRequest).boards.size,
        )
        binding.boardInTrelloText.text = resources.getQuantityText(
            R.plurals.trelloExport_boardInTrello_text,
            (exportRequest() as ExportRequest).boards.size,
        )

        binding.pagerIndicator.attachToPager(binding.boardPager)

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.boards.collect { boardAdapter().submitList(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.teams.collect {
                workspaceAdapter().submit(it)
                // Calling complete again after the first emission has no effect.
                contentReady.complete()
            }
        }
        // Scoped to the fragment lifecycle, not the view, and collected only while started so
        // dialogs are not shown in the background.
        lifecycleScope.launchWhenStarted {
            viewModel.errors.collect { error ->
                if (error.invalidAccessToken) invalidTokenDialog.show() else errorDialog.show()
            }
        }

        val exportButton = binding.exportButton
        exportButton.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED) {
                viewModel.export()
            }
        )
        val cancelButton = binding.cancelButton
        cancelButton.setOnClickListener(
            LifecycleClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                viewModel.cancelExport()
            }
        )

        val exportId = currentExportId
        // With no export id the saved state is rendered directly; otherwise the display follows
        // the running export's progress.
        if (exportId == null) {
            renderState(binding, state)
            return
        }
        // An export id with no progress to follow ends the flow as complete.
        if (!observeExport(exportId)) {
            finishExport(ExportResult.COMPLETE)
        }
    }
}
