package galbevel

import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.accounts.Accounts

/**
 * Account updater that stores a newly linked Miro account: the access token with the user and
 * team the token belongs to, replacing what was stored under the same id.
 */
class LinkedServiceUpdate(
    private val accessToken: String,
    private val accountInfo: MiroApi.AccountInfo,
) : (Accounts.Miro?) -> Accounts.Miro? {
    override fun invoke(current: Accounts.Miro?) = Accounts.Miro(
        accessToken,
        Accounts.Miro.User(accountInfo.user.id, accountInfo.user.email, accountInfo.user.name),
        Accounts.Miro.Team(accountInfo.team.id, accountInfo.team.name),
    )
}
