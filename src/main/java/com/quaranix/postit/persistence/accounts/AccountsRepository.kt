package com.quaranix.postit.persistence.accounts

import kotlinx.coroutines.flow.Flow

interface AccountsRepository {

	val accounts: Flow<Accounts>

	suspend fun awaitCurrent(): Accounts

	/**
	 * Unlike the other updaters, this one can't return null, so an identity account can't be
	 * removed here.
	 */
	suspend fun updateIdentityAccount(
		updater: suspend (current: Accounts.Identity?) -> Accounts.Identity,
	): Accounts.Identity

	/**
	 * Returning null from updater drops the Miro account with this id.
	 */
	suspend fun updateMiroAccount(
		id: Accounts.Miro.ID,
		updater: suspend (current: Accounts.Miro?) -> Accounts.Miro?,
	): Accounts.Miro?

	suspend fun updateLucidAccount(
		updater: suspend (current: Accounts.Lucid?) -> Accounts.Lucid?,
	): Accounts.Lucid?

	suspend fun updateTrelloAccount(
		updater: suspend (current: Accounts.Trello?) -> Accounts.Trello?,
	): Accounts.Trello?
}
