/*
 * Turns a Trello member response into a stored Trello account, with kind choosing the rule: build
 * from the member outright, build only when no account is stored, or rebuild only when the stored
 * account holds this token.
 */
package app.trello.export

import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.accounts.Accounts

class TrelloAccountMapper(
    val success: TrelloApi.Result.Success<*>,
    val accessToken: String,
    val kind: Int,
) : Function1<Accounts.Trello?, Accounts.Trello?> {

    /**
     * Fixes kind 2, the refresh-on-same-token rule, and takes its two arguments in swapped order.
     */
    constructor(accessToken: String, success: TrelloApi.Result.Success<*>) : this(success, accessToken, 2)

    override fun invoke(trello: Accounts.Trello?): Accounts.Trello? {
        if (kind == 0) {
            val member = success.body as TrelloApi.Member
            return Accounts.Trello(member, accessToken)
        }
        if (kind == 1) {
            if (trello == null) {
                val member = success.body as TrelloApi.Member
                return Accounts.Trello(
                    member.id,
                    accessToken,
                    member.username,
                    member.avatarUrl,
                    member.initials,
                    member.fullName,
                )
            } else {
                // An account that is already stored comes back unchanged, so kind 1 never
                // overwrites it.
                return trello
            }
        }
        if (kind == 2) {
            // Refreshes the account only when it still holds this token.
            return if (trello?.accessToken == accessToken) {
                val member = success.body as TrelloApi.Member
                Accounts.Trello(member, accessToken)
            } else {
                trello
            }
        }
        // Any kind other than 0, 1 and 2 falls through to the same rebuild as kind 0.
        val member = success.body as TrelloApi.Member
        return Accounts.Trello(member, accessToken)
    }
}
