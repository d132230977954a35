package com.quaranix.postit.feature.miro.export

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.export2.ExportComplete
import app.export2.ExportIdleState
import app.export2.Progress
import app.integration.miro.MiroAuthContract
import app.miro.export.BindingInflater
import app.miro.export.DoneState
import app.miro.export.ExportState
import app.miro.export.ExportingState
import app.miro.export.MiroExportViewModel
import app.miro.export.MiroTeamAdapter
import app.miro.export.MiroTeamsFailed
import app.miro.export.MiroTeamsLoaded
import app.miro.export.MiroTeamsOffline
import app.miro.export.SelectTeamCallback
import app.sync.ImageProcessor
import app.ui.list.DetailScreenBinding
import app.ui.summary.showBoard
import app.ui2.ImageTextConfig
import app.ui2.viewBinding
import app.util2.show
import coil.ImageLoader
import com.quaranix.postit.R
import com.quaranix.postit.persistence.accounts.Accounts
import dialogresult.dialogContractListener
import kotlinx.coroutines.launch

/**
 * The Miro export's team step: the board's summary, the teams of the linked Miro accounts (the
 * list's footer links another through the Miro sign-in), the export through MiroExportService with
 * its progress, then the exported board opened or its link shared.
 */
class MiroSelectTeamFragment : Hilt_MiroSelectTeamFragment() {
    lateinit var imageProcessor: ImageProcessor

    lateinit var imageLoader: ImageLoader

    lateinit var miroAuthContract: MiroAuthContract

    val viewModel: MiroExportViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val bindingProperty = viewBinding { inflater, parent, attach ->
        BindingInflater.INSTANCE.invoke(inflater, parent, attach) as DetailScreenBinding
    }
    val binding: DetailScreenBinding get() = bindingProperty.getValue(this, ::binding)

    private val callback = SelectTeamCallback(this)

    /** The Miro sign-in; its result links the account and lists its team. */
    val miroAuthLauncher = registerForActivityResult(object : ActivityResultContract<CustomTabsIntent?, Any?>() {
        override fun createIntent(context: Context, input: CustomTabsIntent?): Intent = miroAuthContract.createIntent(context, input)
        override fun parseResult(resultCode: Int, intent: Intent?): Any? = miroAuthContract.parseResult(resultCode, intent)
    }, callback)

    val errorDialog = dialogContractListener("dialog:miroExport:error")

    var exportState: ExportState = ExportState.Idle

    /** The running export's id, kept across recreation; null while none runs. */
    var currentExportId: String? = null

    val teamAdapter: MiroTeamAdapter
        get() = binding.list.adapter as MiroTeamAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentExportId = savedInstanceState?.getString(KEY_EXPORT_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_EXPORT_ID, currentExportId)
        // Saved so the selection can be restored once the teams are listed again.
        if (view != null) outState.putParcelable(KEY_SELECTED_TEAM_ID, teamAdapter.selectedTeam?.id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.list.adapter = MiroTeamAdapter(view.context, imageLoader, viewLifecycleOwner) { miroAuthLauncher.launch(null) }
        binding.toolbar.inflateMenu(R.menu.menu_miro_export)
        binding.toolbar.setOnMenuItemClickListener(callback)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        binding.toolbar.setNavigationOnClickListener { (parentFragment as MiroExportFragment).handleResult(app.navigation.ExportStatus.CANCELED) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.boardStateFlow.collect { (summary, notesWithText) ->
                // The board is gone: nothing left to export.
                if (summary == null) return@collect (parentFragment as MiroExportFragment).handleResult(app.navigation.ExportStatus.COMPLETE)
                binding.emptyState.showBoard(summary, notesWithText, R.plurals.miroExport_notesWithText_label, R.plurals.miroExport_notesWithoutText_label, imageProcessor)
            }
        }
        updateUiState(binding, exportState)
        val exportId = currentExportId
        // A saved export id means an export was started before recreation; it is followed again.
        // The teams are listed either way, to be chosen again if that export fails.
        if (exportId == null || !observeExport(exportId)) {
            currentExportId = null
        }
        viewLifecycleOwner.lifecycleScope.launch { loadTeams(savedInstanceState) }
    }

