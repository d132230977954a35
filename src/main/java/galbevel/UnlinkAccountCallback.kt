package galbevel

import com.quaranix.postit.persistence.accounts.Accounts

/**
 * Account update callback that schedules deletion of the account's access token
 * and returns null as the updated account.
 */
class UnlinkAccountCallback(
    val viewModel: GalbeVelViewModel,
    val accountType: Int
) : (Any?) -> Nothing? {
    /**
     * The account type picks which account class to cast to and which token deleter to use; any
     * value other than 0 or 1 is treated as Trello.
     */
    override fun invoke(account: Any?): Nothing? {
        when (accountType) {
            0 -> (account as Accounts.Lucid?)?.run {
                viewModel.lucidTokenDeleter.get().scheduleTokenDeletion(accessToken)
            }
            1 -> (account as Accounts.Miro?)?.run {
                viewModel.miroTokenDeleter.get().scheduleTokenDeletion(accessToken)
            }
            else -> (account as Accounts.Trello?)?.run {
                viewModel.trelloTokenDeleter.get().scheduleTokenDeletion(accessToken)
            }
        }
        // Returning null as the updated account is what unlinks it; a null input account skips the
        // token deletion.
        return null
    }
}
