/*
 * Adapts a list of SortKey teams for a dropdown. The collapsed view shows only the team name,
 * while each dropdown row adds a detail line and is disabled when the organization's board limit
 * is reached. Names come from bindTeamName, which uses a string resource for PersonalTeam and the
 * display name for OrganizationTeam. The teams list is read on every call, and assigning it does
 * not redraw anything, so a new list appears only once the adapter is refreshed, for example
 * through notifyDataSetChanged.
 */
package app.trello.export

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.quaranix.postit.R
import kotlin.NoWhenBranchMatchedException

class TeamDropdownAdapter(context: Context) : BaseAdapter() {
    private val inflater: LayoutInflater
    var teams: List<SortKey> = emptyList()

    companion object {
        @JvmStatic
        fun bindTeamName(textView: TextView, team: SortKey) {
            val text: CharSequence
            if (team is PersonalTeam) {
                text = textView.context.getText(R.string.trelloExport_noTeam_label)
            } else {
                if (team is OrganizationTeam) {
                    text = team.name
                } else {
                    // Any SortKey other than the two known subtypes throws here.
                    throw NoWhenBranchMatchedException()
                }
            }
            textView.text = text
        }
    }

    override fun getCount(): Int {
        return this.teams.size
    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflated = convertView ?: this.inflater.inflate(R.layout.item_team_dropdown, parent, false)
        val team = this.teams.get(position)
        val textView: TextView = inflated.findViewById(R.id.name)
        bindTeamName(textView, team)
        val detailsView = inflated.findViewById<TextView>(R.id.details)
        // Starts as null so that a recycled row for a PersonalTeam or an unrestricted organization
        // drops any earlier detail text.
        var text: CharSequence? = null
        if (team !is PersonalTeam) {
            if (team is OrganizationTeam) {
                // The limit message wins: an organization that has reached its limit and also
                // forbids private boards shows only the limit text.
                if (team.boardLimitReached) {
                    text = detailsView.context.getText(R.string.trelloExport_boardLimitReached_label)
                } else if (!team.canCreatePrivateBoard) {
                    text = detailsView.context.getText(R.string.trelloExport_onlyPublicBoard_label)
                }
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        detailsView.text = text
        val shown: CharSequence = detailsView.text
        // setText(null) leaves an empty string, so a row with no detail hides the second line
        // completely.
        detailsView.visibility = if (shown.length <= 0) View.GONE else View.VISIBLE
        // Greys the row out by the same rule isEnabled applies.
        inflated.isEnabled = this.isEnabled(position)
        return inflated
    }
    override fun getItem(position: Int): Any {
        return this.teams.get(position)
    }
    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, so they do not stay with a team when the list changes.
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflated = convertView ?: this.inflater.inflate(R.layout.item_team, parent, false)
        val textView: TextView = inflated.findViewById(R.id.name)
        bindTeamName(textView, this.teams.get(position))
        return inflated
    }
    override fun isEnabled(position: Int): Boolean {
        val team = this.teams.get(position) as? OrganizationTeam
        // Only organizations with boardLimitReached are disabled; PersonalTeam and any other
        // SortKey cast to null here and count as enabled.
        return !(team != null && team.boardLimitReached)
    }
    init {
        this.inflater = LayoutInflater.from(context)
    }
}
