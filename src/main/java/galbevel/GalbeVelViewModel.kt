/*
 * Holds link state for Trello, Miro and Lucid on the settings screen and refreshes stored accounts
 * against their services. On creation it syncs the stored Trello account and every Miro account. A
 * link request coming from the result handler starts a coroutine only while that service's linked
 * flag is false. Link errors are queued on unbounded channels that are exposed as flows. galbeVel
 * recombines the stored accounts and the three flags through AccountItemsBuilder whenever any of
 * them changes.
 */
package galbevel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SharingAnalytics
import app.lucid.LucidTokenDeleter
import app.network2.NetworkProvider
import app.result.ApiSuccess
import app.result.ErrorResult
import app.result.ThrowableResult
import com.quaranix.postit.feature.lucid.api.LucidApi
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroApiError
import com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler
import com.quaranix.postit.feature.miro.api.log
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.TrelloTokenDeleter
import com.quaranix.postit.feature.trello.api.log
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import javax.inject.Provider

class GalbeVelViewModel(
    context: Context,
    val accountsRepository: AccountsRepository,
    val analytics: SharingAnalytics,
    val trelloApi: TrelloApi,
    val miroApi: MiroApi,
    val lucidApi: LucidApi,
    val networking: NetworkProvider,
    val trelloTokenDeleter: Provider<TrelloTokenDeleter>,
    val miroTokenDeleter: Provider<MiroTokenCleanupScheduler>,
    val lucidTokenDeleter: Provider<LucidTokenDeleter>
) : ViewModel() {
  enum class Service { TRELLO, MIRO, LUCID }

  /**
   * UNLIMITED capacity means send never suspends, and the element type allows null.
   */
  val trelloRequests = Channel<TrelloLinkError?>(Channel.UNLIMITED)
  val miroRequests = Channel<MiroLinkError?>(Channel.UNLIMITED)
  val lucidRequests = Channel<LucidLinkError?>(Channel.UNLIMITED)
  /**
   * A flow from consumeAsFlow can be collected only once; a second collection throws
   * IllegalStateException.
   */
  val trelloFlow = trelloRequests.consumeAsFlow()
  val miroFlow = miroRequests.consumeAsFlow()
  val lucidFlow = lucidRequests.consumeAsFlow()

  /**
   * While a flag is true, the matching link method below ignores further tokens for that service.
   */
  val trelloLinked = MutableStateFlow(false)
  val miroLinked = MutableStateFlow(false)
  val lucidLinked = MutableStateFlow(false)

  val galbeVel = combine(
      accountsRepository.accounts,
      trelloLinked,
      miroLinked,
      lucidLinked,
      AccountItemsBuilder(this)
  )

  /**
   * The sync runs in viewModelScope, so it is cancelled when the view model is cleared.
   */
  init {
    viewModelScope.launch {
      syncAllAccounts()
    }
  }

  fun trelloLinked(token: String) {
    if (!trelloLinked.value) {
      viewModelScope.launch {
        trelloLinkAction(token)
      }
    }
  }

  fun miroLinked(token: String) {
    if (!miroLinked.value) {
      viewModelScope.launch {
        miroLinkAction(token)
      }
    }
  }

  fun lucidLinked(authCode: String) {
    if (!lucidLinked.value) {
      viewModelScope.launch {
        lucidLinkAction(authCode)
      }
    }
  }

  suspend fun refreshMiroAccount(id: Accounts.Miro.ID, accessToken: String) {
    when (val result = miroApi.getAccountInfo(accessToken)) {
      is ApiSuccess -> {
        val info = result.value
        // The update targets an ID rebuilt from the response's user and team ids, not the id
        // passed in, and a null account stays null because of the safe copy.
        val newId = Accounts.Miro.ID(info.user.id, info.team.id)
        accountsRepository.updateMiroAccount(newId) { account ->
          account?.copy(
              user = Accounts.Miro.User(info.user.id, info.user.email, info.user.name),
              team = Accounts.Miro.Team(info.team.id, info.team.name)
          )
        }
      }
      is ErrorResult -> when (result.error) {
        is MiroApiError.InvalidToken -> {
          // The lambda yields null when the stored token equals the rejected one and keeps the
          // account when it holds a different token.
          accountsRepository.updateMiroAccount(id) { account ->
            account?.takeIf { it.accessToken != accessToken }
          }
          miroRequests.send(MiroLinkError.MIRO_TOKEN_INVALIDATED)
        }
        else -> result.log()
      }
      is ThrowableResult -> result.log()
    }
  }

  suspend fun refreshTrelloAccount(accessToken: String) {
    val result = trelloApi.getMember(accessToken)
    // On success the account is replaced only while it still holds this token; an account whose
    // token changed meanwhile is returned unchanged.
    if (result is TrelloApi.Result.Success) {
      accountsRepository.updateTrelloAccount { account ->
        if (account?.accessToken == accessToken) Accounts.Trello(result.body, accessToken) else account
      }
      return
    }
    if (result is TrelloApi.Result.ApiError.InvalidToken) {
      result.log()
      // Like the Miro path, this yields null only for an account still holding the rejected token,
      // but no error is sent to trelloRequests.
      accountsRepository.updateTrelloAccount { account ->
        account?.takeIf { it.accessToken != accessToken }
      }
      return
    }
    // Any other outcome: the response is logged.
    result.log()
  }

}
