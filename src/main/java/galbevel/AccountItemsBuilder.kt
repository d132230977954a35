package galbevel

import android.net.Uri
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.accounts.Accounts
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AccountItemsBuilder(private val provider: GalbeVelViewModel, completion: Continuation<Any?>?) : SuspendLambda(5, completion), (Accounts, Boolean, Boolean, Boolean, Continuation<Any?>) -> Any?
{
    private lateinit var accounts: Accounts
    private var trelloLinking = false
    private var miroLinking = false
    private var lucidLinking = false

    /**
     * Each call builds a new instance so concurrent combines do not share the captured arguments.
     */
    override fun invoke(p1: Accounts, p2: Boolean, p3: Boolean, p4: Boolean, p5: Continuation<Any?>): Any? = AccountItemsBuilder(provider, p5).run {
        accounts = p1
        trelloLinking = p2
        miroLinking = p3
        lucidLinking = p4
        invokeSuspend(Result.success(Unit))
    }

    /**
     * Order is fixed: Trello, Miro, Lucid, each starting with its header, so the list layout stays
     * stable.
     */
    override fun invokeSuspend(result: Result<Any?>) = buildList<LinkedServiceItem> {
        val trello = accounts.trello
        val miro = accounts.miro
        val lucid = accounts.lucid
        add(Header(ImageUuid.Trello))
        // An unlinked Trello shows info and a link button; a linked one shows only the account.
        if (trello == null)
        {
            add(ServiceInfo2(ImageUuid.Trello))
            add(LinkButton(ImageUuid.Trello, trelloLinking))
        }
        else
        {
            // Without an avatar hash the avatar URL stays null.
            val avatarUrl = trello.avatarUrl?.let { provider.extension.getMemberAvatarUrl(it, TrelloApi.AvatarSize.LARGE) }
            val item = TrelloAccountItem(trello.fullName, trello.username, avatarUrl)
            add(item)
        }
        add(Header(ImageUuid.Miro))
        // Miro allows several accounts, so items are mapped per account, sized to the map.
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
                    // With no Miro accounts, an info card with a partner page link replaces the
                    // list.
                    val url = Uri.parse("https://miro.com/post-it-integration/?utm_source=post-it&utm_medium=app&utm_campaign=whatsnext&utm_content=partnership")
                    val item = ServiceInfo2(ImageUuid.Miro, url)
                    add(item)
                }
                else
                {
                    // Sorted via Miro.compareTo so the order does not depend on map iteration.
                    items.sort()
                    addAll(items)
                }
            }
        // Added in both branches, so more Miro accounts can always be linked.
        add(LinkButton(ImageUuid.Miro, miroLinking))
        add(Header(ImageUuid.Lucid))
        // Lucid mirrors Trello: one account or the info card and link button.
        if (lucid == null)
        {
            add(ServiceInfo2(ImageUuid.Lucid))
            add(LinkButton(ImageUuid.Lucid, lucidLinking))
        }
        else
        {
            val user = lucid.user
            val item = Lucid(user.fullName, user.username, user.email)
            add(item)
        }
    }
}
