package galbevel

/**
 * Updates the stored Lucid account with [UnlinkAccountCallback].
 */
suspend fun unlinkLucidAccount(viewModel: GalbeVelViewModel) {
    val accountsRepository = viewModel.accountsRepository
    // Type 0 makes the callback cast to a Lucid account and use the Lucid token deleter.
    val callback = UnlinkAccountCallback(viewModel, 0)
    accountsRepository.updateLucidAccount(callback)
}
