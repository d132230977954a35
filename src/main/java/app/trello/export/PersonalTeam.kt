/*
 * A SortKey with only an access token and a null organizationId. It sorts before every
 * OrganizationTeam, compares as 0 with any other PersonalTeam and throws for other subtypes, while
 * equality and hash use the token alone.
 */
package app.trello.export

import kotlin.NoWhenBranchMatchedException

class PersonalTeam(override val accessToken: String) : SortKey() {
    override val organizationId: String?
        get() = null

    override fun compareTo(other: SortKey): Int {
        if (other is PersonalTeam) {
            return 0
        }
        if (other is OrganizationTeam) {
            return -1
        }
        throw NoWhenBranchMatchedException()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PersonalTeam) {
            return false
        }
        return this.accessToken == other.accessToken
    }
    override fun hashCode(): Int {
        return this.accessToken.hashCode()
    }
    override fun toString(): String {
        return "Personal(accessToken=" + this.accessToken + ')'
    }
}
