/*
 * Links a Miro account when an authorization code is given, then lists every stored Miro account
 * as a team. The code is exchanged for an access token, the token fetches the account info, and
 * the pair is saved in the accounts repository. A failure at either step returns a failed or
 * offline result at once, and a token whose account lookup failed is scheduled for deletion.
 * Analytics records each linking attempt as success or failure.
 */
package app.miro.export

import app.analytics.AuthResult as CanceledState
import app.analytics.ExportState
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import app.navigation.OcrArguments2
import app.result.ThrowableResult as NetworkFailure
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.accounts.Accounts
import kotlinx.coroutines.withContext
import galbevel.LinkedServiceUpdate
import kotlinx.coroutines.NonCancellable

suspend fun MiroExportViewModel.loadMiroTeams(authorizationCode: String?): LoadMiroTeamsResult {
  if (authorizationCode != null) {
    // The code is cleared from the saved arguments before it is used, so a recreated view model
    // does not redeem it again.
    arguments = OcrArguments2.withAuthCode(arguments, null)

    // NonCancellable lets the token exchange, token cleanup and account storage finish even if
    // viewModelScope is cancelled partway through.
    val linkResult = withContext(NonCancellable) {
      // Success carries the access token with its account info; any failure from either call
      // passes through as it is.
      val accountResult: ApiResult<Pair<String, MiroApi.AccountInfo>> =
          when (val tokenResult = miroApi.createAccessToken(authorizationCode)) {
            is ApiSuccess -> {
              val token = tokenResult.value
              when (val accountInfoResult = miroApi.getAccountInfo(token.accessToken)) {
                is ApiSuccess -> ApiSuccess(Pair(token.accessToken, accountInfoResult.value))
                is ErrorResult -> {
                  // the token is of no use without its account, so get rid of it
                  miroTokenDeleter.get().scheduleTokenDeletion(token.accessToken)
                  accountInfoResult
                }
                is NetworkFailure -> {
                  miroTokenDeleter.get().scheduleTokenDeletion(token.accessToken)
                  accountInfoResult
                }
              }
            }
            is ErrorResult -> tokenResult
            is NetworkFailure -> tokenResult
          }

      // track the outcome of the linking
      analytics.trackMiroLinking(
          when (accountResult) {
            is ApiSuccess -> CanceledState.Success
            is ErrorResult, is NetworkFailure -> CanceledState.Failure
          },
          ExportState.Export
      )

      // The block yields null on success, meaning "go on to list teams", or else the result to
      // return early.
      when (accountResult) {
        is ApiSuccess -> {
          val (accessToken, accountInfo) = accountResult.value
          // The account is keyed by both user id and team id.
          val id = Accounts.Miro.ID(accountInfo.user.id, accountInfo.team.id)
          accountsRepository.updateMiroAccount(id, LinkedServiceUpdate(accessToken, accountInfo))
          null
        }
        is ErrorResult -> MiroTeamsFailed
        is NetworkFailure -> if (networking.isOnline) MiroTeamsFailed else MiroTeamsOffline
      }
    }

    if (linkResult != null) {
      return linkResult
    }
  }

  // Reached with no code or after a successful link; an empty repository gives an empty
  // MiroTeamsLoaded list.
  val accounts = accountsRepository.awaitCurrent()
  val miroTeams = accounts.miro.values.map { account ->
    val pictureUrl = miroApi.teamPictureUrl(account.accessToken, account.team.id)
    MiroTeam(account.id, account.team.name, account.user.email, pictureUrl)
  }
  return MiroTeamsLoaded(miroTeams)
}
