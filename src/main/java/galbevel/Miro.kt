/*
 * Row for one linked Miro account, matched to another row by its ID.
 */
package galbevel

import com.quaranix.postit.persistence.accounts.Accounts
import okhttp3.HttpUrl

data class Miro(val id: Accounts.Miro.ID, val image: HttpUrl, val user: String?, val email: String?, val team: String?) : AccountItem(), Comparable<Miro>
{
    /**
     * Orders by user name, team name, then the ID's user and team; compareValues puts null before
     * any value, so rows without a user name sort first.
     */
    override fun compareTo(other: Miro) = compareValues(user, other.user).takeUnless { it == 0 }
        ?: compareValues(team, other.team).takeUnless { it == 0 }
        ?: compareValues(id.userId, other.id.userId).takeUnless { it == 0 }
        ?: compareValues(id.teamId, other.id.teamId)

    override fun isSameItem(other: LinkedServiceItem) = other is Miro && other.id == id
}
