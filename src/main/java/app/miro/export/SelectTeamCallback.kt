package app.miro.export

import android.view.MenuItem
import androidx.activity.result.b_2
import androidx.lifecycle.v0_2
import androidx.lifecycle.viewModelScope
import app.analytics.CanceledState
import app.analytics.ExportState
import app.menu.MenuItemClickCallback
import app.navigation.AuthCancelled
import app.navigation.AuthResult
import app.navigation.Authenticated
import app.navigation.ExportStatus
import app.navigation.MiroExportArgs
import app.view.ViewUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.launch

/**
 * Handles toolbar menu clicks and sign-in results for the team selection step.
 */
class SelectTeamCallback(
    val fragment: MiroSelectTeamFragment
) : MenuItemClickCallback, b_2 {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        val fragment = fragment
        if (itemId == R.id.action_export) {
            return fragment.startExport()
        }

        if (itemId == R.id.action_done) {
            val exportFragment = fragment.parentFragment as MiroExportFragment
            exportFragment.handleResult(ExportStatus.COMPLETE)
            return true
        }

        // Other menu items are left unconsumed.
        return false
    }

    override fun a(p1: Any?) {
        val result = p1 as AuthResult
        val fragment = fragment
        val exportFragment = fragment.parentFragment as MiroExportFragment
        if (result == AuthCancelled) {
            fragment.analytics.trackMiroLinking(CanceledState.Canceled, ExportState.Export)
            // Cancelling sign-in ends the export only while no team has been chosen. Otherwise the
            // user stays on this step.
            if (fragment.exportViewModel.selectedTeam == null) {
                exportFragment.handleResult(ExportStatus.CANCELED)
            }
            return
        }
        // Only AuthCancelled and Authenticated are expected, and any other result throws.
        if (result !is Authenticated) {
            throw NoWhenBranchMatchedException()
        }
        val args = ViewUtils.readArgs(exportFragment) as MiroExportArgs
        val authCode = result.authCode
        // The auth code is stored in the parent's arguments.
        ViewUtils.writeArgs(exportFragment, args.copy(authCode = authCode))
        val viewModel = fragment.viewModel
        // Replaces any team loading that is still running
        val job = viewModel.viewModelScope.launch {
            viewModel.fetchTeams(authCode)
        }
        // The old job is cancelled only after the new one has been launched, then replaced by it.
        viewModel.loadTeamsJob.cancel(null)
        viewModel.loadTeamsJob = job
        v0_2.i(fragment).c(LoadTeamsCoroutine(fragment, null, null))
    }
}
