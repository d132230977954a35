/*
 * One linked Miro account, shown as a team row.
 */
package app.miro.export

import com.quaranix.postit.persistence.accounts.Accounts
import okhttp3.HttpUrl

data class MiroTeam(
        val id: Accounts.Miro.ID,
        val name: String,
        val userEmail: String,
        val pictureUrl: HttpUrl?
) : Comparable<MiroTeam> {

    /**
     * Compares by name only, so teams with equal names compare equal.
     */
    override fun compareTo(other: MiroTeam) = compareValues(name, other.name)
}
