package com.quaranix.postit.feature.miro.export

import alerts.withAlert
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import clicks.LaunchOnClickListener
import com.melsanor.apputils.appcompat.ui.d_2
import com.melsanor.apputils.appcompat.ui.o_2
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.contracts.MiroAuthenticationContract
import com.quaranix.postit.feature.miro.databinding.FragmentMiroExportSelectTeamBinding
import com.quaranix.postit.persistence.accounts.Accounts
import commonui.AlertDialogSpec
import app.ui2.ChildFragmentsHost
import commonui.registerForLazyActivityResult
import dagger.hilt.android.AndroidEntryPoint
import data.MiroRepository
import dialogs.dialog
import dialogs.resultDialog
import images.ImageLoader
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.miro.export.ExportState
import app.miro.export.MiroExportViewModel
import miroexport.TeamAdapter
import navigation.finishExport
import results.MiroExportResult
import app.shape.MathUtils
import transitions.endDeferred

@AndroidEntryPoint
class MiroSelectTeamFragment :
    BaseFragment(R.layout.fragment_miro_export_select_team),
    ChildFragmentsHost {

    @Inject
    lateinit var miroRepository: MiroRepository

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var miroAuthContract: MiroAuthenticationContract

    val viewModel: MiroExportViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    val binding by viewBinding(FragmentMiroExportSelectTeamBinding::bind)

    // The contract is injected, so it is only looked up when the launcher needs it
    val miroAuthLauncher = registerForLazyActivityResult(this::miroAuthContract) { linked: Boolean ->
        if (linked) startExport()
    }

    val loggedOutDialog = resultDialog(
        "dialog:miro:invalidAccessToken",
        "dialog:miro:invalidAccessToken"
    ) {
        // After linking succeeds, the launcher callback starts the export again.
        miroAuthLauncher.launch(null)
    }.withAlert(
        AlertDialogSpec().apply {
            title(R.string.miroExport_loggedOutError_title)
            message(R.string.miroExport_loggedOutError_text)
            positiveButton(R.string.miroExport_linkAccount_action)
        }
    )

    val errorDialog = dialog("dialog:miroExport:error", this::getParentFragmentManager)

    var exportState: ExportState = ExportState.Idle

    var currentExportId: String? by o_2(1, d_2.r)

    // Created on first use and kept as the list's adapter
    val teamAdapter: TeamAdapter
        get() = binding.list.adapter as TeamAdapter?
            ?: TeamAdapter(
                binding.list.context,
                imageLoader,
                viewLifecycleOwner.lifecycle
            ) {
                // The export action follows the selection, enabled only while a team is chosen.
                binding.toolbar.menu.findItem(R.id.action_export).isEnabled =
                    teamAdapter.selectedTeam != null
            }.also { binding.list.adapter = it }

    /**
     * Reports a busy child only while an export is starting or running.
     */
    override fun hasVisibleChildFragment(): Boolean = when (exportState) {
        ExportState.Idle -> false
        ExportState.Starting -> true
        is ExportState.Exporting -> true
        is ExportState.Done -> false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so the selection can be restored once the team list is submitted again; null when
        // nothing is selected.
        outState.putParcelable(KEY_SELECTED_TEAM_ID, teamAdapter.selectedTeam?.id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MathUtils.applyFragmentTransitions(this)
        // Entry waits for the first layout, up to 200 ms, so the transition does not start against
        // an empty list.
        postponeEnterTransition(200, TimeUnit.MILLISECONDS)

        h4_2.b0(binding.appBar, 191, false)
        h4_2.b0(binding.list, 239, false)
        h4_2.b0(binding.footer.hint, 175, false)
        h4_2.a0(binding.shareBoardButton, 239)
        h4_2.a0(binding.openBoardButton, 175)
        h4_2.a0(binding.doneMessage, 175)
        h4_2.a0(binding.doneIllustration, 175)

        binding.toolbar.run {
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_export -> startExport()
                    R.id.action_done -> {
                        (parentFragment as MiroExportFragment).finishExport(MiroExportResult.COMPLETE)
                        true
                    }
                    else -> false
                }
            }
            // Set before the menu is inflated; the Done state clears it again.
            navigationIcon = AppCompatResources.getDrawable(context, R.drawable.ic_close_24dp)
            setNavigationOnClickListener { (parentFragment as MiroExportFragment).dismiss() }

            inflateMenu(R.menu.menu_miro_export)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collected on the view lifecycle, so updates stop when the view is destroyed and
            // never touch a stale binding.
            viewModel.state.collect {
                updateUiState(binding, it)
            }
        }

        // Runs on the fragment lifecycle, not the view's; the saved team id is read once and
        // reapplied on each team list so the selection survives recreation.
        lifecycleScope.launchWhenStarted {
            val selectedTeamId =
                savedInstanceState?.getParcelable<Accounts.Miro.ID>(KEY_SELECTED_TEAM_ID)
            viewModel.teams.collect { teamAdapter.submitTeams(it, selectedTeamId) }
        }

        // A saved export id means an export was already started before recreation; it is observed
        // again instead of loading teams.
        val exportId = currentExportId

        if (exportId == null) {
            // Teams are loaded only when no export is in progress.
            viewLifecycleOwner.lifecycleScope.launch { viewModel.loadTeams() }
            return
        }
        // When the view model no longer has progress for the saved id, the export is treated as
        // finished and the flow completes.
        if (!observeExport(exportId)) {
            (parentFragment as MiroExportFragment).finishExport(MiroExportResult.COMPLETE)
        }
    }

    /**
     * Returns false when the view model has no progress for this id; otherwise progress is
     * forwarded to the view model for as long as the view exists.
     */
    fun observeExport(exportId: String): Boolean {
        val progress = viewModel.exportProgress(exportId) ?: return false
        viewLifecycleOwner.lifecycleScope.launch {
            progress.collect { viewModel.onExportProgress(it) }
        }
        return true
    }

    /**
     * Only one export per fragment: once an id is stored, further taps do nothing and return
     * false. Also returns false when no team is selected.
     */
    fun startExport(): Boolean {
        if (currentExportId == null) {
            val team = teamAdapter.selectedTeam
            if (team != null) {
                // The id is stored before observing so that it survives recreation even if the
                // view goes away mid-export.
                val exportId = viewModel.startExport(team.id)
                currentExportId = exportId
                // A freshly started export must have progress to observe, so a false result here
                // fails fast.
                check(observeExport(exportId))
                return true
            }
        }
        return false
    }

    suspend fun updateUiState(
        binding: FragmentMiroExportSelectTeamBinding,
        exportState: ExportState
    ): Unit? {
        binding.run {
            val transitionEnd = if (root.isLaidOut &&
                (exportState !is ExportState.Exporting ||
                    this@MiroSelectTeamFragment.exportState !is ExportState.Exporting)
            ) {
                val transition = AutoTransition()
                transition.excludeTarget(toolbar, true)
                transition.endDeferred().also {
                    TransitionManager.beginDelayedTransition(root, transition)
                }
            } else {
                null
            }

            val parent = parentFragment as MiroExportFragment
            when (exportState) {
                ExportState.Idle -> {
                    root.keepScreenOn = false
                    parent.setBusy(true)
                    // Read before the list is shown so the empty state reflects the current
                    // adapter contents.
                    val isListEmpty = teamAdapter.itemCount == 0
                    list.isVisible = true
                    emptyState.isInvisible = !isListEmpty
                    toolbar.menu.findItem(R.id.action_export).isEnabled =
                        teamAdapter.selectedTeam != null
                    toolbar.menu.findItem(R.id.action_export).isVisible = true
                    toolbar.menu.findItem(R.id.action_done).isEnabled = false
                    toolbar.menu.findItem(R.id.action_done).isVisible = false
                    syncBar.isInvisible = true
                    footer.hint.isVisible = true
                    doneIllustration.isInvisible = true
                    doneMessage.isInvisible = true
                    openBoardButton.isInvisible = true
                    shareBoardButton.isInvisible = true
                }
                ExportState.Starting -> {
                    // The screen stays on while the export runs, from Starting through Exporting,
                    // and is released on Idle and Done.
                    root.keepScreenOn = true

                    parent.setBusy(false)
                    list.isInvisible = true
                    emptyState.isInvisible = true
                    footer.hint.isInvisible = true
                    title.setText(R.string.miroExport_exporting_title)
                    toolbar.menu.findItem(R.id.action_export).isEnabled = false
                    toolbar.menu.findItem(R.id.action_export).isVisible = false
                    toolbar.menu.findItem(R.id.action_done).isEnabled = false
                    toolbar.menu.findItem(R.id.action_done).isVisible = false
                    syncBar.isVisible = true
                    doneIllustration.isInvisible = true
                    doneMessage.isInvisible = true
                    openBoardButton.isInvisible = true
                    shareBoardButton.isInvisible = true
                }
                is ExportState.Exporting -> {
                    root.keepScreenOn = true

                    list.isInvisible = true
                    emptyState.isInvisible = true
                    footer.hint.isInvisible = true
                    title.setText(R.string.miroExport_exporting_title)
                    toolbar.menu.findItem(R.id.action_export).isEnabled = false
                    toolbar.menu.findItem(R.id.action_export).isVisible = false
                    toolbar.menu.findItem(R.id.action_done).isEnabled = false
                    toolbar.menu.findItem(R.id.action_done).isVisible = false
                    syncBar.isVisible = true
                    doneIllustration.isInvisible = true
                    doneMessage.isInvisible = true
                    openBoardButton.isInvisible = true
                    shareBoardButton.isInvisible = true
                }
                is ExportState.Done -> {
                    root.keepScreenOn = false

                    parent.setBusy(true)
                    list.isInvisible = true
                    emptyState.isInvisible = true
                    syncBar.isInvisible = true
                    footer.hint.isInvisible = true
                    toolbar.menu.findItem(R.id.action_export).isEnabled = false
                    toolbar.menu.findItem(R.id.action_export).isVisible = false
                    toolbar.menu.findItem(R.id.action_done).isEnabled = true
                    toolbar.menu.findItem(R.id.action_done).isVisible = true

                    title.setText(R.string.miroExport_notesExported_title)
                    // Removing the close icon leaves the Done action as the only way out of a
                    // finished export.
                    toolbar.navigationIcon = null
                    doneIllustration.isVisible = true
                    doneMessage.isVisible = true
                    openBoardButton.isVisible = true
                    // Clicks run only while the view is at least started, so board actions never
                    // fire on a stopped screen.
                    openBoardButton.setOnClickListener(
                        LaunchOnClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                            viewModel.openBoard(openBoardButton, exportState)
                        }
                    )
                    shareBoardButton.isVisible = true
                    shareBoardButton.setOnClickListener(
                        LaunchOnClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                            viewModel.shareBoard(shareBoardButton, exportState)
                        }
                    )
                    // Called on every Done update, including one replayed after recreation.
                    viewModel.onExportCompleted()
                }
            }
            // Stored only after the when block, so the transition check above compares the new
            // state with the previous one.
            this@MiroSelectTeamFragment.exportState = exportState

            // Give a running layout transition a short while to finish
            return withTimeoutOrNull(500.milliseconds) { transitionEnd?.join() }
        }
    }

    companion object {
        /**
         * Prefixed with the class name so the key cannot clash with other entries in the same
         * bundle.
         */
        private const val KEY_SELECTED_TEAM_ID = "MiroSelectTeamFragment:selectedTeamId"
    }
}
