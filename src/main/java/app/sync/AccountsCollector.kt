/*
 * Loads all accounts from the account repository, wraps them in a flow and collects it with a
 * handler-backed collector that writes into a shared reference, which starts as null.
 */
package app.sync

import accounts.AccountHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import lambdas.MapFlow
import lambdas.RefCollector

class AccountsCollector(
    private val repository: BoardRepositoryImpl,
    private val handler: AccountHandler,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val accounts = repository.accountRepository.getAccounts()
        val flow = xp.g1_2.l(MapFlow(accounts, 11))
        val found = Ref.ObjectRef<Any?>()
        found.element = null
        flow.collect(RefCollector(found, 14, handler))
        found.element
    }
}
