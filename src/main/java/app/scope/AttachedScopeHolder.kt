/*
 * Gives an owner a coroutine scope that lives from attach to detach; each attach builds a new
 * scope on a fresh SupervisorJob.
 */
package app.scope

import app.measurement.ConfigFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AttachedScopeHolder(context: CoroutineContext) : ScopeHolderBase(context) {
    companion object {
        val KEY = ConfigFactory(17)
    }

    override val key: ScopeKey get() = KEY

    override fun onAttach(owner: ComponentOwner) {
        val job = SupervisorJob()
        scope = CoroutineScope(context + job)
    }

    override fun onDetach(owner: ComponentOwner) {
        // Throws IllegalStateException if detach runs while no scope exists.
        checkNotNull(scope).cancel()
        scope = null
    }
}
