/*
 * Wraps one Trello organization as a SortKey holding an access token plus the organization's id,
 * display name and two board-creation flags, all copied once from the API object at construction.
 * compareTo puts it after any PersonalTeam, orders organizations by name and then by id, and
 * throws for any other SortKey subtype. equals and hashCode cover all five values, including the
 * token, while the ordering uses only name and id, so two teams can compare as 0 yet still be
 * unequal.
 */
package app.trello.export

import com.quaranix.postit.feature.trello.api.TrelloApi
import kotlin.NoWhenBranchMatchedException

class OrganizationTeam(override val accessToken: String, organization: TrelloApi.Organization) : SortKey() {
    override val organizationId: String = organization.id
    val name: String = organization.displayName
    val canCreatePrivateBoard: Boolean = organization.canCreatePrivateBoard
    val boardLimitReached: Boolean = organization.boardLimitReached
    override fun compareTo(other: SortKey): Int {
        if (other is PersonalTeam) {
            return 1
        }
        if (other is OrganizationTeam) {
            // Example: "Alpha" against "Beta" gives a negative value, so Alpha sorts first; only
            // equal names fall through to the id comparison.
            var h = compareValues(this.name, other.name)
            if (h != 0) {
                return h
            }
            h = compareValues(this.organizationId, other.organizationId)
            return h
        }
        throw NoWhenBranchMatchedException()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OrganizationTeam) {
            return false
        }
        if (this.accessToken != other.accessToken) {
            return false
        }
        if (this.organizationId != other.organizationId) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        if (this.canCreatePrivateBoard != other.canCreatePrivateBoard) {
            return false
        }
        return this.boardLimitReached == other.boardLimitReached
    }
    override fun hashCode(): Int {
        var result = this.accessToken.hashCode()
        result = result * 31 + this.organizationId.hashCode()
        result = result * 31 + this.name.hashCode()
        result = result * 31 + this.canCreatePrivateBoard.hashCode()
        return result * 31 + this.boardLimitReached.hashCode()
    }
    override fun toString(): String {
        return "Team(accessToken=" + this.accessToken + ", organizationId=" + this.organizationId +
            ", name=" + this.name +
            ", canCreatePrivateBoard=" + this.canCreatePrivateBoard +
            ", boardLimitReached=" + this.boardLimitReached +
            ')'
    }
}
