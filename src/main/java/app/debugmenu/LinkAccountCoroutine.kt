/*
 * Exchanges a sign-in code for an account identity and stores it in the accounts repository. A
 * Failure result throws, so nothing is stored.
 */
package app.debugmenu

import app.net.auth.Failure
import app.net.auth.Success
import com.quaranix.postit.persistence.accounts.Accounts
import kotlinx.coroutines.CoroutineScope
import kotlin.NoWhenBranchMatchedException

class LinkAccountCoroutine(val viewModel: DeveloperSettingsViewModel, val token: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.identityLinker.exchangeCode(token)
        val identity = when (result) {
            is Success<*> -> result.value as Accounts.Identity
            is Failure -> throw RuntimeException("Failed to link account: $result")
            else -> throw NoWhenBranchMatchedException()
        }
        // The update ignores the current identity and replaces it outright.
        viewModel.accountRepository.updateIdentityAccount { identity }
    }
}