    /** Waits for the teams, lists them (the saved or else the first one chosen) or tells why they could not load. */
    suspend fun loadTeams(savedInstanceState: Bundle?) {
        when (val result = viewModel.teams.await()) {
            is MiroTeamsLoaded -> {
                @Suppress("DEPRECATION")
                val savedTeamId = savedInstanceState?.getParcelable<Accounts.Miro.ID>(KEY_SELECTED_TEAM_ID)
                result.teams.firstOrNull { it.id == savedTeamId }?.let { teamAdapter.selectedTeam = it }
                teamAdapter.teams = result.teams
                if (teamAdapter.selectedTeam !in result.teams) teamAdapter.selectedTeam = result.teams.firstOrNull()
                teamAdapter.notifyDataSetChanged()
            }
            MiroTeamsOffline -> errorDialog.show(ImageTextConfig().apply {
                setStartTextRes(R.string.common_noNetwork_title)
                setEndTextRes(R.string.common_noNetwork_text)
            })
            MiroTeamsFailed -> errorDialog.show(ImageTextConfig().apply {
                setStartTextRes(R.string.miroExport_profileLoadFailed_title)
                setEndTextRes(R.string.miroExport_profileLoadFailed_text)
            })
        }
        updateUiState(binding, exportState)
    }

    /** Starts the export to the chosen team; only one export per screen, and none without a team. */
    fun startExport(): Boolean {
        if (currentExportId != null) return false
        val team = teamAdapter.selectedTeam ?: return false
        val exportId = viewModel.startExportService(team.id)
        currentExportId = exportId
        check(observeExport(exportId))
        return true
    }

    /** Follows the export [exportId]'s progress; false when the exporter has no such export. */
    fun observeExport(exportId: String): Boolean {
        val progress = viewModel.miroBoardExporter.flows[exportId] ?: return false
        viewLifecycleOwner.lifecycleScope.launch {
            progress.collect { state ->
                when (state) {
                    ExportIdleState.LOADING -> updateUiState(binding, ExportState.Starting)
                    is Progress -> updateUiState(binding, ExportingState(state))
                    is ExportComplete -> updateUiState(binding, DoneState(state.createdBoards.values))
                    // A failed or cancelled export leaves the team to be chosen again.
                    else -> {
                        currentExportId = null
                        updateUiState(binding, ExportState.Idle)
                        errorDialog.show(ImageTextConfig().apply {
                            setStartTextRes(R.string.export_miroExportFailed_title)
                            setEndTextRes(R.string.miroExport_exportFailed_text)
                        })
                    }
                }
            }
        }
        return true
    }

    fun updateUiState(binding: DetailScreenBinding, exportState: ExportState) {
        this.exportState = exportState
        val idle = exportState === ExportState.Idle
        val done = exportState is DoneState
        val menu = binding.toolbar.menu
        binding.root.keepScreenOn = !idle && !done
        binding.list.isInvisible = !idle
        binding.emptyState.root.isInvisible = !idle
        binding.syncBar.isVisible = idle && !viewModel.teams.isCompleted
        binding.loadingBar.isVisible = !idle && !done
        binding.countText.isVisible = done
        binding.titleText.isVisible = done
        binding.primaryButton.isVisible = done
        binding.secondaryButton.isVisible = done
        menu.findItem(R.id.action_export).isVisible = idle
        menu.findItem(R.id.action_export).isEnabled = idle && teamAdapter.selectedTeam != null
        menu.findItem(R.id.action_done).isVisible = done
        when (exportState) {
            ExportState.Idle -> binding.subtitleText.setText(R.string.miroExport_selectTeam_title)
            ExportState.Starting -> binding.subtitleText.setText(R.string.miroExport_exporting_title)
            is ExportingState -> {
                binding.subtitleText.setText(R.string.miroExport_exporting_title)
                binding.loadingBar.max = exportState.total
                binding.loadingBar.progress = exportState.done
            }
            is DoneState -> {
                binding.subtitleText.setText(R.string.miroExport_notesExported_title)
                // A finished export is left through Done, not the close icon.
                binding.toolbar.navigationIcon = null
                val open = MiroExportClickHandler(binding.primaryButton, this, exportState, 0)
                binding.primaryButton.setOnClickListener { open(it) }
                val share = MiroExportClickHandler(binding.secondaryButton, this, exportState, 1)
                binding.secondaryButton.setOnClickListener { share(it) }
            }
        }
    }

    private companion object {
        const val KEY_SELECTED_TEAM_ID = "MiroSelectTeamFragment:selectedTeamId"
        const val KEY_EXPORT_ID = "MiroSelectTeamFragment:exportId"
    }
}
