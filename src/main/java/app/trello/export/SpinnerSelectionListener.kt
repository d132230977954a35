/*
 * For index OPTIONS, treats the target as the export fragment and saves the selected team's
 * organization id in settings as the last one used. Any other index does nothing.
 */
package app.trello.export

import android.view.View
import android.widget.AdapterView
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import com.quaranix.postit.persistence.settings.updateNoAwait

internal class SpinnerSelectionListener(val index: Int, val target: Any) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (index) {
            OPTIONS -> {
                val fragment = target as TrelloExportFragment
                // The position indexes teamAdapter.teams directly, so the spinner must list the
                // teams in the same order.
                val teamId = fragment.teamAdapter.teams[position].organizationId
                fragment.viewModel.settingsRepository.updateNoAwait {
                    it.copy(lastUsedTrelloOrganizationId = teamId)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Nothing to do when the selection is cleared.
    }

    private companion object {
        const val OPTIONS = 0
    }
}
