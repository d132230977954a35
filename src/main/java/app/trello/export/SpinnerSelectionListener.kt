package app.trello.export

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import com.quaranix.postit.persistence.settings.updateNoAwait
import app.ui3.p1

internal class SpinnerSelectionListener(val index: Int, val target: Any) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (index) {
            OPTIONS -> {
                val fragment = target as TrelloExportFragment
                // The position indexes the team adapter's items, so the spinner and adapter must
                // hold the same list order.
                val teamId = (fragment.teamAdapter.items[position] as SortKey).organizationId
                // Remembers the chosen team so it can be preselected next time; the update is not
                // awaited.
                updateNoAwait(fragment.viewModel.settingsRepository) {
                    it.lastTeamId = teamId
                }
            }

            FILTER -> {
                // INVALID_POSITION means no real item, so the flag is left as is.
                if (position != AdapterView.INVALID_POSITION) {
                    (target as p1).q?.let {
                        it.v = false
                    }
                }
            }

            else -> {
                (target as SearchView).D.text
                // Any index other than 0 or 1 always throws after reading the text.
                throw NullPointerException()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Nothing to do when the selection is cleared.
    }

    private companion object {
        const val OPTIONS = 0
        const val FILTER = 1
    }
}
