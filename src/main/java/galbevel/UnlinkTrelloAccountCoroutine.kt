package galbevel

/**
 * Updates the stored Trello account with [UnlinkAccountCallback].
 */
suspend fun unlinkTrelloAccount(viewModel: GalbeVelViewModel) {
    val accountsRepository = viewModel.accountsRepository
    // Type 2 falls through to the Trello branch of the callback.
    val callback = UnlinkAccountCallback(viewModel, 2)
    accountsRepository.updateTrelloAccount(callback)
}
