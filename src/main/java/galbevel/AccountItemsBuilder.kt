/*
 * Builds the rows of the linked-services list from the stored accounts and three flags that tell
 * whether each service is being linked. Sections always come in the order Trello, Miro, Lucid,
 * each opened by a Header. Trello and Lucid show either one account row or an info row plus a link
 * button. Miro can hold several accounts, so its link button is added whatever the account count.
 */
package galbevel

import android.net.Uri
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.accounts.Accounts

class AccountItemsBuilder(private val provider: GalbeVelViewModel) : suspend (Accounts, Boolean, Boolean, Boolean) -> List<LinkedServiceItem>
{

    override suspend fun invoke(accounts: Accounts, trelloLinking: Boolean, miroLinking: Boolean, lucidLinking: Boolean) = buildList<LinkedServiceItem> {
        val trello = accounts.trello
        val miro = accounts.miro
        val lucid = accounts.lucid
        add(Header(GalbeVelViewModel.Service.TRELLO))
        if (trello == null)
        {
            add(ServiceInfo2(GalbeVelViewModel.Service.TRELLO))
            add(LinkButton(GalbeVelViewModel.Service.TRELLO, trelloLinking))
        }
        else
        {
            // The avatar URL is requested from the Trello API in large size only when the account
            // has an avatar; otherwise the row gets null.
            val avatarUrl = trello.avatarUrl?.let { provider.trelloApi.getMemberAvatarUrl(it, TrelloApi.AvatarSize.LARGE) }
            val item = TrelloAccountItem(trello.fullName, trello.username, avatarUrl)
            add(item)
        }
        add(Header(GalbeVelViewModel.Service.MIRO))
        // Each (id, service) entry becomes a row whose team picture URL is built from its access
        // token and team id.
        miro
            .mapTo(ArrayList(miro.size)) { (id, service) ->
                Miro(
                    id,
                    provider.miroApi.teamPictureUrl(service.accessToken, service.team.id),
                    service.user.name,
                    service.user.email,
                    service.team.name
                )
            }
            .also { items ->
                if (items.isEmpty())
                {
                    // With no Miro accounts, a single info row with an external link takes the
                    // place of the account rows.
                    val url = Uri.parse("https://miro.com/post-it-integration/?utm_source=post-it&utm_medium=app&utm_campaign=whatsnext&utm_content=partnership")
                    val item = ServiceInfo2(GalbeVelViewModel.Service.MIRO, url)
                    add(item)
                }
                else
                {
                    // Sorted by Miro.compareTo, so rows appear by user name, then by team name.
                    items.sort()
                    addAll(items)
                }
            }
        add(LinkButton(GalbeVelViewModel.Service.MIRO, miroLinking))
        add(Header(GalbeVelViewModel.Service.LUCID))
        if (lucid == null)
        {
            add(ServiceInfo2(GalbeVelViewModel.Service.LUCID))
            add(LinkButton(GalbeVelViewModel.Service.LUCID, lucidLinking))
        }
        else
        {
            val user = lucid.user
            val item = Lucid(user.fullName, user.username, user.email)
            add(item)
        }
    }
}
