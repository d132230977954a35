/*
 * Handles the select-team screen's toolbar menu and the result of the Miro authentication
 * activity. Menu clicks either start the export or report it complete to the parent
 * MiroExportFragment. An authentication result either records a cancelled linking or starts
 * loading teams with the returned auth code and then has the fragment load teams.
 */
package app.miro.export

import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.AuthResult as CanceledState
import app.analytics.ExportState
import app.navigation.Authenticated
import app.navigation.ExportStatus
import app.navigation.NavigationHandler as AuthResult
import app.navigation.NotAuthenticated
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SelectTeamCallback(
    val fragment: MiroSelectTeamFragment
) : Toolbar.OnMenuItemClickListener, ActivityResultCallback<Any?> {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Passes on whatever startExport returns as the handled flag.
        if (itemId == R.id.action_export) {
            return fragment.startExport()
        }

        if (itemId == R.id.action_done) {
            val exportFragment = fragment.parentFragment as MiroExportFragment
            exportFragment.handleResult(ExportStatus.COMPLETE)
            return true
        }

        return false
    }

    override fun onActivityResult(p1: Any?) {
        val result = p1 as AuthResult
        val exportFragment = fragment.parentFragment as MiroExportFragment
        if (result == NotAuthenticated) {
            fragment.analytics.trackMiroLinking(CanceledState.Cancelled, ExportState.Export)
            // The whole export is cancelled only when no team has been chosen yet; otherwise the
            // screen keeps the current selection.
            if (fragment.teamAdapter.selectedTeam == null) {
                exportFragment.handleResult(ExportStatus.CANCELED)
            }
            return
        }
        // Only NotAuthenticated and Authenticated are expected, and any other result throws.
        if (result !is Authenticated) {
            throw NoWhenBranchMatchedException()
        }
        val authCode = result.authCode
        val viewModel = fragment.viewModel
        // Replaces any team loading that is still running
        val job = viewModel.viewModelScope.async {
            viewModel.loadMiroTeams(authCode)
        }
        // Cancels the previous job before its reference is dropped; the new job was already
        // started by async.
        viewModel.teams.cancel(null)
        viewModel.teams = job
        // Launched in the fragment's lifecycleScope, so it is cancelled when that lifecycle is
        // destroyed.
        fragment.lifecycleScope.launch { fragment.loadTeams(null) }
    }
}
