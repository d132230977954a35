/*
 * Refreshes one stored Miro account using its own id and access token.
 */
package galbevel

import com.quaranix.postit.persistence.accounts.Accounts

internal suspend fun GalbeVelViewModel.syncMiroAccount(account: Accounts.Miro) {
  val id = account.id
  val accessToken = account.accessToken
  refreshMiroAccount(id, accessToken)
}
