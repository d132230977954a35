/*
 * Refreshes the stored Trello account using only its access token.
 */
package galbevel

import com.quaranix.postit.persistence.accounts.Accounts

internal suspend fun GalbeVelViewModel.syncTrelloAccount(account: Accounts.Trello)  {
  val accessToken = account.accessToken
  refreshTrelloAccount(accessToken)
}
