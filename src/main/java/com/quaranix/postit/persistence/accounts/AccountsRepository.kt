/*
 * The contract for the stored accounts: a flow of Accounts, a suspending current read and one
 * updater per service, each returning the updated account or null.
 */
package com.quaranix.postit.persistence.accounts

import kotlinx.coroutines.flow.Flow

/**
 * Only the Miro update is keyed by an ID; the identity, Lucid and Trello updates take none.
 */
interface AccountsRepository {

	val accounts: Flow<Accounts>

	suspend fun awaitCurrent(): Accounts

	/**
	 * Returning null from updater removes the identity account (signing out).
	 */
	suspend fun updateIdentityAccount(
		updater: (current: Accounts.Identity?) -> Accounts.Identity?,
	): Accounts.Identity?

	suspend fun updateMiroAccount(
		id: Accounts.Miro.ID,
		updater: (current: Accounts.Miro?) -> Accounts.Miro?,
	): Accounts.Miro?

	suspend fun updateLucidAccount(
		updater: (current: Accounts.Lucid?) -> Accounts.Lucid?,
	): Accounts.Lucid?

	suspend fun updateTrelloAccount(
		updater: (current: Accounts.Trello?) -> Accounts.Trello?,
	): Accounts.Trello?
}
