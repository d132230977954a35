package app.identity

import app.board.layout.ValueMapper
import com.quaranix.postit.persistence.accounts.Accounts

/**
 * Updates the identity account through the accounts repository.
 */
class IdentityAccountUpdater(private val viewModel: AccountViewModel) {
    suspend fun update() {
        // Passes a new ValueMapper built from 14 on every call, so each update sends the same
        // argument.
        viewModel.accountsRepository.updateIdentityAccount { ValueMapper(14)(it) as Accounts.Identity? }
    }
}
