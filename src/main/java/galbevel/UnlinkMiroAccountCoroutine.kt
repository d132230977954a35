package galbevel

import com.quaranix.postit.persistence.accounts.Accounts

/**
 * Updates the stored Miro account with the given id with [UnlinkAccountCallback].
 */
suspend fun unlinkMiroAccount(viewModel: GalbeVelViewModel, accountId: Accounts.Miro.ID) {
    val accountsRepository = viewModel.accountsRepository
    // Type 1 selects the Miro cast and deleter; only the account with this id is updated.
    val callback = UnlinkAccountCallback(viewModel, 1)
    accountsRepository.updateMiroAccount(accountId, callback)
}
