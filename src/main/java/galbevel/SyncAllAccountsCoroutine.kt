/*
 * Reads the current accounts once and refreshes the Trello account and each Miro account in
 * parallel child coroutines, returning after all of them finish.
 */
package galbevel

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun GalbeVelViewModel.syncAllAccounts() = coroutineScope {
  val accounts = accountsRepository.awaitCurrent()
  accounts.trello?.let { launch { syncTrelloAccount(it) } }
  accounts.miro.forEach { launch { syncMiroAccount(it.value) } }
}
